// Stand-in for the app's backend server: the JSON API under /api/<Endpoint>, a payment-gateway page
// under /gateway/pay and, for every image address under /img/, the placeholder stubs/placeholder.png, on
// 127.0.0.1, working on data loaded fresh from stubs/backend-data.json at each start.
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * HTTP front: parses the request (a JSON body {"oxdisplus":{..}} or {"teldebex":{..}}, or GET query
 * parameters), hands the fields to {@link Api} and wraps its reply in the matching envelope.
 */
public class Backend {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private final HttpServer server;
    private final Api api;

    private Backend(HttpServer server, Api api) {
        this.server = server;
        this.api = api;
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with a fresh copy of the seed data. */
    public static Backend start(int port) {
        try {
            Api api = new Api(new JSONObject(new String(Files.readAllBytes(dataFile().toPath()), UTF8)));
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            final Backend b = new Backend(s, api);
            s.createContext("/", b::handle);
            s.start();
            return b;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Backend could not start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The rows of one table of the data, as the endpoints have left them. */
    public JSONArray table(String name) {
        return api.table(name);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Backend on http://127.0.0.1:" + b.port() + "/api/");
        Thread.currentThread().join();
    }

    /** The data file: system property backend.data, else stubs/backend-data.json in or above the working directory. */
    private static File dataFile() throws IOException {
        String prop = System.getProperty("backend.data");
        if (prop != null) return new File(prop);
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/backend-data.json");
            if (f.isFile()) return f;
        }
        throw new IOException("stubs/backend-data.json not found from " + new File("").getAbsolutePath());
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json; charset=utf-8";
        String out;
        byte[] image = null;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String body = new String(readAll(ex.getRequestBody()), UTF8).trim();
            if (path.equals("/gateway/pay")) {
                if (!body.isEmpty() && !body.startsWith("{")) query.putAll(form(body));
                type = "text/html; charset=utf-8";
                out = api.gatewayPage(query);
            } else if (path.startsWith("/img/")) {
                type = "image/png";
                out = null;
                image = Files.readAllBytes(new File(dataFile().getParentFile(), "placeholder.png").toPath());
            } else if (path.startsWith("/api/") && path.length() > 5) {
                JSONObject req;
                if (body.isEmpty()) {
                    req = new JSONObject(query);
                } else {
                    JSONObject whole = new JSONObject(body);
                    if (whole.has("oxdisplus")) req = whole.getJSONObject("oxdisplus");
                    else if (whole.has("teldebex")) req = whole.getJSONObject("teldebex");
                    else req = whole;
                }
                JSONObject inner = api.call(path.substring(5), req);
                if (inner == null) {
                    code = 404;
                    inner = Api.fail("Unknown endpoint " + path);
                }
                out = new JSONObject().put(inner.has("res_code") ? "teldebex" : "oxdisplus", inner).toString();
            } else {
                code = 404;
                out = "{\"oxdisplus\":{\"resMessage\":\"0\",\"response\":\"Not found\"}}";
            }
        } catch (JSONException e) {
            code = 400;
            out = "{\"oxdisplus\":{\"resMessage\":\"0\",\"response\":\"Malformed request\"}}";
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = "{\"oxdisplus\":{\"resMessage\":\"0\",\"response\":\"Server error\"}}";
        }
        byte[] bytes = image != null ? image : out.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        return buf.toByteArray();
    }

    /** Decodes a=b&c=d (query string or form body). */
    private static Map<String, String> form(String raw) throws UnsupportedEncodingException {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }
}
