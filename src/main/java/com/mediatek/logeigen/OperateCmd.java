/*
 * Defines the integer command codes as constants and turns a code back into its constant name for
 * readable output. The codes are grouped in bands of ten by kind. 0 is the connection test and 1-6
 * are lookups. 10-12 concern eigen types, the 20s add records and the 30s update them. 40 and 50
 * set a hit and search. The 60s gather statistics, the 70s return sizes and the 80s delete. Values
 * between the bands, such as 7 or 25, are not defined, and toSimpleString reports them as unknown.
 */
package com.mediatek.logeigen;

/**
 * Declared final so it cannot be subclassed; every member is static, so nothing here needs an
 * instance.
 */
public final class OperateCmd {
    /**
     * Passed to LogUtil.logD as the tag when toSimpleString meets a code it does not recognise.
     */
    public static final String TAG = "OperateCmd";
    
    /**
     * Code 0 is the only value below the lookup band; toSimpleString(0) returns "CONNECT_TEST".
     */
    public static final int CONNECT_TEST = 0;
    
    public static final int QUERY_LOG_EIGEN_BY_KEY_INFO = 1;
    public static final int QUERY_ESERVICE_LIST_BY_EIGEN = 2;
    public static final int QUERY_CREATE_ESERVICE_BY_EIGEN = 3;
    public static final int QUERY_LOG_EIGEN_BY_ESERVICE = 4;
    public static final int QUERY_ESERVICE_LOG_BY_ESERVICE = 5;
    public static final int QUERY_LOG_EIGEN_BY_ID = 6;
    
    /**
     * Value 10 opens the eigen-type band it shares with the two type queries, so this add command
     * sits apart from the other additions at 20-24.
     */
    public static final int ADD_LOG_EIGEN_TYPE = 10;
    public static final int QUERY_LOG_EIGEN_TYPE = 11;
    public static final int QUERY_LOG_EIGEN_TYPE_ALL = 12;
    
    public static final int ADD_ESERVICE_INFO = 20;
    public static final int ADD_LOG_EIGEN = 21;
    public static final int ADD_ESERVICE_LOG_EIGEN = 22;
    public static final int ADD_ESERVICE_LOG = 23;
    public static final int ADD_LOG_PATCH = 24;
    
    public static final int UPDATE_ESERVICE_INFO = 30;
    public static final int UPDATE_LOG_EIGEN = 31;
    
    public static final int SET_ESERVICE_LOG_HIT = 40;
    public static final int SEARCH_LOG_EIGEN = 50;
    
    /**
     * The history statistics use 60-62, 63 and 64 are unassigned, and 65-67 are the plain
     * statistics.
     */
    public static final int STAT_LOG_EIGEN_HISTORY = 60;
    public static final int STAT_ESERVICE_LOG_HISTORY = 61;
    public static final int STAT_ESERVICE_INFO_HISTORY = 62;
    public static final int STAT_LOG_EIGEN = 65;
    public static final int STAT_ESERVICE_LOG = 66;
    public static final int STAT_LOG_EIGEN_BY_HIT = 67;
    
    public static final int GET_LOG_EIGEN_SIZE = 70;
    public static final int GET_ESERVICE_LOG_SIZE = 71;
    public static final int GET_ESERVICE_INFO_SIZE = 72;
    
    public static final int DEL_ESERVICE_LOG = 80;
    public static final int DEL_ESERVICE_INFO = 81;
    public static final int DEL_LOG_EIGEN = 82;
    

    /**
     * Returns the constant's own name as a string for any defined code; for example, 66 gives
     * "STAT_ESERVICE_LOG". A new constant needs a matching case here, or its name comes back as
     * "UNKNOWN CMD".
     */
    public static String toSimpleString(int cmd) {
        switch (cmd) {
            case CONNECT_TEST:
                return "CONNECT_TEST";

            case QUERY_LOG_EIGEN_BY_KEY_INFO:
                return "QUERY_LOG_EIGEN_BY_KEY_INFO";
            case QUERY_ESERVICE_LIST_BY_EIGEN:
                return "QUERY_ESERVICE_LIST_BY_EIGEN";
            case QUERY_CREATE_ESERVICE_BY_EIGEN:
                return "QUERY_CREATE_ESERVICE_BY_EIGEN";
            case QUERY_LOG_EIGEN_BY_ESERVICE:
                return "QUERY_LOG_EIGEN_BY_ESERVICE";
            case QUERY_ESERVICE_LOG_BY_ESERVICE:
                return "QUERY_ESERVICE_LOG_BY_ESERVICE";
            case QUERY_LOG_EIGEN_BY_ID:
                return "QUERY_LOG_EIGEN_BY_ID";

            case ADD_LOG_EIGEN_TYPE:
                return "ADD_LOG_EIGEN_TYPE";
            case QUERY_LOG_EIGEN_TYPE:
                return "QUERY_LOG_EIGEN_TYPE";
            case QUERY_LOG_EIGEN_TYPE_ALL:
                return "QUERY_LOG_EIGEN_TYPE_ALL";

            case ADD_ESERVICE_INFO:
                return "ADD_ESERVICE_INFO";
            case ADD_LOG_EIGEN:
                return "ADD_LOG_EIGEN";
            case ADD_ESERVICE_LOG_EIGEN:
                return "ADD_ESERVICE_LOG_EIGEN";
            case ADD_ESERVICE_LOG:
                return "ADD_ESERVICE_LOG";
            case ADD_LOG_PATCH:
                return "ADD_LOG_PATCH";

            case UPDATE_ESERVICE_INFO:
                return "UPDATE_ESERVICE_INFO";
            case UPDATE_LOG_EIGEN:
                return "UPDATE_LOG_EIGEN";

            case SET_ESERVICE_LOG_HIT:
                return "SET_ESERVICE_LOG_HIT";
            case SEARCH_LOG_EIGEN:
                return "SEARCH_LOG_EIGEN";

            case STAT_LOG_EIGEN_HISTORY:
                return "STAT_LOG_EIGEN_HISTORY";
            case STAT_ESERVICE_LOG_HISTORY:
                return "STAT_ESERVICE_LOG_HISTORY";
            case STAT_ESERVICE_INFO_HISTORY:
                return "STAT_ESERVICE_INFO_HISTORY";
            case STAT_LOG_EIGEN:
                return "STAT_LOG_EIGEN";
            case STAT_ESERVICE_LOG:
                return "STAT_ESERVICE_LOG";
            case STAT_LOG_EIGEN_BY_HIT:
                return "STAT_LOG_EIGEN_BY_HIT";

            case GET_LOG_EIGEN_SIZE:
                return "GET_LOG_EIGEN_SIZE";
            case GET_ESERVICE_LOG_SIZE:
                return "GET_ESERVICE_LOG_SIZE";
            case GET_ESERVICE_INFO_SIZE:
                return "GET_ESERVICE_INFO_SIZE";

            case DEL_ESERVICE_LOG:
                return "DEL_ESERVICE_LOG";
            case DEL_ESERVICE_INFO:
                return "DEL_ESERVICE_INFO";
            case DEL_LOG_EIGEN:
                return "DEL_LOG_EIGEN";

            // Reached for every value not listed, including negatives and gaps such as 13. The
            // code is logged and a fixed placeholder is returned instead of null or an exception,
            // so callers always get a non-null string.
            default:
                LogUtil.logD(TAG, "UNKNOWN CMD: " + cmd);
                return "UNKNOWN CMD";
        }

    }
}
