/*
 * Holds client connection settings (server address, tool name and socket port) with defaults that
 * loadConfigFile overrides from a properties file; keys absent from the file keep their current
 * values.
 */
package com.mediatek.logeigen.client;

import com.mediatek.logeigen.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class Config {
	public static final String TAG = "Config";
	public static final String VERSION = "0.4";
	public static final String SOCKET_PORT = "socket_port";
	public static final String SERVER_IP = "server_ip";
	public static final String TOOL_NAME = "tool_name";
	
	
	private String serverIp = "127.0.0.1";
	private String toolName = "QAAT";
	private int socketPort = 6029;
	
	
	public String getServerIp() {
		return this.serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	
	public String getToolName() {
		return this.toolName;
	}
	public void setToolName(String toolName) {
		this.toolName = toolName;
	}
	
	public int getSocketPort() {
		return this.socketPort;
	}
	public void setSocketPort(int socketPort) {
		this.socketPort = socketPort;
	}
	
	public void loadConfigFile(String configFile) {
		Properties properties = new Properties();
		// A missing file is only logged and leaves properties empty, so every setting keeps its
		// current value; a read error is likewise only logged.
		try (FileInputStream in = new FileInputStream(configFile)) {
			properties.load(in);
		} catch (FileNotFoundException e) {
			LogUtil.logE(TAG, configFile + " is not found");
		} catch (IOException e) {
			LogUtil.logE(TAG, configFile + " is not abnormal config file");
		}
		
		if (properties.containsKey(SOCKET_PORT)) {
			// A non-numeric value such as socket_port=abc makes parseInt throw
			// NumberFormatException out of this method, so tool_name and server_ip from the same
			// file are never applied.
			socketPort = Integer.parseInt(properties.getProperty(SOCKET_PORT));
		}
		if (properties.containsKey(TOOL_NAME)) {
			toolName = properties.getProperty(TOOL_NAME);
		}
		if (properties.containsKey(SERVER_IP)) {
			serverIp = properties.getProperty (SERVER_IP);
		}	
	} 
}
