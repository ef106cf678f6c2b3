// Stand-in for the report server (op.reports.example), which cannot be had: it accepts the app's
// form posts, decodes the records of each batch (key and extra are Base64) and keeps them.
package hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ReportServer implements HttpHandler {
    private static final Pattern RECORD = Pattern.compile(
            "\\{\"db\":\"(.*?)\",\"tab\":\"(.*?)\",\"rec\":\"(.*?)\",\"ext\":\"(.*?)\",\"count\":\"(\\d+)\"\\}");

    /** One record as the app counted it. */
    public static final class Record {
        public final String db, table, key, extra;
        public final long count;

        Record(String db, String table, String key, String extra, long count) {
            this.db = db;
            this.table = table;
            this.key = key;
            this.extra = extra;
            this.count = count;
        }

        @Override
        public String toString() {
            return db + "/" + table + " key=" + key + " extra=" + extra + " count=" + count;
        }
    }

    public final List<Map<String, String>> posts = new CopyOnWriteArrayList<>();
    public final List<Record> records = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> form = Hosts.form(Hosts.body(exchange.getRequestBody()));
        Matcher matcher = RECORD.matcher(form.getOrDefault("value", ""));
        while (matcher.find()) {
            records.add(new Record(matcher.group(1), matcher.group(2), decode(matcher.group(3)),
                    decode(matcher.group(4)), Long.parseLong(matcher.group(5))));
        }
        posts.add(form);
        byte[] reply = "ok".getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static String decode(String base64) {
        return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
