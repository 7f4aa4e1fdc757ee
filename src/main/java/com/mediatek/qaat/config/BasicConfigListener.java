/*
 * Button handler that puts the basic configuration panel back into the window's central view on
 * every click.
 */
package com.mediatek.qaat.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class BasicConfigListener implements ActionListener{
	private ConfigFeatureFrame frame;
	
	BasicConfigListener(ConfigFeatureFrame frame){
		this.frame = frame;
	}
	@Override
	public final void actionPerformed(ActionEvent arg0) {
		this.frame.showBasicConfig();
		
	}

}
