// Stand-in for the app's servers, which cannot be had: the report server (op.reports.example)
// and the update server (updates.example). The JVM's HTTP proxy setting (http.proxyHost and
// http.proxyPort, set in the pom) points those hosts at this machine, where this server answers
// for both on the proxy port.
package hosts;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Hosts {
    public final ReportServer reports = new ReportServer();
    public final UpdateServer updates = new UpdateServer();
    private final HttpServer server;

    public Hosts() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
        server.createContext("/report/result", reports);
        server.createContext("/Request2/", updates);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    static String body(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** The fields of a form post. */
    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
