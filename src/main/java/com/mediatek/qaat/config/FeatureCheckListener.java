/*
 * Links a FeatureItem's checkbox to ConfigFeatureFrame.setFeatureEnabled, sending the item's type,
 * its feature and the checkbox's new state.
 */
package com.mediatek.qaat.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class FeatureCheckListener implements ActionListener{
	private FeatureItem featureItem;
	
	FeatureCheckListener(FeatureItem featureItem){
		this.featureItem = featureItem;
	}
	
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		boolean result = this.featureItem.frame.setFeatureEnabled(
				this.featureItem.type, featureItem.feature, 
				this.featureItem.checkBox.isSelected());
		// revert the checkbox when the change was rejected
		if(!result){
			// The click has already toggled the checkbox, so flipping it back restores the state
			// from before the rejected change.
			this.featureItem.checkBox.setSelected(!this.featureItem.checkBox.isSelected());
		}
	}
	
}
