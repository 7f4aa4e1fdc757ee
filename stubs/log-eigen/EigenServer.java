/*
 * Stand-in for the LogEigen ("log signature") server, an outside host the tool can not reach. It
 * speaks the client's protocol (one TCP connection a call, a serialized
 * com.mediatek.logeigen.SocketParcel each way, result -1 with an exception text for an error)
 * with the project's own parcel and entity classes, and keeps everything in memory:
 *   0  connect test (version, tool)
 *   1  look up an eigen by type name and key info ("accurate": the key must match exactly,
 *      else it matches with runs of white space taken as one)
 *   2  the eService logs linked to an eigen id
 *   20 add an eService
 *   22 add an eService with a new eigen, which gets the next id
 *   23 link an eService to an existing eigen
 * Any other command answers -1.
 *
 * Run: java -cp target/qaat.jar stubs/log-eigen/EigenServer.java <port>
 * and point the tool at it with LogEigen.properties beside QAAT_CONFIG.xml:
 *   server_ip=127.0.0.1
 *   socket_port=<port>
 */
import com.mediatek.logeigen.OperateCmd;
import com.mediatek.logeigen.OperateError;
import com.mediatek.logeigen.SocketParcel;
import com.mediatek.logeigen.entity.EserviceInfo;
import com.mediatek.logeigen.entity.EserviceLog;
import com.mediatek.logeigen.entity.LogEigen;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EigenServer {
    private final List<LogEigen> eigens = new ArrayList<>();
    private final Map<String, EserviceInfo> eservices = new HashMap<>();
    private final List<EserviceLog> logs = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        EigenServer server = new EigenServer();
        try (ServerSocket listener = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
            System.out.println("eigen server on port " + args[0]);
            while (true) {
                try (Socket socket = listener.accept()) {
                    ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
                    out.flush();
                    ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
                    SocketParcel request = (SocketParcel) in.readObject();
                    out.writeObject(server.handle(request));
                    out.flush();
                } catch (Exception e) {
                    System.out.println("connection failed: " + e);
                }
            }
        }
    }

    private static String squeeze(String key) {
        return key == null ? null : key.trim().replaceAll("\\s+", " ");
    }

    private LogEigen eigen(long id) {
        for (LogEigen eigen : eigens) {
            if (eigen.getId() == id) {
                return eigen;
            }
        }
        return null;
    }

    private EserviceInfo eservice(EserviceInfo info) {
        EserviceInfo known = eservices.get(info.getEserviceId());
        if (known == null) {
            eservices.put(info.getEserviceId(), info);
            known = info;
        }
        return known;
    }

    private void link(LogEigen eigen, EserviceInfo info, boolean firstCreate) {
        for (EserviceLog log : logs) {
            if (log.getEigen().getId() == eigen.getId() && log.getEservice().getEserviceId().equals(info.getEserviceId())) {
                return;
            }
        }
        logs.add(new EserviceLog(eigen, eservice(info), firstCreate, new Timestamp(System.currentTimeMillis())));
    }

    synchronized SocketParcel handle(SocketParcel request) {
        SocketParcel reply = new SocketParcel();
        reply.setCmd(request.getCmd());
        System.out.println("cmd " + request.getCmd());
        switch (request.getCmd()) {
            case OperateCmd.CONNECT_TEST:
                break;
            case OperateCmd.QUERY_LOG_EIGEN_BY_KEY_INFO: {
                String type = (String) request.getData("type");
                String key = (String) request.getData("keyInfo");
                boolean accurate = Boolean.TRUE.equals(request.getData("accurate"));
                for (LogEigen eigen : eigens) {
                    if (eigen.getEigenType().getName().equals(type) && (accurate ? eigen.getKeyInfo().equals(key)
                            : squeeze(eigen.getKeyInfo()).equals(squeeze(key)))) {
                        reply.putData("queryResult", eigen);
                        break;
                    }
                }
                break;
            }
            case OperateCmd.QUERY_ESERVICE_LIST_BY_EIGEN: {
                long id = (Long) request.getData("eigenId");
                ArrayList<EserviceLog> result = new ArrayList<>();
                for (EserviceLog log : logs) {
                    if (log.getEigen().getId() == id) {
                        result.add(log);
                    }
                }
                reply.putData("queryResult", result);
                break;
            }
            case OperateCmd.ADD_ESERVICE_INFO:
                eservice((EserviceInfo) request.getData("eserviceInfo"));
                break;
            case OperateCmd.ADD_ESERVICE_LOG_EIGEN: {
                LogEigen eigen = (LogEigen) request.getData("logEigen");
                eigen.setId(eigens.size() + 1);
                eigen.setCreateTime(new Timestamp(System.currentTimeMillis()));
                eigens.add(eigen);
                link(eigen, (EserviceInfo) request.getData("eserviceInfo"), true);
                reply.putData("eigenId", eigen.getId());
                break;
            }
            case OperateCmd.ADD_ESERVICE_LOG: {
                EserviceLog log = (EserviceLog) request.getData("eserviceLog");
                LogEigen eigen = log.getEigen() == null ? null : eigen(log.getEigen().getId());
                if (eigen == null) {
                    reply.setResult(-1);
                    reply.setException(OperateError.NO_RECORD_FOUND_ERROR);
                } else {
                    link(eigen, log.getEservice(), log.isFirstCreate());
                }
                break;
            }
            default:
                reply.setResult(-1);
                reply.setException(OperateError.UN_SUPPORT_CMD_ERROR);
        }
        return reply;
    }
}
