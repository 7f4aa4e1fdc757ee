/*
 * Holds fixed error messages as String constants in an interface. Each one is therefore implicitly
 * public static final, and code can read it as OperateError.NAME, or unqualified from an
 * implementing class.
 */
package com.mediatek.logeigen;

public interface OperateError {
    public final static String PARCEL_FORMAT_ERROR = "Receive error data, cant change to parcel";
    
    public final static String ABORMAL_CMD_ERROR = "Abnormal cmd";
    public final static String ABORMAL_PARA_ERROR = "Invalid argument in socket parcel";
    public final static String UN_SUPPORT_CMD_ERROR = "This cmd is define, but now don't support.";
    public final static String VERSION_TOO_LOW_ERROR = "Your client version is so low, please update.";
    public final static String NO_PERMISSION_ERROR = "This tool can not use this function.";
    public final static String NO_RECORD_FOUND_ERROR = "This record is not found in system.";

}
