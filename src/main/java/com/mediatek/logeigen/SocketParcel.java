/*
 * Serializable message carrying a command code, an integer result, an exception text and a map of
 * named values, backed by a fixed pool of up to eight reusable instances. Callers take an instance
 * from obtain and hand it back through recycle; the pool array is shared state guarded by locking
 * on itself.
 */
package com.mediatek.logeigen;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SocketParcel implements Serializable {
	
	
	private static final long serialVersionUID = 1988093654990849L;
	
	private int cmd;
	private int result;
	private String exception;
	private Map datas = new HashMap();
	
	private static final int POOL_SIZE = 8;
    private static final SocketParcel[] parcelPool = new SocketParcel[POOL_SIZE];

    /**
     * Scans the slots in order and takes the first non-null instance, nulling its slot so no other
     * caller gets it; falls back to a new instance when all eight slots are empty.
     */
    public static SocketParcel obtain() {
    	
        synchronized (parcelPool) {
            SocketParcel p;
            for (int i=0; i<POOL_SIZE; i++) {
                p = parcelPool[i];
                if (p != null) {
                    parcelPool[i] = null;
                    return p;
                }
            }
        }
        return new SocketParcel();
    }
    
    /**
     * Resets the instance first, then stores it in the first empty slot; when all eight slots are
     * full it is dropped for garbage collection. The caller must stop using it, since a later
     * obtain may hand it out.
     */
    public final void recycle() {
        clear();
        synchronized (parcelPool) {
            for (int i=0; i<POOL_SIZE; i++) {
                if (parcelPool[i] == null) {
                    parcelPool[i] = this;
                    return;
                }
            }
        }
    }
	
	public void clear() {
		// -1 marks that no command is set, whereas a newly constructed instance starts with cmd 0.
		cmd = -1;
		result = 0;
		datas.clear();
		exception = null;
	}
	
	public int getCmd() {
		return cmd;
	}
	public void setCmd(int cmd) {
		this.cmd = cmd;
	}
	
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	
	public String getException() {
		return exception;
	}
	public void setException(String exception) {
		this.exception = exception;
	}
	
	public boolean containData(String dataName){
		return datas.containsKey(dataName);
	}
	
	public Object getData(String dataName) {
		return datas.get(dataName);
	}
	
	public Object getData(String dataName, Class clzType) {
		return datas.get(dataName);
	}
	
	public void putData(String dataName, Object data) {
		datas.put(dataName, data);
	}

}
