/*
 * Builds the basic configuration view: one titled group with classic and HTML result UI radio
 * buttons, and one group with one LogEditorToolPanel row per LogEditorTool constant. Both groups
 * start from the values in ConfigFeatureManager's config store. Clicks on the radio buttons go to
 * ClassicResultListener and HtmlResultListener, which persist the new choice.
 */
package com.mediatek.qaat.config;

import java.awt.ComponentOrientation;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class ResultUiPanel extends JPanel {
	ConfigFeatureFrame frame;

	private JPanel optionPanel = new JPanel();
	private JLabel resultUiLabel = new JLabel("Result UI: ");
	private ButtonGroup resultUiGroup = new ButtonGroup();
	JRadioButton classicRadio = new JRadioButton("Classic Text Result UI");
	JRadioButton htmlRadio = new JRadioButton("Dynamic Html Result UI");

	private JPanel editorPanel = new JPanel();
	private ButtonGroup editorGroup = new ButtonGroup();

	public ResultUiPanel(ConfigFeatureFrame frame) {
		this.frame = frame;

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		this.setLayout(layout);
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1;
		FlowLayout flowLayout = new FlowLayout(FlowLayout.LEFT, 30, 0);

		this.optionPanel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		this.optionPanel.setLayout(flowLayout);
		this.optionPanel.setBorder(BorderFactory
				.createTitledBorder("Result UI Control"));

		this.resultUiGroup.add(this.classicRadio);
		this.resultUiGroup.add(this.htmlRadio);
		// These are action listeners, which setSelected does not trigger, so preselecting from the
		// stored value below does not write the setting back.
		this.classicRadio.addActionListener(new ClassicResultListener(this));
		this.htmlRadio.addActionListener(new HtmlResultListener(this));

		this.optionPanel.add(this.resultUiLabel);
		this.optionPanel.add(this.classicRadio);
		this.optionPanel.add(this.htmlRadio);

		// A stored type other than 1 or 2 leaves both radio buttons unselected.
		if (ConfigFeatureManager.getInstance().getConfigStore().getResultUiType() == 1) {
			this.classicRadio.setSelected(true);
		}

		if (ConfigFeatureManager.getInstance().getConfigStore().getResultUiType() == 2) {
			this.htmlRadio.setSelected(true);
		}

		// REMAINDER ends the row, so the option group and the editor group each take a full-width
		// row, one above the other.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		layout.setConstraints(this.optionPanel, gbc);
		this.add(this.optionPanel);

		this.initEditorTools();

		layout.setConstraints(this.editorPanel, gbc);
		this.add(this.editorPanel);

	}

	private void initEditorTools() {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.editorPanel.setLayout(new GridBagLayout());
		// Each row gets the shared editorGroup and the same config store, so the rows exclude each
		// other and compare against the same configured tool.
		for (LogEditorTool tool : LogEditorTool.values()) {
			LogEditorToolPanel toolPanel = new LogEditorToolPanel(this.frame,
					tool.getName(), ConfigFeatureManager.getInstance()
							.getConfigStore(), this.editorGroup);
			this.editorPanel.add(toolPanel, gbc);
		}

		this.editorPanel.setBorder(BorderFactory
				.createTitledBorder("Log Editor Tool Control"));
	}
}
