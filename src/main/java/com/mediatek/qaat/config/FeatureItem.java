/*
 * Panel for one feature in the configuration lists. It holds a checkbox for enabling the feature
 * and labels for rank, description, dependency links and developer. The checkbox starts from the
 * feature's current enabled state and cannot be used for read-only features. Its listener sends
 * changes through the owning frame. The type, feature, checkbox and frame fields are
 * package-visible so FeatureCheckListener can reach them.
 */
package com.mediatek.qaat.config;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

final class FeatureItem extends JPanel {
	/**
	 * Category code passed by ConfigFeatureFrame: 1 scanner, 2 analysis, 3 profile.
	 */
	int type;
	Feature feature;
	JCheckBox checkBox;
	private JLabel rankLabel;
	private JLabel descriptionLabel;
	private JLabel developerLabel;
	private JLabel dependencyLabel;

	ConfigFeatureFrame frame;

	public FeatureItem(int type, Feature feature, ConfigFeatureFrame frame) {
		this.feature = feature;
		this.frame = frame;
		this.type = type;
		this.init();
	}

	private void init() {
		this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

		checkBox = new JCheckBox(this.feature.getId() + " "
				+ this.feature.getName());

		checkBox.setSelected(this.feature.isEnabled());
		// Read-only features keep their stored state, because the disabled checkbox cannot produce
		// clicks.
		checkBox.setEnabled(!this.feature.isReadOnly());
		
		checkBox.addActionListener(new FeatureCheckListener(this));

		// Ranks 3, 2 and 1 get named labels; any other rank value, including 0 or negative, falls
		// through to the team label.
		if (this.feature.getRank() == 3)
			rankLabel = new JLabel("Critical System Feature");
		else if (this.feature.getRank() == 2)
			rankLabel = new JLabel("Common Issue Feature");
		else if (this.feature.getRank() == 1)
			rankLabel = new JLabel("Specail Warning feature");
		else
			rankLabel = new JLabel("Team Feature");

		descriptionLabel = new JLabel(this.feature.getDescription());

		developerLabel = new JLabel("Developed by "
				+ this.feature.getDeveloper() + "/" + this.feature.getDeveloperTeam());

		GridBagLayout gridBagLayout = new GridBagLayout();
		this.setLayout(gridBagLayout);

		// The checkbox column gets a weight of 0.1 against 1.0 for the labels, so the labels take
		// about ten times as much of the extra width.
		GridBagConstraints gc = new GridBagConstraints();
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = 1;
		gc.weightx = 0.1;;
		
		// Every label is pinned to column 1, to the right of the checkbox.
		GridBagConstraints gc2 = new GridBagConstraints();
		gc2.fill = GridBagConstraints.HORIZONTAL;
		gc2.gridx = 1;
		gc2.weightx = 1.0;
		
		
		this.add(checkBox);
		this.add(rankLabel);
		this.add(descriptionLabel);
		
		// Constraints can be set after adding because add without constraints registers nothing,
		// and the layout looks them up only when it lays out the panel.
		gridBagLayout.setConstraints(checkBox, gc);
		gridBagLayout.setConstraints(rankLabel, gc2);
		gridBagLayout.setConstraints(descriptionLabel, gc2);
		
		// Dependencies take priority: a feature that has both dependencies and dependents shows
		// only the "Depends on" line. For example, dependencies with ids 5 and 7 give "Depends on:
		// 5. A; 7. B; ".
		if (this.feature.getDependencies() != null	&& !this.feature.getDependencies().isEmpty()) {
			this.dependencyLabel = new JLabel();
			StringBuilder sb = new StringBuilder();
			sb.append("Depends on: ");
			for(Feature dependency : this.feature.getDependencies()){
				sb.append(dependency.getId()).append(". ");
				sb.append(dependency.getName()).append("; ");
			}
			this.dependencyLabel.setText(sb.toString());
			this.dependencyLabel.setBackground(Color.YELLOW);
			this.dependencyLabel.setOpaque(true);
			this.add(this.dependencyLabel);
			gridBagLayout.setConstraints(this.dependencyLabel, gc2);
		} 
		else {
			if(!this.feature.getDependents().isEmpty()){
				List<Feature> depList = this.feature.getDependents();
				if (depList != null	&& !depList.isEmpty()) {
					this.dependencyLabel = new JLabel();
					StringBuilder sb = new StringBuilder();
					sb.append("Dependent by: ");
					for(Feature dependency : depList){
						sb.append(dependency.getId()).append(". ");
						sb.append(dependency.getName()).append("; ");
					}
					this.dependencyLabel.setText(sb.toString());
					this.dependencyLabel.setBackground(Color.YELLOW);
					this.dependencyLabel.setOpaque(true);
					this.add(this.dependencyLabel);
					gridBagLayout.setConstraints(this.dependencyLabel, gc2);
				}
			}
		}
		// The developer label is added last, so it follows the dependency line whenever one was
		// added.
		this.add(developerLabel);
		gridBagLayout.setConstraints(developerLabel, gc2);
	}
}
