/*
 * Defines a fixed catalogue of shared EigenType instances, each built once when the class is
 * initialized from a display label and an integer that is 1, 2 or 3 in every entry here. Comment
 * headings group the entries, and other code picks a category by referring to one of these
 * constants rather than constructing its own.
 */
package com.mediatek.logeigen.entity;

/**
 * Holds only static constants and no methods, though the class itself can still be instantiated.
 */
public class EigenTypeDefaultSet {
	//	User Find Issue
	public static final EigenType TEST_TYPE = new EigenType("TEST TYPE",2);
	
	//	Kernel
	public static final EigenType BOOTUP_FAIL_TYPE = new EigenType("Bootup Fail",3);
	public static final EigenType KERNEL_EXCEPTION_TYPE = new EigenType("KE",3);
	public static final EigenType KERNEL_WATCHDOG_TIMEOUT_TYPE = new EigenType("HWT",3);
	public static final EigenType HW_REBOOT_TYPE = new EigenType("HW Reboot",3);
	public static final EigenType HANG_DETECT_HWT_TYPE = new EigenType("Hang Detect Reboot",3);

	//	Framework
	public static final EigenType SYSTEM_SERVER_JE_TYPE = new EigenType("System Server JE",3);
	public static final EigenType SYSTEM_SERVER_NE_TYPE = new EigenType("System Server NE",3);
	public static final EigenType SYSTEM_SERVER_WATCHDOG_TIMEOUT_TYPE = new EigenType("SWT",3);	
	public static final EigenType SURFACE_FLINGER_NE_TYPE = new EigenType("SurfaceFlinger NE",3);
	public static final EigenType ZYGOTE_NE_TYPE = new EigenType("Zygote NE", 3);
	public static final EigenType ZYGOTE_JE_TYPE = new EigenType("Zygote JE", 3);
	public static final EigenType SYSTEM_SERVER_KILL_TYPE = new EigenType("System Server Kill",3);
	public static final EigenType DRVB_EXCEPTION_TYPE = new EigenType("DRVB Check Exception",3);
	public static final EigenType SECURITY_ATTACK_EXCEPTION_TYPE = new EigenType("Security Attack Exception",3);
	/**
	 * This is the only entry under the Framework heading that passes 2; every other entry in this
	 * group passes 3.
	 */
	public static final EigenType ANR_TYPE = new EigenType("ANR",2);
	
	//	Modem
	public static final EigenType MODEM_EXCEPTION_TYPE = new EigenType("Modem Exception",2);
	public static final EigenType COMBO_EXCEPTION_TYPE = new EigenType("Combo Exception",2);
	
	//	Android App (based on system server)
	public static final EigenType JAVA_EXCEPTION_TYPE = new EigenType("JE",2);
	public static final EigenType NATIVE_EXCEPTION_TYPE = new EigenType("NE",2);
	
	//	NOT Crash,Hang / NOT specifie where error happened 5
	public static final EigenType DIV_ZERO_EXCEPTION_TYPE = new EigenType("Div 0 in Kernel(NOT KE)",1);
	public static final EigenType PROC_BUFFER_OVER_TYPE = new EigenType("PROC Buffer Overflow",1);
	public static final EigenType CPU_ONLINE_TIMEOUT_TYPE = new EigenType("CPU online timeout(>1s)", 1);
	public static final EigenType KERNEL_OOM_TYPE = new EigenType("Kernel OOM",1);
	public static final EigenType RT_THROTTLING_ACTIVE_TYPE = new EigenType("RT throttling",1);
	
	//	Android App (NO based on system server)
	public static final EigenType DATABASE_EXCEPTION_TYPE = new EigenType("Database Exception",2);
	public static final EigenType DISPLAY_EXCEPTION_TYPE = new EigenType("Display Exception",2);
	
	//	1
	public static final EigenType SF_HANG_TYPE = new EigenType("SurfaceFlinger Hang",1);
	public static final EigenType FD_LEAK_TYPE = new EigenType("File Descriptor Leaks",1);
	/**
	 * The thresholds in these three battery and temperature labels are only text, and no value is
	 * compared against them in this class.
	 */
	public static final EigenType LOW_BATTERY_LEVEL_TYPE = new EigenType("Low Battery Level(<=2%)",1);
	public static final EigenType LOW_BATTERY_VOLTAGE_TYPE = new EigenType("Low Battery Voltage(<=3.45V)",1);
	public static final EigenType HIGH_BATTERY_TEMP_TYPE = new EigenType("High Temperature(>=58'C",1);
	
	
	/**
	 * These two entries sit outside any heading, use lowercase labels and pass 2.
	 */
	public static final EigenType CTS_TEST_TYPE = new EigenType("cts",2);
	public static final EigenType GTS_TEST_TYPE = new EigenType("gts",2);
}
