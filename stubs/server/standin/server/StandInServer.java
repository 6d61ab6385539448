// Stands in for the app server and the wallet server (plain JDK HTTP on 127.0.0.1, in-memory state).
package standin.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Db db;

    private StandInServer(HttpServer http, Db db) {
        this.http = http;
        this.db = db;
    }

    public static StandInServer start(int port, File seed) {
        try {
            Db db = new Db();
            if (seed != null) db.load(JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)));
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            final StandInServer s = new StandInServer(http, db);
            http.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange ex) throws IOException {
                    s.serve(ex);
                }
            });
            http.setExecutor(s.pool);
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs/server/seed.json"));
        System.out.println("stand-in server: " + s.appDomain() + " " + s.walletDomain());
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String appDomain() {
        return "http://127.0.0.1:" + getPort() + "/app";
    }

    public String walletDomain() {
        return "http://127.0.0.1:" + getPort() + "/wallet";
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    /** 最近一次发给该手机号的短信验证码（短信网关的替身） */
    public String lastSmsCode(String phone) {
        synchronized (db) {
            Db.Sms s = db.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /** 把服务器时钟往前拨（过期规则用） */
    public void advanceClock(long millis) {
        synchronized (db) {
            db.offset += millis;
            db.sweep();
        }
    }

    /** 用户余额（元） */
    public double balanceOf(String userId) {
        synchronized (db) {
            Db.User u = db.users.get(userId);
            return u == null ? 0 : u.balance / 100.0;
        }
    }

    /** 手机号对应的用户 id */
    public String userIdOf(String phone) {
        synchronized (db) {
            Db.User u = db.byPhone(phone);
            return u == null ? null : u.id;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        JSONObject p = new JSONObject();
        params(p, ex.getRequestURI().getRawQuery());
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        String body = new String(bo.toByteArray(), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) p.putAll(JSON.parseObject(body));
        else params(p, body);
        boolean wallet = path.startsWith("/wallet/");
        String name = path.substring(path.indexOf('/', 1) + 1);
        Req r = new Req(db, p, ex.getRequestHeaders().getFirst("token"));
        Object out;
        synchronized (db) {
            db.sweep();
            try {
                Object res = !wallet && path.startsWith("/app/") ? Api.app(name, r) : wallet ? Api.wallet(name, r) : Api.NONE;
                if (res == Api.NONE) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                out = res instanceof Raw ? res : ok(wallet, res);
            } catch (Fail f) {
                JSONObject o = new JSONObject(true);
                o.put("code", f.code);
                o.put("message", f.getMessage());
                out = o;
            }
        }
        String text = JSON.toJSONString(out);
        System.out.println("[" + (wallet ? "wallet" : "app") + "] " + name + " " + p + " -> " + text);
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        ex.sendResponseHeaders(200, b.length);
        OutputStream os = ex.getResponseBody();
        os.write(b);
        os.close();
    }

    static JSONObject ok(boolean wallet, Object res) {
        JSONObject o = new JSONObject(true);
        o.put("code", wallet ? 0 : 200);
        o.put("message", "success");
        o.put(wallet ? "data" : "result", res);
        return o;
    }

    private static void params(JSONObject p, String q) throws IOException {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    /** 整个应答由接口自己给出 */
    static class Raw extends JSONObject {
        Raw(int code, String message) {
            super(true);
            put("code", code);
            put("message", message);
        }
    }

    /** 失败应答：非成功 code 和中文提示 */
    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        final Db db;
        final JSONObject p;
        final String token;

        Req(Db db, JSONObject p, String token) {
            this.db = db;
            this.p = p;
            this.token = token;
        }

        String s(String k) {
            String v = p.getString(k);
            return v == null ? "" : v.trim();
        }

        Db.User me() {
            Db.User u = token == null ? null : db.users.get(db.tokens.get(token));
            if (u == null) throw new Fail(401, "请先登录");
            return u;
        }
    }
}
