/*
 * Lists the supported external log editors with their display names. It maps a display name back
 * to a constant and builds the process command that opens a file at a given line.
 */
package com.mediatek.qaat.config;

public enum LogEditorTool {
	Notepad_plus("Notepad++"),
	UltraEdit("UltraEdit");
	
	private String name;
	
	LogEditorTool(String name){
		this.name = name;
	}
	
	public final String getName(){
		return this.name;
	}
	
	/**
	 * Matching is exact and case-sensitive; any other name, including null, returns null.
	 */
	public static LogEditorTool fromName(String name){
		if("Notepad++".equals(name)){
			return Notepad_plus;
		}
		else if("UltraEdit".equals(name)){
			return UltraEdit;
		}
		else
			return null;
	}
	
	/**
	 * Returns null for a tool with no branch. For example, "ed.exe", "a.log", "12" gives [ed.exe,
	 * -n12, "a.log"] for Notepad_plus and [ed.exe, a.log/12] for UltraEdit.
	 */
	public final String[] buildCommand(String toolPath, String filePath, String line){
		String[] command = null;
		
		if(this == Notepad_plus){
			command = new String[3];
			command[0] = toolPath;
			command[1] = "-n" + line;
			command[2] = "\"" + filePath + "\"";		
		}
		else if(this == UltraEdit){
			command = new String[2];
			command[0] = toolPath;
			command[1] = filePath + "/" + line;		
		}
		return command;
	}
}
