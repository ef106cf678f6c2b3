// Stand-in for the update server (updates.example), which cannot be had: it answers the posted
// request from the library files it holds, listing a component only when its version is newer
// than the client's, with the file's real size and MD5, and serves those files.
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class UpdateServer implements HttpHandler {
    private static final Pattern COMPONENT = Pattern.compile("ComponentId=(\\d+)\\s+Version=(\\S+)");

    private final Map<Integer, String> versions = new TreeMap<>();
    private final Map<Integer, File> files = new TreeMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** When set, requests get this text as their answer, as a server that answers otherwise would. */
    public volatile String reply;
    public final List<String> downloads = new CopyOnWriteArrayList<>();

    /** Holds a library file for a component slot, at a version. */
    public void hold(int slot, String version, File file) {
        versions.put(slot, version);
        files.put(slot, file);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.startsWith("/Request2/files/")) {
            String name = path.substring("/Request2/files/".length());
            downloads.add(name);
            body = Files.readAllBytes(files.get(Integer.parseInt(name)).toPath());
        } else {
            String request = Hosts.form(Hosts.body(exchange.getRequestBody())).getOrDefault("request", "");
            requests.add(request);
            body = (reply != null ? reply : answer(request)).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String request) throws IOException {
        StringBuilder components = new StringBuilder();
        int count = 0;
        Matcher matcher = COMPONENT.matcher(request);
        while (matcher.find()) {
            int slot = Integer.parseInt(matcher.group(1));
            if (files.containsKey(slot) && newer(versions.get(slot), matcher.group(2))) {
                File file = files.get(slot);
                String md5 = md5(file);
                components.append("[Component").append(count++).append("]\n")
                        .append("ComponentId=").append(slot).append('\n')
                        .append("Version=").append(versions.get(slot)).append('\n')
                        .append("OriginalSize=").append(file.length()).append('\n')
                        .append("OriginalCheck=").append(md5).append('\n')
                        .append("DownloadSize=").append(file.length()).append('\n')
                        .append("DownloadCheck=").append(md5).append('\n')
                        .append("CompressFlag=0\nEncryptionFlag=0\n")
                        .append("WebRelativePath=files/").append(slot).append('\n');
            }
        }
        return "[Setting]\nComponentCount=" + count + "\n" + components;
    }

    /** Compares dotted versions part by part, as numbers. */
    static boolean newer(String held, String client) {
        String[] a = held.split("\\."), b = client.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? Long.parseLong(a[i]) : 0, y = i < b.length ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }

    private static String md5(File file) throws IOException {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
