/*
 * Runs one HTTP server per JVM on a free loopback port; the first call to shared() creates it and
 * only then sets the yulewa.host and yulewa.upload system properties to its URL. handle() merges
 * the query string with a JSON, multipart or URL-encoded body into one string map, where body
 * values replace query values that share a key. POST paths under /api/ go to Social and then to
 * Trade while the state lock is held, and the result is wrapped in {respCode, respMsg, data}. Any
 * other POST is stored as an upload, but only after its token, file and crc32 checks pass. GET
 * requests serve uploaded bytes, QR PNGs made on demand, classpath images under /img/, and Trade's
 * detail HTML under /detail/. Requests run on daemon pool threads, so accessors such as smsCode
 * and orders read State under the same lock.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;

/**
 * Stand-in for the app's backend service (POST /api/..., envelope {respCode, respMsg, data}) and
 * for the image storage service the app uploads to (form upload on any other POST path), on the
 * JDK's HTTP server. Serves placeholder and uploaded images under /img/.
 */
public class StubServer implements HttpHandler {
    private static StubServer shared;
    private final State state;
    private final Social social;
    private final Trade trade;

    private StubServer() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        state = new State("http://127.0.0.1:" + http.getAddress().getPort());
        social = new Social(state);
        trade = new Trade(state);
        http.createContext("/", this);
        http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "stubserver");
                t.setDaemon(true);
                return t;
            }
        }));
        http.start();
    }

    /** The one server of this JVM; sets yulewa.host and yulewa.upload to its URL. */
    public static synchronized StubServer shared() {
        if (shared == null) {
            try {
                shared = new StubServer();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("yulewa.host", shared.url());
            System.setProperty("yulewa.upload", shared.url());
        }
        return shared;
    }

    public static void main(String[] args) {
        System.out.println(shared().url());
    }

    public String url() {
        return state.base;
    }

    /** The last SMS code issued for this phone, as the user would read it from the message. */
    public String smsCode(String phone) {
        synchronized (state) {
            return state.lastCode.get(phone);
        }
    }

    /** A copy of the account record with this phone (password as stored), or null. */
    public JSONObject user(String phone) {
        synchronized (state) {
            JSONObject u = state.byPhone(phone);
            return u == null ? null : u.clone();
        }
    }

    /** Copies of the user's orders: cart and act orders, then performer bookings. */
    public List<JSONObject> orders(String phone) {
        synchronized (state) {
            List<JSONObject> out = new ArrayList<>();
            for (Map<Integer, JSONObject> m : Arrays.asList(state.orders, state.showOrders))
                for (JSONObject o : m.values())
                    if (o.get("owner").equals(state.byPhone(phone).get("userId")))
                        out.add(o.clone());
            return out;
        }
    }

    /** Copies of the acts (sponsor, co and apply hold userIds). */
    public List<JSONObject> acts() {
        synchronized (state) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : state.acts.values())
                out.add((JSONObject) JSON.parse(a.toJSONString()));
            return out;
        }
    }

    /** Copies of the feedback kept so far (userId, null for a guest, and content). */
    public List<JSONObject> feedback() {
        synchronized (state) {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject f : state.feedback)
                out.add(f.clone());
            return out;
        }
    }

    /** The userId now holding this stored wine. */
    public int wineOwner(int wineId) {
        synchronized (state) {
            return state.wines.get(wineId).getIntValue("owner");
        }
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("GET".equals(ex.getRequestMethod())) {
                get(ex, path);
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] body = State.read(ex.getRequestBody());
            if (type != null && type.toLowerCase().startsWith("application/json")) {
                JSONObject o = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
                if (o != null)
                    for (Map.Entry<String, Object> e : o.entrySet())
                        if (e.getValue() != null)
                            p.put(e.getKey(), String.valueOf(e.getValue()));
            } else if (type != null && type.toLowerCase().startsWith("multipart/form-data"))
                multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
            else
                form(new String(body, StandardCharsets.UTF_8), p);
            if (path.startsWith("/api/"))
                api(ex, path, p);
            else
                upload(ex, p, files);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, Map<String, String> p) throws IOException {
        JSONObject env = new JSONObject();
        int http = 200;
        try {
            Object data;
            synchronized (state) {
                State.Req r = new State.Req(p);
                data = social.call(path, r);
                if (data == State.NO_PATH)
                    data = trade.call(path, r);
            }
            if (data == State.NO_PATH)
                throw new State.Fail(1, "接口不存在");
            env.put("respCode", 0);
            env.put("respMsg", "操作成功");
            env.put("data", data);
        } catch (State.Fail f) {
            env.put("respCode", f.code);
            env.put("respMsg", f.getMessage());
            if ("接口不存在".equals(f.getMessage()))
                http = 404;
        }
        send(ex, http, "application/json;charset=UTF-8",
                JSON.toJSONString(env, SerializerFeature.DisableCircularReferenceDetect).getBytes(StandardCharsets.UTF_8));
    }

    /** /img/NAME: an uploaded key, a QR of CODE for qr-CODE.png, else a placeholder (NAME, or KIND.png for KIND-anything). */
    private void get(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/img/")) {
            String name = path.substring(5);
            byte[] b;
            synchronized (state) {
                b = state.uploads.get(name);
            }
            if (b == null && name.startsWith("qr-") && name.endsWith(".png"))
                b = qr(name.substring(3, name.length() - 4));
            if (b == null)
                b = resource(name);
            if (b == null && name.contains("-"))
                b = resource(name.substring(0, name.indexOf('-')) + ".png");
            if (b != null) {
                send(ex, 200, b.length > 0 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
                return;
            }
        } else if (path.startsWith("/detail/")) {
            String html;
            synchronized (state) {
                html = trade.detailPage(Integer.parseInt(path.substring(8)));
            }
            if (html != null) {
                send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] qr(String code) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240), "png", png);
        } catch (WriterException e) {
            throw new IOException(e);
        }
        return png.toByteArray();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("img/" + name);
        return in == null ? null : State.read(in);
    }

    /** The storage service's form upload: fields token, key, file (and crc32); answers {key, hash}. */
    private void upload(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws Exception {
        byte[] file = files.get("file");
        JSONObject out = new JSONObject();
        int code = 200;
        CRC32 crc = new CRC32();
        if (file != null)
            crc.update(file);
        if (!validToken(p.get("token"))) {
            code = 401;
            out.put("error", "bad token");
        } else if (file == null) {
            code = 400;
            out.put("error", "file not specified");
        } else if (p.containsKey("crc32") && !p.get("crc32").equals(String.valueOf(crc.getValue()))) {
            code = 406;
            out.put("error", "crc32 not match");
        } else {
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(file), etag = new byte[21];
            etag[0] = 0x16;
            System.arraycopy(sha1, 0, etag, 1, 20);
            String hash = Base64.getUrlEncoder().encodeToString(etag), key = p.containsKey("key") ? p.get("key") : hash;
            synchronized (state) {
                byte[] old = state.uploads.get(key);
                if (old != null && !Arrays.equals(old, file)) {
                    code = 614;
                    out.put("error", "file exists");
                } else {
                    state.uploads.put(key, file);
                    out.put("key", key);
                    out.put("hash", hash);
                }
            }
        }
        ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString().replace("-", ""));
        send(ex, code, "application/json", out.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private boolean validToken(String token) {
        String[] t = token == null ? new String[0] : token.split(":");
        if (t.length != 3 || !t[0].equals(State.ACCESS_KEY) || !t[1].equals(state.sign(t[2])))
            return false;
        JSONObject policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
        return policy.getLongValue("deadline") > State.now() / 1000;
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s != null && !s.isEmpty())
            for (String kv : s.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0)
                    p.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
            }
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> p, Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(b, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2, next = indexOf(b, delim, start);
            int head = indexOf(b, crlf2, start);
            if (next < 0 || head < 0 || head > next)
                break;
            String headers = new String(b, start, head - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(b, head + 4, next - 2);
            String name = headers.replaceAll("(?s).*[; ]name=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename="))
                files.put(name, data);
            else
                p.put(name, new String(data, StandardCharsets.UTF_8));
            pos = next;
        }
    }

    private static int indexOf(byte[] b, byte[] x, int from) {
        outer:
        for (int i = from; i <= b.length - x.length; i++) {
            for (int j = 0; j < x.length; j++)
                if (b[i + j] != x[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }
}
