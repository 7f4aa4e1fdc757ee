/*
 * Maps each log kind to a name string and a distinct integer code, and fromValue turns a code back
 * into its constant. Several constants share a name (".muxz", ".bin", "version_info.txt"), so only
 * the code identifies a constant uniquely.
 */
package com.mediatek.qaat;

/**
 * 日志类型枚举
 */
enum LogType {
	MAIN("main_log", 1), 
	RADIO("radio_log", 2), 
	EVENTS("events_log", 3), 
	SYSTEM("system_log", 4), 
	CRASH("crash_log", 5),
	KERNEL("kernel_log", 6), 
	BT("bt_log", 7), 
	BTHCI("bthci_log", 8), 
	BTFW("btfw_log", 9), 
	MD32("md32_log", 10), 
	ATF("atf_log", 11), 
	
	NETSTATS("netstats", 32), 
	NETINFO("netinfo", 33), 
	NETLOG("netlog",34), 
	NETPING("netping",35), 
	
	/**
	 * From 48 on, codes run in contiguous blocks of eight, one per MD1–MD8 slot; for example,
	 * EE_MD1 is 56, which is 48 + 8.
	 */
	MD1(".muxz", 48), 
	MD2(".muxz", 49), 
	MD3(".muxraw", 50), 
	MD4(".muxz", 51), 
	MD5(".muxz", 52), 
	MD6(".muxz", 53), 
	MD7(".muxz", 54), 
	MD8(".muxz", 55), 
	EE_MD1(".bin", 56), 
	EE_MD2(".bin", 57), 
	EE_MD3(".bin", 58), 
	EE_MD4(".bin", 59), 
	EE_MD5(".bin", 60), 
	EE_MD6(".bin", 61), 
	EE_MD7(".bin", 62), 
	EE_MD8(".bin", 63), 
	VERSION_MD1("version_info.txt", 64), 
	VERSION_MD2("version_info.txt", 65), 
	VERSION_MD3("version_info.txt", 66), 
	VERSION_MD4("version_info.txt", 67), 
	VERSION_MD5("version_info.txt", 68), 
	VERSION_MD6("version_info.txt", 69), 
	VERSION_MD7("version_info.txt", 70), 
	VERSION_MD8("version_info.txt", 71), 
	DB_MD1("db_md1", 72), 
	DB_MD2("db_md2", 73), 
	DB_MD3("db_md3", 74), 
	DB_MD4("db_md4", 75), 
	DB_MD5("db_md5", 76), 
	DB_MD6("db_md6", 77), 
	DB_MD7("db_md7", 78), 
	DB_MD8("db_md8", 79), 
	DBG_MD1("dbg_md1", 80), 
	DBG_MD2("dbg_md2", 81), 
	DBG_MD3("dbg_md3", 82), 
	DBG_MD4("dbg_md4", 83), 
	DBG_MD5("dbg_md5", 84), 
	DBG_MD6("dbg_md6", 85), 
	DBG_MD7("dbg_md7", 86), 
	DBG_MD8("dbg_md8", 87);

	private String name;
	private int value;

	private LogType(String name, int value) {
		this.name = name;
		this.value = value;
	}

	public final String getName() {
		return this.name;
	}

	public final int getValue() {
		return this.value;
	}

	/**
	 * Scans every constant without stopping early. Because the codes are distinct, at most one
	 * constant matches, and an unlisted code such as 12 returns null.
	 */
	public static LogType fromValue(int value) {
		LogType result = null;
		for (LogType lt : values()) {
			if (lt.value == value) {
				 result = lt;
			}
		}
		
		return result;
	}
}
