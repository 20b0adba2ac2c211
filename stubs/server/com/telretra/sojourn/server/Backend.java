/*
 * Stand-in for the app's backend (the account, main and push servers of common/Define), which
 * can't be had. A small HTTP server on the JDK's com.sun.net.httpserver that keeps its data in
 * memory, seeded from stubs/server/seed.json, and answers every endpoint the app calls in the
 * envelope BaseQueryActivity reads. One server serves all three bases: their paths never collide,
 * and the "command" query parameter picks the .do handlers. It also serves the update check's
 * files under /dl/xfk/ and the pictures under /img/.
 *
 * In-process: Backend b = Backend.start(0); ... b.url(); b.stop();
 * Alone:      mvn -q test-compile exec:java -Dexec.classpathScope=test
 *                 -Dexec.mainClass=com.telretra.sojourn.server.Backend -Dexec.args=8080
 */
package com.telretra.sojourn.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class Backend {

    public static final String SEED = "stubs/server/seed.json";
    static final long DAY = 24L * 3600 * 1000;

    /** One answer of a handler other than success: resultCode 0 (error), 2 (warning) or 3 (login again). */
    static class Fail extends RuntimeException {
        final int code;
        final String title;
        final String extend;

        Fail(int code, String title, String content, String extend) {
            super(content);
            this.code = code;
            this.title = title;
            this.extend = extend;
        }
    }

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A request as the handlers see it: the query and body parameters merged, and any uploaded files. */
    static class Req {
        final Backend b;
        final String host;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();

        Req(Backend b, String host) {
            this.b = b;
            this.host = host;
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        boolean has(String key) {
            return params.containsKey(key);
        }

        /** The trimmed value, or resultCode 0 with msg when it is missing or empty. */
        String need(String key, String msg) {
            String v = p(key);
            if (v.isEmpty()) {
                throw fail(msg);
            }
            return v;
        }

        int num(String key, int def) {
            try {
                return Integer.parseInt(p(key));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The agent whose token the request carries under key, or resultCode 3. */
        JSONObject agent(String key) {
            String token = p(key);
            for (JSONObject a : list(b.agents)) {
                if (!token.isEmpty() && token.equals(a.optString("token"))) {
                    return a;
                }
            }
            throw new Fail(3, "", "登录已失效，请重新登录", "");
        }

        /** An absolute URL on this server, as the app must get it for pictures. */
        String abs(String path) {
            return "http://" + host + path;
        }
    }

    static Fail fail(String msg) {
        return new Fail(0, "", msg, "");
    }

    static Fail warn(String msg) {
        return new Fail(2, "", msg, "");
    }

    // 数据 (in memory, from the seed file)
    JSONArray agents, projects, clerks, customers, tagDefs, templates, messages, wechat;
    JSONObject update;
    final Map<String, String> smsCodes = new HashMap<>();
    final JSONArray pushes = new JSONArray();
    final Map<String, byte[]> images = new HashMap<>();
    final Random random = new Random();
    final long today;
    private int seq = 5000;

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixes = new LinkedHashMap<>();
    private final HttpServer server;

    private Backend(int port, String seedPath) throws IOException {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTimeInMillis();
        try {
            load(new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed file " + seedPath, e);
        }
        AccountHandlers.register(this);
        ProjectHandlers.register(this);
        SalesHandlers.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.setExecutor(Executors.newFixedThreadPool(4, run -> {
            Thread t = new Thread(run, "stand-in-backend");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    public static Backend start(int port) throws IOException {
        return start(port, SEED);
    }

    public static Backend start(int port, String seedPath) throws IOException {
        return new Backend(port, seedPath);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT, the value for Define's base URLs (UPDATE_SERVER is url() + "/dl/xfk/"). */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        ((java.util.concurrent.ExecutorService) server.getExecutor()).shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Backend b = start(port, args.length > 1 ? args[1] : SEED);
        System.out.println("Stand-in backend on " + b.url() + " (update files under " + b.url() + "/dl/xfk/)");
    }

    // ---- what a test can read (copies) ----

    public synchronized JSONObject agent(String phone) {
        JSONObject a = agentByTel(phone);
        return a == null ? null : copy(a);
    }

    public synchronized String token(String phone) {
        JSONObject a = agentByTel(phone);
        return a == null ? null : a.optString("token");
    }

    /** The stored customer (application) record: fields, follows, tags, deal. */
    public synchronized JSONObject customer(String applyId) {
        JSONObject c = customer0(applyId);
        return c == null ? null : copy(c);
    }

    /** The agent's own follow-up templates, in their order. */
    public synchronized JSONArray templates(String phone) {
        JSONArray out = new JSONArray();
        JSONObject a = agentByTel(phone);
        for (JSONObject t : list(templates)) {
            if (a != null && a.optString("agentId").equals(t.optString("owner"))) {
                out.put(copy(t));
            }
        }
        return out;
    }

    public synchronized JSONArray messages(String phone) {
        JSONArray out = new JSONArray();
        for (JSONObject m : list(messages)) {
            if (m.optString("alias").equals(phone)) {
                out.put(copy(m));
            }
        }
        return out;
    }

    public synchronized JSONArray wechat(String phone) {
        JSONArray out = new JSONArray();
        JSONObject a = agentByTel(phone);
        for (JSONObject w : list(wechat)) {
            if (a != null && a.optString("agentId").equals(w.optString("agentId"))) {
                out.put(copy(w));
            }
        }
        return out;
    }

    /** The last SMS code sent to phone (login or password reset), or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Every push the server has "sent" (test pushes), oldest first. */
    public synchronized JSONArray pushes() {
        JSONArray out = new JSONArray();
        for (JSONObject p : list(pushes)) {
            out.put(copy(p));
        }
        return out;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/dl/xfk/")) {
                files(ex, path.substring("/dl/xfk/".length()));
                return;
            }
            if (path.startsWith("/img/")) {
                byte[] img;
                synchronized (this) {
                    img = images.get(path);
                }
                send(ex, img == null ? 404 : 200, "image/png", img);
                return;
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            Req r = new Req(this, host == null ? "127.0.0.1:" + port() : host);
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                multipart(body, type, r);
            } else if (body.length > 0) {
                parseQuery(new String(body, StandardCharsets.ISO_8859_1), r.params);
            }
            String key = path.endsWith(".do") ? path + "?command=" + r.p("command") : path;
            Handler h = routes.get(key);
            if (h == null) {
                for (Map.Entry<String, Handler> e : prefixes.entrySet()) {
                    if (path.startsWith(e.getKey())) {
                        h = e.getValue();
                        break;
                    }
                }
            }
            if (h == null) {
                send(ex, 404, "text/plain;charset=UTF-8", "Not Found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject env = new JSONObject();
            env.put("statusCode", 1);
            try {
                Object extend;
                synchronized (this) {
                    extend = h.handle(r);
                }
                env.put("resultCode", 1).put("title", "").put("content", "").put("extend", text(extend));
            } catch (Fail f) {
                env.put("resultCode", f.code).put("title", f.title).put("content", f.getMessage()).put("extend", f.extend);
            }
            send(ex, 200, "application/json;charset=UTF-8", env.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static String text(Object extend) {
        return extend == null ? "" : extend.toString();
    }

    private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (body == null) {
            body = new byte[0];
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
    }

    /** The update check: ver_xfk100.json (a JSON array), <verCode>.html (the notes), the package file. */
    private void files(HttpExchange ex, String name) throws IOException {
        byte[] body = null;
        String type = "text/html;charset=UTF-8";
        synchronized (this) {
            JSONObject notes = update.optJSONObject("notes");
            if (name.equals("ver_xfk100.json")) {
                JSONObject v = copy(update);
                v.remove("notes");
                body = new JSONArray().put(v).toString().getBytes(StandardCharsets.UTF_8);
                type = "application/json;charset=UTF-8";
            } else if (name.endsWith(".html") && notes != null && notes.has(name.substring(0, name.length() - 5))) {
                body = notes.optString(name.substring(0, name.length() - 5)).getBytes(StandardCharsets.UTF_8);
            } else if (name.equals(update.optString("apkname")) || name.equals(update.optString("apkname_preview"))) {
                body = apk(name);
                type = "application/vnd.android.package-archive";
            }
        }
        send(ex, body == null ? 404 : 200, type, body);
    }

    /** A small archive standing for the package; the download only has to arrive whole. */
    private static byte[] apk(String name) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("Package " + name + " served by the stand-in backend.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static void parseQuery(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) {
            return;
        }
        for (String pair : q.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            into.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
        }
    }

    /** URL-decodes as UTF-8; text the app sent unencoded (a raw '%') is kept as it came. */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** multipart/form-data: parts with a filename go to r.files (by field name), the others to r.params. */
    static void multipart(byte[] body, String type, Req r) {
        String boundary = null;
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.toLowerCase().startsWith("boundary=")) {
                boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                }
                byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(end, headEnd + 4));
                String name = attr(head, "name");
                if (name != null) {
                    if (attr(head, "filename") != null) {
                        r.files.put(name, content);
                    } else {
                        r.params.put(name, new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    /** For paths the app extends with a segment of its own (getMyOutApply/<version>.json). Longest first. */
    void prefix(String path, Handler h) {
        prefixes.put(path, h);
    }

    // ---- data ----

    private void load(String json) throws JSONException {
        JSONObject seed = new JSONObject(json);
        agents = seed.getJSONArray("agents");
        projects = seed.getJSONArray("projects");
        clerks = seed.getJSONArray("clerks");
        customers = seed.getJSONArray("customers");
        tagDefs = seed.getJSONArray("tagDefs");
        templates = seed.getJSONArray("templates");
        messages = seed.getJSONArray("messages");
        wechat = seed.getJSONArray("wechat");
        update = seed.getJSONObject("update");
        // Seed times "D-3 10:20" (days from the start day) become absolute "yyyy-MM-dd HH:mm".
        for (JSONObject c : list(customers)) {
            c.put("createTime", time(c.optString("createTime")));
            c.put("remindTime", time(c.optString("remindTime")));
            for (JSONObject f : list(c.getJSONArray("follows"))) {
                f.put("createTime", time(f.optString("createTime")));
            }
            JSONObject d = c.optJSONObject("deal");
            if (d != null) {
                d.put("createTime", time(d.optString("createTime")));
                d.put("signTime", time(d.optString("signTime")));
                for (String pic : d.optString("dealPic").split("#")) {
                    placeholder(pic);
                }
            }
        }
        for (JSONObject m : list(messages)) {
            m.put("pushTime", time(m.optString("pushTime")));
        }
        for (JSONObject w : list(wechat)) {
            placeholder(w.optString("headImgUrl"));
        }
        placeholder("/img/icon/done.png");
        placeholder("/img/icon/todo.png");
        placeholder("/img/share/bind.png");
    }

    /** "D-3 10:20" → "yyyy-MM-dd HH:mm", "D-3" → "yyyy-MM-dd"; anything else as it is. */
    String time(String s) {
        if (s == null || !s.startsWith("D")) {
            return s == null ? "" : s;
        }
        String[] parts = s.substring(1).split(" ");
        long day = today + Integer.parseInt(parts[0].replace("+", "")) * DAY;
        if (parts.length == 1) {
            return new SimpleDateFormat("yyyy-MM-dd").format(new Date(day));
        }
        String[] hm = parts[1].split(":");
        long t = day + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * 60000L;
        return fmt(t);
    }

    static String fmt(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }

    String now() {
        return fmt(System.currentTimeMillis());
    }

    /** Millis of "yyyy-MM-dd HH:mm" or "yyyy-MM-dd", or -1. */
    static long parse(String s) {
        if (s == null) {
            return -1;
        }
        try {
            SimpleDateFormat f = new SimpleDateFormat(s.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
            f.setLenient(false);
            return f.parse(s.trim()).getTime();
        } catch (ParseException e) {
            return -1;
        }
    }

    String newId(String prefix) {
        return prefix + (++seq);
    }

    /** A plain one-colour PNG under path, so every picture URL the seed names shows something. */
    void placeholder(String path) {
        if (path == null || !path.startsWith("/img/") || images.containsKey(path)) {
            return;
        }
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        int rgb = path.contains("todo") ? 0xE53935 : path.contains("done") ? 0x43A047 : 0x607D8B + (path.hashCode() & 0x3F3F3F);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            images.put(path, out.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject agentByTel(String tel) {
        return find(agents, "agentTel", tel);
    }

    JSONObject agentById(String id) {
        return find(agents, "agentId", id);
    }

    JSONObject project(String id) {
        return find(projects, "projectId", id);
    }

    JSONObject clerk(String id) {
        return find(clerks, "salesId", id);
    }

    JSONObject customer0(String applyId) {
        return find(customers, "applyId", applyId);
    }

    static JSONObject find(JSONArray arr, String key, String value) {
        for (JSONObject o : list(arr)) {
            if (value != null && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    static List<JSONObject> list(JSONArray arr) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            out.add(arr.optJSONObject(i));
        }
        return out;
    }

    static List<String> strings(JSONArray arr) {
        List<String> out = new ArrayList<>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            out.add(arr.optString(i));
        }
        return out;
    }

    static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean hasRole(JSONObject agent, String role) {
        return strings(agent.optJSONArray("roles")).contains(role);
    }

    /** One page by pageNum (from 1) and rowsDisplayed (default 20). */
    static <T> List<T> page(List<T> all, Req r) {
        int rows = Math.max(r.num("rowsDisplayed", 20), 1);
        int page = Math.max(r.num("pageNum", 1), 1);
        int from = Math.min((page - 1) * rows, all.size());
        return all.subList(from, Math.min(from + rows, all.size()));
    }

    /** Logs an SMS on the console and keeps its code for the check and for tests. */
    String sendSms(String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in backend] SMS to " + phone + ": 您的验证码是" + code);
        return code;
    }
}
