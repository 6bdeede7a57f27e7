// Stand-in for the app's API server (www.drinkapp.example and the other host names in the code),
// which can't be had here, together with the two payment ends the app talks to: the app server's
// Alipay order signing and WeChat Pay's unified order (api.mch.weixin.qq.com). State is kept in
// memory and every answer is computed from what the app sent before (Backend).
//
// JDK com.sun.net.httpserver: HttpServer on 127.0.0.1:80 and HttpsServer on 127.0.0.1:443, the same
// handler on both (ports can be moved with -Dstubserver.httpPort / -Dstubserver.httpsPort). The JVM
// under test finds it through -Djdk.net.hosts.file=stubs/hosts and trusts its certificate through
// -Djavax.net.ssl.trustStore=stubs/server.p12 -Djavax.net.ssl.trustStorePassword=stubpass. The key
// was made once with:
//   keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 36500 -storetype PKCS12 \
//     -keystore stubs/server.p12 -storepass stubpass -keypass stubpass -dname "CN=www.drinkapp.example" \
//     -ext "SAN=dns:api.mch.weixin.qq.com,dns:dianzan.placeholder-app.example,\
//     dns:fenxiang.placeholder-app.example,dns:soucang.placeholder-app.example,dns:www.app-backend.example,\
//     dns:www.app-server.example,dns:www.app.example,dns:www.drinkapp.example,dns:www.drinkservice.example,\
//     dns:www.pay.example,dns:www.placeholder-app.example,dns:www.sample-host.example,\
//     dns:www.service-host.example,dns:localhost,ip:127.0.0.1"
//   (the SAN list, written without the line breaks, is every host of stubs/hosts)
//
// Routes (any of the host names):
//   POST /api          form or multipart: action, data (JSON text), is_json_string, token (uploads,
//                      photo deletion), file (999) -> {"action","success","data","msg"}, msg URL-encoded;
//                      1003 sets the session cookie PHPSESSID, later calls carry it or the token
//   GET  /api/Daihe?did=&distance=   the drinker's page, with the like/collect/share links on
//                      https://{dianzan,soucang,fenxiang}.placeholder-app.example/?did= (served too)
//   GET  /api/qr[?text=]             the share QR code as PNG (text: http://www.app.example/)
//   GET  /uploads/<name>             files stored by 999
//   GET  /alipay/alipayapi.php?tradeNo&subject&amount&bodys -> {"sign": ...}
//   POST /pay/unifiedorder           WeChat unified order XML -> XML with return_code and prepay_id
//
// Back office and test hooks (static; each starts the server first if needed):
//   start()                          starts it once per JVM; idempotent and safe from any class loader
//   reset()                          empties all state: users, sessions, codes, files, orders, ...
//   lastCode(phone)                  the last check code 1001 made for that phone, or null
//   review(phone, approve, reason)   decides the pending 1005 application: approval makes the user a
//                                    free_worker drinker, taking orders (is_workon 1); a send-back
//                                    keeps the reason for 1049. false when nothing was pending
//   createUser(phone, password)      an account as 1002 makes it, returns its uid
//   call(phone, action, dataJson)    one API action as that user, signed in (null phone: anonymous);
//                                    returns the reply as on the wire (msg URL-encoded)
//   setMoney(phone, money[, freeze]) wallet balance and locked balance (1017)
//   setOrderStatus(orderNumber, s)   wait_pay -> in_process -> wait_discus -> done (1014, 1051 counts)
//   orders(), user(phone), cooperations(), payments()   JSON views of what is stored
// The running server and all its state belong to the first class loader that started it. Robolectric
// loads test classes (and this one) in its own loaders, so the hooks reach that instance through a
// bean in the JVM-wide platform MBean server, passing only java.lang types.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.JMException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.StandardMBean;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final String PASSWORD = "stubpass";
    private static final String SESSION = "PHPSESSID";
    private static final String APP_LINK = "http://www.app.example/";

    private StubServer() {
    }

    /** The JVM-wide handle on the running instance (see the note at the top). */
    public interface ControlMBean {
        Object op(String name, String[] args);
    }

    private static ObjectName name() {
        try {
            return new ObjectName("stubserver:type=Control");
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void start() {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        synchronized (mbs) {
            if (mbs.isRegistered(name())) {
                return;
            }
            Backend backend = new Backend();
            backend.verbose = Boolean.getBoolean("stubserver.verbose");
            HttpServer http = null;
            try {
                InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
                http = HttpServer.create(new InetSocketAddress(local, Integer.getInteger("stubserver.httpPort", 80)), 0);
                HttpsServer https = HttpsServer.create(
                        new InetSocketAddress(local, Integer.getInteger("stubserver.httpsPort", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                for (HttpServer server : new HttpServer[]{http, https}) {
                    server.createContext("/", ex -> handle(ex, backend));
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stubserver");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
                mbs.registerMBean(new StandardMBean((ControlMBean) (op, args) -> control(backend, op, args),
                        ControlMBean.class), name());
            } catch (BindException e) {
                if (http != null) {
                    http.stop(0);
                }
                throw new IllegalStateException("the stand-in's ports are held by another process (run tests in a private network namespace: unshare -n bash -c 'ip link set lo up && mvn -o ...')", e);
            } catch (Exception e) {
                throw new IllegalStateException("the stand-in did not start", e);
            }
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stubserver.keystore");
        String trust = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            path = trust != null && trust.endsWith("server.p12") ? trust : "stubs/server.p12";
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD.toCharArray());
        // The first provider's TLS: inside Robolectric that is Conscrypt, which it installs on top;
        // the JDK's own TLS classes fail to initialise once Conscrypt is there.
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** The back office, run in the instance's own class loader. */
    private static Object control(Backend b, String op, String[] a) {
        switch (op) {
            case "reset":
                b.reset();
                return null;
            case "lastCode":
                return b.lastCode(a[0]);
            case "review":
                return b.review(a[0], Boolean.parseBoolean(a[1]), a[2]);
            case "createUser":
                return b.createUser(a[0], a[1]);
            case "call":
                return b.call(a[0], a[1], a[2]);
            case "setMoney":
                b.setMoney(a[0], Double.parseDouble(a[1]), a[2] == null ? null : Double.valueOf(a[2]));
                return null;
            case "setOrderStatus":
                b.setOrderStatus(a[0], a[1]);
                return null;
            case "orders":
                return b.orders();
            case "user":
                return b.userJson(a[0]);
            case "cooperations":
                return b.cooperations();
            case "payments":
                return b.payments();
            default:
                throw new IllegalArgumentException("no back-office call " + op);
        }
    }

    private static Object op(String op, Object... args) {
        start();
        String[] a = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            a[i] = args[i] == null ? null : String.valueOf(args[i]);
        }
        try {
            return ManagementFactory.getPlatformMBeanServer().invoke(name(), "op", new Object[]{op, a},
                    new String[]{String.class.getName(), String[].class.getName()});
        } catch (RuntimeMBeanException e) {
            throw e.getTargetException();
        } catch (MBeanException e) {
            throw new IllegalStateException(e.getTargetException());
        } catch (JMException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void reset() {
        op("reset");
    }

    public static String lastCode(String phone) {
        return (String) op("lastCode", phone);
    }

    public static boolean review(String phone, boolean approve, String reason) {
        return (Boolean) op("review", phone, approve, reason);
    }

    public static int createUser(String phone, String password) {
        return (Integer) op("createUser", phone, password);
    }

    public static String call(String phone, String action, String dataJson) {
        return (String) op("call", phone, action, dataJson);
    }

    public static void setMoney(String phone, double money) {
        op("setMoney", phone, money, null);
    }

    public static void setMoney(String phone, double money, double freeze) {
        op("setMoney", phone, money, freeze);
    }

    public static void setOrderStatus(String orderNumber, String status) {
        op("setOrderStatus", orderNumber, status);
    }

    public static String orders() {
        return (String) op("orders");
    }

    public static String user(String phone) {
        return (String) op("user", phone);
    }

    public static String cooperations() {
        return (String) op("cooperations");
    }

    public static String payments() {
        return (String) op("payments");
    }

    /** Runs the stand-in by hand: java -cp <classes> stubserver.StubServer (needs root for 80/443). */
    public static void main(String[] args) throws InterruptedException {
        if (System.getProperty("stubserver.verbose") == null) {
            System.setProperty("stubserver.verbose", "true");
        }
        start();
        System.out.println("stand-in listening on 127.0.0.1:" + Integer.getInteger("stubserver.httpPort", 80)
                + " (http) and :" + Integer.getInteger("stubserver.httpsPort", 443) + " (https)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex, Backend backend) throws IOException {
        try {
            route(ex, backend);
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex, Backend backend) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "")
                .toLowerCase();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        boolean post = ex.getRequestMethod().equalsIgnoreCase("POST");
        byte[] body = ex.getRequestBody().readAllBytes();
        String html = "text/html; charset=utf-8";
        if (host.matches("(dianzan|soucang|fenxiang)\\.placeholder-app\\.example")) {
            page(ex, backend.linkPage(host.substring(0, host.indexOf('.')), q.get("did")));
        } else if (path.equals("/api") && post) {
            api(ex, backend, q, body);
        } else if (path.equals("/api/Daihe")) {
            page(ex, backend.daihePage(q.get("did"), q.get("distance")));
        } else if (path.equals("/api/qr")) {
            String text = q.getOrDefault("text", APP_LINK);
            if (text.getBytes(StandardCharsets.UTF_8).length > 53) {
                send(ex, 400, html, "text too long".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "image/png", Qr.png(Qr.encode(text), 4));
            }
        } else if (path.startsWith("/uploads/")) {
            Backend.Upload f = backend.file(path);
            if (f == null) {
                page(ex, null);
            } else {
                String type = f.type != null && f.type.startsWith("image/") ? f.type
                        : path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg";
                send(ex, 200, type, f.bytes);
            }
        } else if (path.equals("/alipay/alipayapi.php")) {
            String reply = Billing.aliSign(q, backend);
            send(ex, reply == null ? 400 : 200, "application/json; charset=utf-8",
                    (reply == null ? "{\"msg\":\"tradeNo, subject, amount and bodys are needed\"}" : reply)
                            .getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/pay/unifiedorder") && post) {
            send(ex, 200, "text/xml; charset=utf-8",
                    Billing.unifiedOrder(new String(body, StandardCharsets.UTF_8), backend).getBytes(StandardCharsets.UTF_8));
        } else {
            page(ex, null);
        }
    }

    private static void page(HttpExchange ex, String html) throws IOException {
        byte[] body = (html != null ? html : "<html><body><h1>404</h1></body></html>").getBytes(StandardCharsets.UTF_8);
        send(ex, html != null ? 200 : 404, "text/html; charset=utf-8", body);
    }

    private static void api(HttpExchange ex, Backend backend, Map<String, String> q, byte[] body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>(q);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Backend.Upload file = null;
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            file = multipart(body, type, form);
        } else {
            form.putAll(form(new String(body, StandardCharsets.UTF_8)));
        }
        String action = form.getOrDefault("action", "");
        Backend.Reply reply;
        Object data = null;
        try {
            String text = form.get("data");
            data = text == null || text.trim().isEmpty() ? new LinkedHashMap<String, Object>() : Json.parse(text);
        } catch (IllegalArgumentException e) {
            // reported below
        }
        if (data instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> d = (Map<String, Object>) data;
            reply = backend.api(action, d, cookie(ex), form.get("token"), file);
        } else {
            reply = new Backend.Reply(0, "", "参数格式错误");
        }
        if (reply.cookie != null) {
            ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + reply.cookie + "; Path=/; HttpOnly");
        }
        send(ex, 200, "application/json; charset=utf-8", Backend.wire(action, reply).getBytes(StandardCharsets.UTF_8));
    }

    private static String cookie(HttpExchange ex) {
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", java.util.Collections.emptyList())) {
            for (String c : header.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static String header(String headers, String regex) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    /** Puts the text fields of a multipart body into form and returns the part named "file". */
    private static Backend.Upload multipart(byte[] body, String contentType, Map<String, String> form) {
        String boundary = header(contentType, "boundary=\"?([^\";]+)");
        if (boundary == null) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        String delim = "--" + boundary;
        Backend.Upload file = null;
        int pos = text.indexOf(delim);
        while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
            int start = text.indexOf("\r\n", pos) + 2;
            int end = text.indexOf("\r\n" + delim, start);
            int headerEnd = text.indexOf("\r\n\r\n", start - 2);
            if (start < 2 || end < 0 || headerEnd < 0 || headerEnd > end) {
                break;
            }
            String headers = text.substring(start - 2, headerEnd) + "\r\n";
            String name = header(headers, "[; ]name=\"([^\"]*)\"");
            String filename = header(headers, "filename=\"([^\"]*)\"");
            byte[] content = Arrays.copyOfRange(body, headerEnd + 4, end);
            if (filename != null && "file".equals(name)) {
                file = new Backend.Upload(filename, header(headers, "content-type:\\s*([^\\r\\n;]+)"), content);
            } else if (name != null && filename == null) {
                form.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = end + 2;
        }
        return file;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
