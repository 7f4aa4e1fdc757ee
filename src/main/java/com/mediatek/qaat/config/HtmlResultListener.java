/*
 * Reacts to the HTML radio button in the result UI panel by storing result UI type 2 through
 * ConfigFeatureManager. It reports success, a false result or an exception in a dialog over the
 * frame.
 */
package com.mediatek.qaat.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class HtmlResultListener implements ActionListener{
	private ResultUiPanel panel;
	
	HtmlResultListener(ResultUiPanel panel) {
		this.panel = panel;
	} 
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		boolean result = this.panel.htmlRadio.isSelected();

		if(result){
			try {
				// Type 2 is the value ResultUiPanel reads back on startup to preselect the HTML
				// radio button.
				if(ConfigFeatureManager.
						getInstance().setResultUiType(2)){
					JOptionPane.showMessageDialog(this.panel.frame,
							"Update Result UI to dynamic HTML result UI success");
				}
				else{
					JOptionPane.showMessageDialog(this.panel.frame,
							"Error to Update Result UI, check log...");
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.panel.frame,
						"Error to Update Result UI config:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
