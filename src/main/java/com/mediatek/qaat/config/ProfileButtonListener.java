/*
 * Button handler that switches the configuration window's central view to the list of profile
 * features on every click.
 */
package com.mediatek.qaat.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ProfileButtonListener implements ActionListener{
	private ConfigFeatureFrame frame;
	
	ProfileButtonListener(ConfigFeatureFrame frame){
		this.frame = frame;
	}
		
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		this.frame.showProfileFeatures();
	}
}
