/*
 * One row of the log editor settings: a radio button named after a tool, a read-only path field
 * and a Select button. Rows share a ButtonGroup, so only one tool can be chosen at a time. Picking
 * a path goes to SelectToolPathListener. Changing the selection goes to ToolRadioListener, which
 * enables this row's Select button and may store the choice.
 */
package com.mediatek.qaat.config;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.filechooser.FileNameExtensionFilter;

final class LogEditorToolPanel extends JPanel{
	ConfigFeatureFrame frame;
	String toolName;
	
	JRadioButton toolRadio;
	JTextField toolPathField = new JTextField();
	JFileChooser fileChooser = new JFileChooser();
	JButton selectButton = new JButton("Select");
	
	private LogEditorConfig config;
	private ButtonGroup buttonGroup;
	
	public LogEditorToolPanel(ConfigFeatureFrame frame, String toolName,
			LogEditorConfig config, ButtonGroup buttonGroup){
		this.frame = frame;
		this.toolName = toolName;
		this.config = config;
		this.buttonGroup = buttonGroup;
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 30, 0);
		this.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		this.setLayout(flowLayout);
		
		this.toolPathField.setColumns(60);
		this.toolRadio = new JRadioButton(this.toolName);
		
		// Only the row whose name matches the configured tool starts selected and shows the stored
		// path. Every other row starts with its Select button disabled until its radio is chosen.
		if(this.toolName.equals(this.config.getTool().getName())){
			this.toolRadio.setSelected(true);
			if(this.config.getToolPath() != null)
				this.toolPathField.setText(this.config.getToolPath());
		}
		else{
			this.selectButton.setEnabled(false);
		}
		this.buttonGroup.add(this.toolRadio);
		
		this.add(this.toolRadio);
		this.add(this.toolPathField);
		this.add(this.selectButton);
		
		FileNameExtensionFilter extFilter = 
				new FileNameExtensionFilter("Log Editor Tool", "exe");
		this.fileChooser.setFileFilter(extFilter);
		// The path field never accepts typing, so a path can only come from the file chooser or
		// from the stored configuration.
		this.toolPathField.setEnabled(false);
		
		this.selectButton.addActionListener(new SelectToolPathListener(this));
		// The item listener is added after the initial setSelected, so restoring the stored choice
		// does not trigger a save.
		this.toolRadio.addItemListener(new ToolRadioListener(this));
	}
}
