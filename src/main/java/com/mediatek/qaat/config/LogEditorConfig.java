/*
 * Mutable holder for the result UI type, the log editor tool and its executable path, and a
 * configuration file. The configuration panels read it through
 * ConfigFeatureManager.getConfigStore().
 */
package com.mediatek.qaat.config;

import java.io.File;

public final class LogEditorConfig {
	/**
	 * The panels give meaning to only two values: 1 for the classic text UI and 2 for the HTML UI.
	 */
	private int resultUiType;
	private String toolPath;
	private LogEditorTool tool;
	private File configFile;
	
	public final int getResultUiType() {
		return resultUiType;
	}

	public final void setResultUiType(int resultUiType) {
		this.resultUiType = resultUiType;
	}

	public final String getToolPath() {
		return toolPath;
	}

	public final void setToolPath(String toolPath) {
		this.toolPath = toolPath;
	}

	public final LogEditorTool getTool() {
		return tool;
	}

	public final void setTool(LogEditorTool logEditorTool) {
		this.tool = logEditorTool;
	}

	public final File getConfigFile() {
		return configFile;
	}

	public final void setConfigFile(File configFile) {
		this.configFile = configFile;
	}

}
