/*
 * Turns each operation on log eigens, eigen types, eservice info, eservice logs and log patches
 * into a SocketParcel command and exchanges it with a server using Java object serialization. init
 * stores the host and port, and the private requestAction helper uses them to open one fresh
 * socket per call, write the request parcel and read back one reply parcel. Every public operation
 * after serverConnectTest follows the same sequence: obtain a parcel, set an OperateCmd and keyed
 * data, send it, recycle the request, then inspect the reply. A reply result of -1 becomes a
 * logged LogEigenException, and any other result counts as success. serverConnectTest instead
 * takes its own host and port and ignores the stored ones.
 */
package com.mediatek.logeigen.client;

import com.mediatek.logeigen.LogEigenException;
import com.mediatek.logeigen.LogUtil;
import com.mediatek.logeigen.OperateCmd;
import com.mediatek.logeigen.SocketParcel;
import com.mediatek.logeigen.entity.EigenType;
import com.mediatek.logeigen.entity.EserviceInfo;
import com.mediatek.logeigen.entity.EserviceLog;
import com.mediatek.logeigen.entity.LogEigen;
import com.mediatek.logeigen.entity.LogPatch;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.List;

/**
 * One instance targets one address; init only overwrites the fields, so calling it again redirects
 * all later requests, and no connection or stream is kept between calls.
 */
public class LogEigenClientImpl implements LogEigenClient{
	public static final String TAG = "LogEigenClient";
	/**
	 * Set by init and read by requestAction on every call; until init runs they keep their default
	 * values null and 0.
	 */
	private String host;
	private int port;
	/**
	 * Only records the address and contacts nothing, so a bad host or port first shows up as a
	 * LogEigenException from the first request that goes through requestAction.
	 */
	@Override
	public void init(String host, int port) {
		this.host = host;
		this.port = port;
	}

	// Sends the parcel over a new connection and returns the server's reply.
	private SocketParcel requestAction(SocketParcel parcel) throws IOException {
		// A new socket per request means calls share no stream state; the finally block closes it
		// whether the exchange succeeds, fails with IOException, or fails with an unchecked
		// exception such as a bad cast.
		Socket socket = new Socket(host, port);
		try {
			// The output stream is built before the input stream because the ObjectInputStream
			// constructor blocks until it reads the peer's stream header. Building the output
			// first sends this side's header, so a server that builds its input stream first can
			// proceed; swapping these lines could leave both ends waiting.
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			oos.writeObject(parcel);
			// Exactly one reply object is read per request. A reply of another type throws
			// ClassCastException, which is not caught here, while a serialized null comes back as
			// null and callers map it to a null or false result.
			return (SocketParcel) ois.readObject();
		} catch (ClassNotFoundException e) {
			// A reply class unknown on this side is rethrown as IOException, so callers handle a
			// single checked type and wrap it in LogEigenException.
			LogUtil.logE(TAG, "Can not read response:" + e.getMessage());
			throw new IOException(e);
		} finally {
			socket.close();
		}
	}
	/**
	 * Tests the host and port passed in, not the init fields, sending version and tool under the
	 * keys "version" and "tool". Every exception, from connection errors to a reply that is not a
	 * SocketParcel, is wrapped in LogEigenException, whereas a reply with result -1 only logs the
	 * server's exception and returns false.
	 */
	@Override
	public boolean serverConnectTest(String host, int port, String version, String tool) throws LogEigenException {
		// try-with-resources closes the socket on every path, and the same output-before-input
		// order as requestAction is kept so the stream constructors do not wait on each other.
		try (Socket socket = new Socket(host, port)) {
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());

			SocketParcel requestParcel = SocketParcel.obtain();
			requestParcel.setCmd(OperateCmd.CONNECT_TEST);
			requestParcel.putData("version", version);
			requestParcel.putData("tool", tool);
			oos.writeObject(requestParcel);

			SocketParcel responseParcel = (SocketParcel) ois.readObject();
			requestParcel.recycle();

			// Any result other than -1 passes; a result of 0 or 1, for example, returns true. The
			// reply is recycled on both branches, after its exception is logged in the failing
			// one.
			if (responseParcel.getResult() != -1) {
				responseParcel.recycle();
				return true; 
			} else {
				LogUtil.logE(TAG, responseParcel.getException());
				responseParcel.recycle();
				return false;
			}
		} catch (Exception e) {
			throw new LogEigenException(e);
		}	
	}
	
	/**
	 * Looks up one eigen by type and key text, with the accurate flag sent under "accurate". The
	 * request-and-check steps here are repeated by every remaining method except
	 * addEigenType(EigenType).
	 */
	@Override
	public LogEigen queryLogEigen(String type, String keyInfo, boolean accurate) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.QUERY_LOG_EIGEN_BY_KEY_INFO);
		socketParcel.putData("type", type);
		socketParcel.putData("keyInfo", keyInfo);
		socketParcel.putData("accurate", accurate);
		SocketParcel response;
		try {
			// recycle is called on the request exactly once on either path: in the catch before
			// wrapping the IOException, or right after a reply arrives.
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		// A null reply only comes from the server writing null, and it yields null here instead of
		// an exception, so callers must tell a null result apart from a server error, which
		// throws.
		if (response != null) {
			// -1 is the only failure code checked; the server's exception value is both logged and
			// passed to the thrown LogEigenException.
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryLogEigen error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			// Results always come back under "queryResult" and are cast without a check, so a
			// mismatched server type surfaces as ClassCastException rather than LogEigenException.
			return (LogEigen) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * logEigen must be non-null, since its id is read before any connection is made, and only that
	 * id is sent under "eigenId". The element type of the returned raw List is whatever the server
	 * put in it.
	 */
	@Override
	public List queryEserviceListByLogEigen(LogEigen logEigen) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.QUERY_ESERVICE_LIST_BY_EIGEN);
		socketParcel.putData("eigenId", logEigen.getId());
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryEserviceListByLogEigen error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return (List) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * Sends the same id-only request as the method above but expects a single EserviceLog in the
	 * reply.
	 */
	@Override
	public EserviceLog queryCreateEserviceByLogEigen(LogEigen logEigen) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.QUERY_CREATE_ESERVICE_BY_EIGEN);
		socketParcel.putData("eigenId", logEigen.getId());
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryCreateEserviceByLogEigen error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return (EserviceLog) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * Sends a command with no data at all, so the reply alone decides the list content.
	 */
	@Override
	public List queryEigenTypeList() throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.QUERY_LOG_EIGEN_TYPE_ALL);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryEigenTypeList error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return (List) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * Fetches one type by name; null is returned only for a null reply, and what a missing name
	 * yields depends on what the server puts under "queryResult".
	 */
	@Override
	public EigenType queryEigenType(String name) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.QUERY_LOG_EIGEN_TYPE);
		socketParcel.putData("name", name);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryEigenType error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return (EigenType) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * Write methods return true for any reply whose result is not -1 and false only when the reply
	 * itself is null; a server-reported failure always throws instead of returning false.
	 */
	@Override
	public boolean addEserviceInfo(EserviceInfo eserviceInfo) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.ADD_ESERVICE_INFO);
		socketParcel.putData("eserviceInfo", eserviceInfo);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "addEserviceInfo error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * After a successful reply the server's id is written back into the caller's logEigen, so the
	 * same object can then be passed to id-based calls such as queryEserviceListByLogEigen.
	 */
	@Override
	public boolean addLogEigen(LogEigen logEigen, boolean accurate) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.ADD_LOG_EIGEN);
		socketParcel.putData("logEigen", logEigen);
		socketParcel.putData("accurate", accurate);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "addLogEigen error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			// The new id is read from the reply under "eigenId", the same key requests use for
			// ids, and the cast to Long is applied before setId.
			logEigen.setId((Long) response.getData("eigenId", Long.class));
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the whole log under "eserviceLog" and, like the other write methods, reads nothing
	 * from the reply payload.
	 */
	@Override
	public boolean addEserviceLog(EserviceLog eserviceLog) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.ADD_ESERVICE_LOG);
		socketParcel.putData("eserviceLog", eserviceLog);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "addEserviceLog error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the eservice info, the eigen and the accurate flag in one command; unlike addLogEigen,
	 * no id is copied back into logEigen afterwards.
	 */
	@Override
	public boolean addEserviceLogEigen(EserviceInfo eserviceInfo, LogEigen logEigen, boolean accurate) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.ADD_ESERVICE_LOG_EIGEN);
		socketParcel.putData("eserviceInfo", eserviceInfo);
		socketParcel.putData("logEigen", logEigen);
		socketParcel.putData("accurate", accurate);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "addEserviceLogEigen error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * name and rank are sent as given, with no range or null check on this side.
	 */
	@Override
	public boolean addEigenType(String name, int rank) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.ADD_LOG_EIGEN_TYPE);
		socketParcel.putData("name", name);
		socketParcel.putData("rank", rank);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "addEigenType error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Delegates by unpacking name and rank, so no other field of eigenType is sent; a null
	 * eigenType throws NullPointerException before any connection.
	 */
	@Override
	public boolean addEigenType(EigenType eigenType) throws LogEigenException { 
		return addEigenType(eigenType.getName(), eigenType.getRank());
	}

	/**
	 * Returns true whenever the reply result is not -1; nothing from the reply payload is read.
	 */
	@Override
	public boolean addLogPatch(LogPatch logPatch) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.ADD_LOG_PATCH);
		socketParcel.putData("logPatch", logPatch);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "addLogPatch error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the whole eigen under "logEigen", the key addLogEigen also uses, so only the command
	 * distinguishes update from add; no id is read back.
	 */
	@Override
	public boolean updateLogEigen(LogEigen logEigen) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.UPDATE_LOG_EIGEN);
		socketParcel.putData("logEigen", logEigen);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "updateLogEigen error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Uses the same "eserviceInfo" key as addEserviceInfo, so again only the command tells the
	 * server to update rather than add.
	 */
	@Override
	public boolean updateEserviceInfo(EserviceInfo eserviceInfo) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.UPDATE_ESERVICE_INFO);
		socketParcel.putData("eserviceInfo", eserviceInfo);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "updateEserviceInfo error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The id goes under "eigenId"; a null Long is sent as is rather than rejected here.
	 */
	@Override
	public LogEigen queryLogEigen(Long id) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.QUERY_LOG_EIGEN_BY_ID);
		socketParcel.putData("eigenId", id);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryLogEigen(id) error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return (LogEigen) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * Sends a type object and a raw key list under SEARCH_LOG_EIGEN without checking either, and
	 * returns the server's raw list of matches.
	 */
	@Override
	public List queryLogEigen(EigenType eigenType, List keyList) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.SEARCH_LOG_EIGEN);
		socketParcel.putData("eigenType", eigenType);
		socketParcel.putData("keyList", keyList);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryLogEigen(type, keylist) error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return (List) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * Lists eigens linked to one eservice, sending the id under "eserviceId".
	 */
	@Override
	public List queryLogEigen(String eServiceId) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.QUERY_LOG_EIGEN_BY_ESERVICE);
		socketParcel.putData("eserviceId", eServiceId);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryLogEigen(eserviceId) error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return (List) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * Sends both ids and the hit flag in a single command, so one call records one
	 * eservice-and-eigen pairing.
	 */
	@Override
	public boolean setEserviceLogHitEigen(String eserviceId, Long eigenId, boolean hit) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.SET_ESERVICE_LOG_HIT);
		socketParcel.putData("eserviceId", eserviceId);
		socketParcel.putData("eigenId", eigenId);
		socketParcel.putData("hit", hit);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "setEserviceLogHitEigen error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the eservice id under "eserviceId" like the overload above, but with a different
	 * command, and returns the raw list the server puts under "queryResult".
	 */
	@Override
	public List queryEserviceLogByEeserviceInfo(String eserviceId) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.QUERY_ESERVICE_LOG_BY_ESERVICE);
		socketParcel.putData("eserviceId", eserviceId);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "queryLogEigen(eserviceId) error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return (List) response.getData("queryResult");
		} else {
			return null;
		}
	}

	/**
	 * The primitive logEigenId is sent under "eigenId", the key other methods use for Long ids, so
	 * the server reads ids from one place.
	 */
	@Override
	public boolean delEserviceLog(String eserviceId, long logEigenId) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.DEL_ESERVICE_LOG);
		socketParcel.putData("eserviceId", eserviceId);
		socketParcel.putData("eigenId", logEigenId);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "delEserviceLog error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends only the eservice id; true means the server replied without a -1 result.
	 */
	@Override
	public boolean delEserviceInfo(String eserviceId) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.DEL_ESERVICE_INFO);
		socketParcel.putData("eserviceId", eserviceId);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "delEserviceInfo error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sends the type and tool strings alongside the id in one command; like the other deletes,
	 * false means only that the reply was null.
	 */
	@Override
	public boolean delLogEigen(long eigenId, String type, String tool) throws LogEigenException {
		SocketParcel socketParcel = SocketParcel.obtain();
		socketParcel.setCmd(OperateCmd.DEL_LOG_EIGEN);
		socketParcel.putData("eigenId", eigenId);
		socketParcel.putData("type", type);
		socketParcel.putData("tool", tool);
		SocketParcel response;
		try {
			response = requestAction(socketParcel);
		} catch (IOException e) {
			socketParcel.recycle();
			throw new LogEigenException(e);
		}
		socketParcel.recycle();
		if (response != null) {
			if (response.getResult() == -1) {
				LogUtil.logE(TAG, "delLogEigen error:" + response.getException());
				throw new LogEigenException(response.getException());
			}
			return true;
		} else {
			return false;
		}
	}
}
