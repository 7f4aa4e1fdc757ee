/*
 * Handles the Select button of a log editor row. It opens a file chooser limited to .exe files and
 * shows the chosen absolute path. It then stores that path with the row's tool name through
 * ConfigFeatureManager and reports the outcome in a dialog.
 */
package com.mediatek.qaat.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

final class SelectToolPathListener implements ActionListener {
	private LogEditorToolPanel panel;

	SelectToolPathListener(LogEditorToolPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		int result = this.panel.fileChooser.showOpenDialog(this.panel.frame);
		// Cancelling the chooser, or closing it with an error, changes nothing and shows no
		// dialog.
		if (result == JFileChooser.APPROVE_OPTION) {
			String path = this.panel.fileChooser.getSelectedFile()
					.getAbsolutePath();
			// The field is updated before the save, so it shows the chosen path even when storing
			// fails.
			this.panel.toolPathField.setText(path);
			try {
				if (ConfigFeatureManager
						.getInstance()
						.setLogEditorTool(this.panel.toolName, path)) {
					JOptionPane
							.showMessageDialog(this.panel.frame,
									"Update Log Ediror Tool config success");
				} else {
					JOptionPane.showMessageDialog(this.panel.frame,
							"Error to Update Log Editor Tool, check log...");
				}
			} catch (Exception e) {
				JOptionPane.showMessageDialog(this.panel.frame,
						"Error to Update Log Editor Tool config:"
								+ e.getMessage());
				e.printStackTrace();
			}
		}
	}
}
