package com.mediatek.logeigen.client;

import com.mediatek.logeigen.LogEigenException;
import com.mediatek.logeigen.entity.EigenType;
import com.mediatek.logeigen.entity.EserviceInfo;
import com.mediatek.logeigen.entity.EserviceLog;
import com.mediatek.logeigen.entity.LogEigen;
import com.mediatek.logeigen.entity.LogPatch;

import java.util.List;

/**
 * Every operation except init may throw LogEigenException. Lists are raw, so their element types
 * are given only in each method's doc, and callers must cast the elements.
 */
public interface LogEigenClient {
    
    /**
     * init the socket with the server IP address and port
     * 
     * @param ip
     * @param port
     */
    public void init(String ip, int port);
    
    
    /**
     * connect test
     * @param ip
     * @param port
     * @param user
     * @param password
     * @throws LogEigenException
     */
    public boolean serverConnectTest(String ip, int port, String user, String password) throws LogEigenException;
    
    /**
     * query log eigen by key info(name and version)
     * @param name
     * @param version
     * @param isDebug
     * @throws LogEigenException
     */
    public LogEigen queryLogEigen(String name, String version, boolean isDebug) throws LogEigenException;
    
    /**
     * query LogEigen according item
     * @param item, it can be name or version list
     * @return List, consist of LogEigen
     * @throws LogEigenException
     */
    public List queryLogEigen(String item) throws LogEigenException;
    
    /**
     * query eservice list by log eigen
     * @param logEigen
     * @return List<EserviceInfo>
     * @throws LogEigenException
     */
    public List queryEserviceListByLogEigen(LogEigen logEigen) throws LogEigenException;
    
    /**
     * query log eigen by id
     * @param id
     * @throws LogEigenException
     */
    public LogEigen queryLogEigen(Long id) throws LogEigenException;
    
    /**
     * query create eservice log by log eigen
     * @param logEigen
     * @return EserviceLog
     * @throws LogEigenException
     */
    public EserviceLog queryCreateEserviceByLogEigen(LogEigen logEigen) throws LogEigenException;
    
    /**
     * query log eigen by eigen type and eservice list
     * @param eigenType
     * @param eserviceList
     * @return List of log eigen
     * @throws LogEigenException
     */
    public List queryLogEigen(EigenType eigenType, List eserviceList) throws LogEigenException;
    
    /**
     * query eservice log by eservice info
     * @param eserviceInfo
     * @throws LogEigenException
     */
    public List queryEserviceLogByEeserviceInfo(String eserviceInfo) throws LogEigenException;
    
    /**
     * query eigen type list
     * @return List, consist of LogEigenType
     * @throws LogEigenException
     */
    public List queryEigenTypeList() throws LogEigenException;
    
    /**
     * query eigen type
     * @param eigenType
     * @throws LogEigenException
     */
    public EigenType queryEigenType(String eigenType) throws LogEigenException;
    
    /**
     * add eservice info into log eigen
     * 
     * @param eserviceInfo
     * @return true or false, if fail throw exception
     * @throws LogEigenException
     */
    public boolean addEserviceInfo(EserviceInfo eserviceInfo) throws LogEigenException;
    
    /**
     * add log eigen
     * @param logEigen
     * @param hasPatch
     * @return true or false, if fail throw exception
     * @throws LogEigenException
     */
    public boolean addLogEigen(LogEigen logEigen, boolean hasPatch) throws LogEigenException;
    
    /**
     * add eservice log
     * @param eserviceLog
     * @return true or false, if fail throw exception
     * @throws LogEigenException
     */
    public boolean addEserviceLog(EserviceLog eserviceLog) throws LogEigenException;
    
    
    /**
     * add eigen type
     * @param eigenType
     * @param weight
     * @throws LogEigenException
     */
    public boolean addEigenType(String eigenType, int weight) throws LogEigenException;
    
    /**
     * add eigen type
     * @param eigenType
     * @throws LogEigenException
     */
    public boolean addEigenType(EigenType eigenType) throws LogEigenException;
    
    /**
     * add log eigen, eserviceInfo, eserviceLog by one command
     * @param eserviceInfo
     * @param logEigen
     * @param hasPatch
     * @return true, if succeed
     * @throws LogEigenException
     */
    public boolean addEserviceLogEigen(EserviceInfo eserviceInfo, LogEigen logEigen, boolean hasPatch) throws LogEigenException;
    
    /**
     * add log patch
     * @param logPatch
     * @return true, if succeed
     * @throws LogEigenException
     */
    public boolean addLogPatch(LogPatch logPatch) throws LogEigenException;
    
    /**
     * update log eigen
     * @param logEigen
     * @return true, if succeed
     * @throws LogEigenException
     */
    public boolean updateLogEigen(LogEigen logEigen) throws LogEigenException;
    
    /**
     * update eservice info
     * @param eserviceInfo
     * @return true, if succeed
     * @throws LogEigenException
     */
    public boolean updateEserviceInfo(EserviceInfo eserviceInfo) throws LogEigenException;
    
    /**
     * set eservice log hit
     * @param eigenName
     * @param logId
     * @param hit
     * @throws LogEigenException
     */
    public boolean setEserviceLogHitEigen(String eigenName, Long logId, boolean hit) throws LogEigenException;
    
    /**
     * delete eservice log
     * 
     * @param eigenName
     * @param logId
     */
    public boolean delEserviceLog(String eigenName, long logId) throws LogEigenException;
    
    
    /**
     * delete eservice info
     * 
     * @param eigenName
     */
    public boolean delEserviceInfo(String eigenName) throws LogEigenException;
    
    /**
     * delete log eigen
     * 
     * @param logId
     * @param logName
     * @param logVersion
     */
    public boolean delLogEigen(long logId, String logName, String logVersion) throws LogEigenException;

}
