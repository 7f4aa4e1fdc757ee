/*
 * Stand-in for the modem owner lookup page (find_owner_moly.php), an outside host the tool can
 * not reach. It answers the POST of ModemExceptionParser.findOwner, "version=<branch>&filename=X",
 * from an owner table file: one line a file, tab separated, "file  full path  owner  department",
 * '#' for comments. A known file gets "Full file path is:...<BR>The owner is:...<BR>The owner's
 * depart is:...<BR>"; an unknown one gets a page without those markers.
 *
 * Run: java stubs/modem-owner/OwnerServer.java <port> <owner table>
 * and start the tool with -Dqaat.modem.owner.url=http://127.0.0.1:<port>/find_owner_moly.php
 */
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class OwnerServer {
    public static void main(String[] args) throws Exception {
        Map<String, String[]> owners = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(args[1]), StandardCharsets.UTF_8)) {
            String[] cols = line.split("\t");
            if (!line.startsWith("#") && cols.length == 4) {
                owners.put(cols[0], cols);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/find_owner_moly.php", exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            String[] owner = owners.get(form.get("filename"));
            String page = owner == null
                    ? "<html><body>No owner of " + form.get("filename") + " in " + form.get("version") + "</body></html>\n"
                    : "<html><body>Full file path is:" + owner[1] + "<BR>The owner is:" + owner[2]
                            + "<BR>The owner's depart is:" + owner[3] + "<BR></body></html>\n";
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("owner server on port " + args[0]);
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
