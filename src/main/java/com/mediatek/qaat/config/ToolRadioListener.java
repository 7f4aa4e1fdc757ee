/*
 * Reacts to selection changes of a log editor row's radio button. It enables the row's Select
 * button only while the radio is selected. When the radio becomes selected and a path is already
 * known, it stores that tool and path through ConfigFeatureManager and reports the outcome in a
 * dialog.
 */
package com.mediatek.qaat.config;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JOptionPane;

final class ToolRadioListener implements ItemListener{
	private LogEditorToolPanel panel;
	
	ToolRadioListener(LogEditorToolPanel panel){
		this.panel = panel;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent arg0) {

		boolean result = this.panel.toolRadio.isSelected();
		this.panel.selectButton.setEnabled(result);
			
		// Deselection events reach this listener too but only disable the button. A newly selected
		// row with an empty path saves nothing until a path is picked through Select.
		if(result && (this.panel.toolPathField.getText() != null &&
				!this.panel.toolPathField.getText().isEmpty())){
			String path = this.panel.toolPathField.getText();
			try {
				if(ConfigFeatureManager.
						getInstance().
						setLogEditorTool(this.panel.toolName, path)){
					JOptionPane.showMessageDialog(this.panel.frame, 
							"Update Log Ediror Tool config success");
					}
				else{
					JOptionPane.showMessageDialog(this.panel.frame,
						"Error to Update Log Editor Tool, check log...");
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.panel.frame,
						"Error to Update Log Editor Tool config:" + e.getMessage());
				e.printStackTrace();
			}			
		}		
	}
}
