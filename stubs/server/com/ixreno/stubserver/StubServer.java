// Stand-in for the app's server (/Webbak/...): serves the four service interfaces on 127.0.0.1, state in memory.
package com.ixreno.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Answers {"code":1,"info":..,"message":..} on success, code 0 with "info" on failure and code 2 when the
 * "token" header is missing or no longer the user's current one. Verification codes go to the log.
 */
public class StubServer {
    private static final int OK = 1;
    private static final int STALE = 2;
    private static final int FAIL = 0;
    private static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;
    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");

    private interface Handler {
        Object handle(Call call) throws Fail;
    }

    private static class Route {
        final boolean needsToken;
        final String info;
        final Handler handler;

        Route(boolean needsToken, String info, Handler handler) {
            this.needsToken = needsToken;
            this.info = info;
            this.handler = handler;
        }
    }

    private static class Fail extends Exception {
        final int code;

        Fail(int code, String info) {
            super(info);
            this.code = code;
        }
    }

    private static class Call {
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        final Map<String, String> fileNames = new HashMap<>();
        String token;
        Data.User user;

        String get(String key) {
            return form.get(key);
        }
    }

    private static class Code {
        final String code;
        final long expires;

        Code(String code, long expires) {
            this.code = code;
            this.expires = expires;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> served = new HashMap<>();
    private final List<Data.User> users = new ArrayList<>();
    private final List<Data.NoteBook> books = new ArrayList<>();
    private final List<Data.Note> notes = new ArrayList<>();
    private final List<Data.Flag> flags = new ArrayList<>();
    private final List<Data.Pen> pens = new ArrayList<>();
    private final List<Data.Feedback> feedback = new ArrayList<>();
    private final List<Data.Picture> banners = new ArrayList<>();
    private final List<Data.Picture> backdrops = new ArrayList<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<String> log = new ArrayList<>();
    private String agreement = "<h3>用户协议与隐私政策</h3><p>本服务仅保存你上传的笔记本、笔记、标签与已绑定的笔。</p>"
            + "<p>注销账号后，这些数据会一并删除。</p>";
    private String latestVersion = "1.0.0";
    private long seq;
    private HttpServer http;

    /** Starts on 127.0.0.1; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 0);
        server.http.createContext("/", server::exchange);
        server.routes();
        server.seed();
        server.http.start();
        server.log("listening on " + server.baseUrl());
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    // ---- accessors for tests -------------------------------------------------------------------

    public synchronized List<Data.User> users() {
        return new ArrayList<>(users);
    }

    public synchronized Data.User user(String phone) {
        for (Data.User u : users) {
            if (u.phone.equals(phone)) return u;
        }
        return null;
    }

    /** Adds an account directly, as if it had registered. */
    public synchronized Data.User addUser(String phone, String uname, String password) {
        Data.User u = new Data.User();
        u.id = nextId();
        u.phone = phone;
        u.uname = uname;
        setPassword(u, password);
        users.add(u);
        return u;
    }

    /** The code last "sent" by SMS to this phone, or null. */
    public synchronized String lastCode(String phone) {
        Code register = codes.get(phone + "|register");
        Code gain = codes.get(phone + "|gain");
        if (register == null) return gain == null ? null : gain.code;
        if (gain == null) return register.code;
        return register.expires > gain.expires ? register.code : gain.code;
    }

    public synchronized List<Data.NoteBook> notebooks(String phone) {
        List<Data.NoteBook> out = new ArrayList<>();
        Data.User u = user(phone);
        for (Data.NoteBook b : books) {
            if (u != null && b.owner.equals(u.id)) out.add(b);
        }
        return out;
    }

    /** Notes of a notebook, the recycle bin excluded. */
    public synchronized List<Data.Note> notes(String bookId) {
        List<Data.Note> out = new ArrayList<>();
        for (Data.Note n : notes) {
            if (!n.deleted && n.bookId.equals(bookId)) out.add(n);
        }
        return out;
    }

    public synchronized List<Data.Note> recycleBin(String phone) {
        List<Data.Note> out = new ArrayList<>();
        Data.User u = user(phone);
        for (Data.Note n : notes) {
            if (n.deleted && u != null && n.owner.equals(u.id)) out.add(n);
        }
        return out;
    }

    public synchronized List<Data.Flag> flags(String phone) {
        List<Data.Flag> out = new ArrayList<>();
        Data.User u = user(phone);
        for (Data.Flag f : flags) {
            if (u != null && f.owner.equals(u.id)) out.add(f);
        }
        return out;
    }

    public synchronized List<Data.Pen> pens(String phone) {
        List<Data.Pen> out = new ArrayList<>();
        Data.User u = user(phone);
        for (Data.Pen p : pens) {
            if (u != null && p.owner.equals(u.id)) out.add(p);
        }
        return out;
    }

    public synchronized List<Data.Feedback> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized List<Data.Picture> banners() {
        return new ArrayList<>(banners);
    }

    public synchronized List<Data.Picture> backdrops() {
        return new ArrayList<>(backdrops);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    public synchronized void setAgreement(String html) {
        agreement = html;
    }

    public synchronized void setLatestVersion(String version) {
        latestVersion = version;
    }

    // ---- HTTP ----------------------------------------------------------------------------------

    private void exchange(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            byte[] file;
            synchronized (this) {
                file = served.get(path);
            }
            if (file != null) {
                respond(ex, 200, contentType(path), file);
                return;
            }
            Route route = routes.get(path);
            if (route == null) {
                respond(ex, 404, "application/json; charset=utf-8", envelope(FAIL, "接口不存在", null));
                return;
            }
            Call call = new Call();
            call.token = ex.getRequestHeaders().getFirst("token");
            parseForm(ex.getRequestURI().getRawQuery(), call.form);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, boundary(type), call);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), call.form);
            }
            byte[] answer;
            synchronized (this) {
                answer = dispatch(ex.getRequestMethod() + " " + path, route, call);
            }
            respond(ex, 200, "application/json; charset=utf-8", answer);
        } finally {
            ex.close();
        }
    }

    private byte[] dispatch(String request, Route route, Call call) {
        try {
            if (route.needsToken) {
                call.user = userByToken(call.token);
                if (call.user == null) throw new Fail(STALE, "登录已失效，请重新登录");
            }
            Object message = route.handler.handle(call);
            log(request + " -> 1");
            return envelope(OK, route.info, message == null ? "" : message);
        } catch (Fail f) {
            log(request + " -> " + f.code + " " + f.getMessage());
            return envelope(f.code, f.getMessage(), null);
        }
    }

    private byte[] envelope(int code, String info, Object message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("info", info);
        if (message != null) o.add("message", message instanceof JsonElement ? (JsonElement) message : gson.toJsonTree(message));
        return gson.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void respond(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String text, Map<String, String> form) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        return m.find() ? m.group(1) : "";
    }

    private static void parseMultipart(byte[] body, String boundary, Call call) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2;
            int next = indexOf(body, delimiter, start);
            int headerEnd = indexOf(body, blank, start);
            if (next < 0 || headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headerEnd + blank.length, next - 2);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    call.files.put(name, content);
                    call.fileNames.put(name, fileName);
                } else {
                    call.form.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String contentType(String path) {
        if (path.endsWith(".png")) return "image/png";
        if (path.endsWith(".jpg") || path.endsWith(".jpeg")) return "image/jpeg";
        if (path.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---- routes --------------------------------------------------------------------------------

    private void routes() {
        route("/Webbak/login/send", false, "发送成功", this::sendCode);
        route("/Webbak/Login/register", false, "注册成功", this::register);
        route("/Webbak/Login/login", false, "登录成功", this::login);
        route("/Webbak/Login/retrieve", false, "修改成功", this::retrieve);
        route("/Webbak/Login/Logout", false, "退出成功", this::logout);
        route("/Webbak/User/cancel", true, "注销成功", this::cancel);

        route("/Webbak/Banner/advert", true, "获取成功", this::banners);
        route("/Webbak/Version/version", false, "获取成功", this::version);
        route("/Webbak/Feedback/suggest", true, "提交成功", this::suggest);
        route("/Webbak/Recycle/recyclelist", true, "获取成功", this::recycleList);
        route("/Webbak/Recycle/regain", false, "恢复成功", this::regain);
        route("/Webbak/Explain/compacts", false, "获取成功", this::compacts);

        route("/Webbak/Label/createlabel", true, "创建成功", this::createLabel);
        route("/Webbak/Label/allabel", true, "获取成功", this::noteLabels);
        route("/Webbak/Label/labelname", true, "修改成功", this::renameLabel);
        route("/Webbak/Label/delabel", true, "删除成功", this::deleteLabel);
        route("/Webbak/Label/choice", false, "标记成功", this::chooseLabels);
        route("/Webbak/Label/newchoice", true, "标记成功", this::chooseLabels);
        route("/Webbak/Label/labeldetails", true, "获取成功", this::labelNotes);
        route("/Webbak/Label/allabelnum", true, "获取成功", this::allLabels);

        route("/Webbak/Minute/notebooklist", true, "获取成功", this::bookList);
        route("/Webbak/Minute/newnotetitle", true, "修改成功", this::renameBook);
        route("/Webbak/Minute/createnotebook", true, "创建成功", this::createBook);
        route("/Webbak/Minute/delnotebook", true, "删除成功", this::deleteBook);
        route("/Webbak/Minute/onoff", true, "设置成功", this::closeBook);
        route("/Webbak/Minute/onoffunpload", true, "设置成功", this::bookUpload);
        route("/Webbak/Minute/searchnotes", true, "获取成功", this::searchNotes);
        route("/Webbak/Minute/allnotes", true, "获取成功", this::bookNotes);
        route("/Webbak/Minute/createnotes", true, "保存成功", this::createNote);
        route("/Webbak/Minute/contentnotes", true, "获取成功", this::noteDetail);
        route("/Webbak/Minute/delnotes", true, "删除成功", this::deleteNotes);
        route("/Webbak/Minute/movenotes", true, "移动成功", this::moveNotes);
        route("/Webbak/Minute/movenotesnew", true, "移动成功", this::moveNotes);
        route("/Webbak/Backdrop/backdroplist", true, "获取成功", this::backdropList);
        route("/Webbak/Backdrop/backdropadd", true, "设置成功", this::setBackdrop);
        route("/Webbak/Imgupload/imgupload", true, "上传成功", this::upload);

        route("/Webbak/Banding/chacklink", true, "查询成功", this::penLink);
        route("/Webbak/Banding/nature", true, "可以使用", this::penUsable);
        route("/Webbak/Banding/link", true, "绑定成功", this::bindPen);
        route("/Webbak/Banding/peninfo", false, "查询成功", this::penInfo);
        route("/Webbak/Banding/unlink", true, "解绑成功", this::unbindPen);
        route("/Webbak/Banding/linklist", true, "获取成功", this::penList);
    }

    private void route(String path, boolean needsToken, String info, Handler handler) {
        routes.put(path, new Route(needsToken, info, handler));
    }

    // ---- account -------------------------------------------------------------------------------

    private Object sendCode(Call c) throws Fail {
        String phone = phone(c.get("phone"));
        String kind = kind(c.get("type"));
        Data.User u = user(phone);
        if ("register".equals(kind) && u != null) throw new Fail(FAIL, "该手机号已注册");
        if ("gain".equals(kind) && u == null) throw new Fail(FAIL, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "|" + kind, new Code(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
        log("SMS to " + phone + " (" + kind + "): verification code " + code);
        return null;
    }

    private static String kind(String type) {
        if ("register".equals(type) || "1".equals(type)) return "register";
        if ("gain".equals(type) || "2".equals(type)) return "gain";
        return "other";
    }

    private void useCode(String phone, String kind, String code) throws Fail {
        Code sent = codes.get(phone + "|" + kind);
        if (sent == null || sent.expires < System.currentTimeMillis() || !sent.code.equals(code)) {
            throw new Fail(FAIL, "验证码错误");
        }
        codes.remove(phone + "|" + kind);
    }

    private Object register(Call c) throws Fail {
        String phone = phone(c.get("phone"));
        if (user(phone) != null) throw new Fail(FAIL, "该手机号已注册");
        String uname = required(c.get("uname"), "请输入昵称");
        for (Data.User u : users) {
            if (uname.equals(u.uname)) throw new Fail(FAIL, "昵称已被使用");
        }
        String password = required(c.get("password"), "请输入密码");
        useCode(phone, "register", c.get("code"));
        Data.User u = addUser(phone, uname, password);
        log("registered " + phone + " as " + uname);
        return userJson(u);
    }

    private Object login(Call c) throws Fail {
        String account = c.get("thirdnum");
        String password = c.get("password");
        Data.User found = null;
        for (Data.User u : users) {
            if ("uname".equals(c.get("type")) ? u.uname.equals(account) : u.phone.equals(account)) found = u;
        }
        if (found == null || password == null || !hash(found.salt, password).equals(found.passwordHash)) {
            throw new Fail(FAIL, "账号或密码错误");
        }
        found.token = UUID.randomUUID().toString().replace("-", "");
        return userJson(found);
    }

    private Object retrieve(Call c) throws Fail {
        String phone = phone(c.get("phone"));
        Data.User u = user(phone);
        if (u == null) throw new Fail(FAIL, "该手机号未注册");
        String password = required(c.get("uewpass"), "请输入新密码");
        useCode(phone, "gain", c.get("code"));
        setPassword(u, password);
        u.token = null;
        return null;
    }

    private Object logout(Call c) {
        Data.User u = userByToken(c.token);
        if (u != null) u.token = null;
        return null;
    }

    private Object cancel(Call c) {
        String id = c.user.id;
        users.remove(c.user);
        books.removeIf(b -> b.owner.equals(id));
        notes.removeIf(n -> n.owner.equals(id));
        flags.removeIf(f -> f.owner.equals(id));
        pens.removeIf(p -> p.owner.equals(id));
        log("account " + c.user.phone + " cancelled");
        return null;
    }

    private JsonObject userJson(Data.User u) {
        return obj("phone", u.phone, "uname", u.uname, "token", u.token, "state", u.state);
    }

    // ---- common --------------------------------------------------------------------------------

    private Object banners(Call c) {
        JsonArray out = new JsonArray();
        String site = c.get("site");
        for (Data.Picture p : banners) {
            if (site == null || site.isEmpty() || site.equals(p.site)) {
                out.add(obj("phurl", p.url, "phlink", p.link, "title", p.title));
            }
        }
        return out;
    }

    private Object version(Call c) {
        boolean newer = compareVersions(latestVersion, c.get("version")) > 0;
        return obj("type", c.get("type"), "version", latestVersion, "update", newer ? "1" : "0");
    }

    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(number(x, i), number(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int number(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private Object suggest(Call c) throws Fail {
        Data.Feedback f = new Data.Feedback();
        f.phone = c.user.phone;
        f.comment = required(c.get("comment"), "请输入反馈内容");
        f.type = c.get("type");
        f.ctime = now();
        feedback.add(f);
        return null;
    }

    private Object recycleList(Call c) {
        JsonArray out = new JsonArray();
        for (Data.Note n : notes) {
            if (n.deleted && n.owner.equals(c.user.id)) {
                JsonObject o = noteListJson(n);
                o.addProperty("deltime", n.deltime);
                out.add(o);
            }
        }
        return out;
    }

    private Object regain(Call c) throws Fail {
        Data.Note n = null;
        for (Data.Note x : notes) {
            if (x.deleted && x.id.equals(c.get("id"))) n = x;
        }
        if (n == null) throw new Fail(FAIL, "笔记不存在");
        if (book(n.owner, n.bookId) == null) throw new Fail(FAIL, "笔记本已删除");
        if (noteByPage(n.bookId, n.pagecode) != null) throw new Fail(FAIL, "此页面已存在");
        n.deleted = false;
        n.deltime = null;
        return noteListJson(n);
    }

    private Object compacts(Call c) {
        return obj("comment", agreement);
    }

    // ---- flags ---------------------------------------------------------------------------------

    private Object createLabel(Call c) throws Fail {
        String name = required(c.get("name"), "请输入标签名称");
        for (Data.Flag f : flags) {
            if (f.owner.equals(c.user.id) && f.name.equals(name)) throw new Fail(FAIL, "标签已存在");
        }
        Data.Flag f = new Data.Flag();
        f.id = nextId();
        f.owner = c.user.id;
        f.name = name;
        f.ctime = now();
        flags.add(f);
        return flagJson(f);
    }

    private Object noteLabels(Call c) throws Fail {
        Data.Note n = note(c.user.id, c.get("yid"));
        JsonArray out = new JsonArray();
        for (String id : n.flagIds) out.add(flagJson(flag(c.user.id, id)));
        return out;
    }

    private Object renameLabel(Call c) throws Fail {
        Data.Flag f = flag(c.user.id, c.get("id"));
        String name = required(c.get("name"), "请输入标签名称");
        for (Data.Flag other : flags) {
            if (other != f && other.owner.equals(c.user.id) && other.name.equals(name)) throw new Fail(FAIL, "标签已存在");
        }
        f.name = name;
        return null;
    }

    private Object deleteLabel(Call c) throws Fail {
        Data.Flag f = flag(c.user.id, c.get("id"));
        flags.remove(f);
        for (Data.Note n : notes) n.flagIds.remove(f.id);
        return null;
    }

    /** Both /choice (no token: the note's owner) and /newchoice set a note's flags to the listed ids. */
    private Object chooseLabels(Call c) throws Fail {
        String owner = c.user != null ? c.user.id : null;
        if (owner == null) {
            for (Data.Note n : notes) {
                if (!n.deleted && n.id.equals(c.get("yid"))) owner = n.owner;
            }
        }
        Data.Note n = note(owner, c.get("yid"));
        List<String> ids = new ArrayList<>();
        for (String id : split(c.get("labelid"))) {
            ids.add(flag(owner, id).id);
        }
        n.flagIds.clear();
        n.flagIds.addAll(ids);
        return null;
    }

    private Object labelNotes(Call c) throws Fail {
        Data.Flag f = flag(c.user.id, c.get("labelid"));
        JsonArray out = new JsonArray();
        for (Data.Note n : notes) {
            if (!n.deleted && n.flagIds.contains(f.id)) out.add(noteListJson(n));
        }
        return out;
    }

    private Object allLabels(Call c) {
        JsonArray out = new JsonArray();
        for (Data.Flag f : flags) {
            if (f.owner.equals(c.user.id)) out.add(flagJson(f));
        }
        return out;
    }

    private JsonObject flagJson(Data.Flag f) {
        int count = 0;
        for (Data.Note n : notes) {
            if (!n.deleted && n.flagIds.contains(f.id)) count++;
        }
        return obj("id", f.id, "name", f.name, "number", String.valueOf(count), "ctime", f.ctime, "uid", f.owner);
    }

    private Data.Flag flag(String owner, String id) throws Fail {
        for (Data.Flag f : flags) {
            if (f.owner.equals(owner) && f.id.equals(id)) return f;
        }
        throw new Fail(FAIL, "标签不存在");
    }

    // ---- notebooks -----------------------------------------------------------------------------

    private Object bookList(Call c) {
        JsonArray out = new JsonArray();
        for (Data.NoteBook b : books) {
            if (b.owner.equals(c.user.id)) out.add(bookJson(b));
        }
        return out;
    }

    private Object renameBook(Call c) throws Fail {
        Data.NoteBook b = ownBook(c.user.id, c.get("id"));
        b.title = required(c.get("title"), "请输入笔记本名称");
        return null;
    }

    /** A notebook whose encoding is already open for this user is answered instead of a second one. */
    private Object createBook(Call c) throws Fail {
        String title = required(c.get("title"), "请输入笔记本名称");
        String coding = c.get("bookcoding");
        if (coding != null && !coding.isEmpty()) {
            Data.NoteBook open = openBook(c.user.id, coding);
            if (open != null) return bookJson(open);
        }
        Data.NoteBook b = new Data.NoteBook();
        b.id = nextId();
        b.owner = c.user.id;
        b.title = title;
        b.bookcoding = coding;
        b.physics = c.get("physics");
        b.unpload = c.get("unpload");
        b.switchState = c.get("switch") == null ? "0" : c.get("switch");
        b.ctime = now();
        books.add(b);
        return bookJson(b);
    }

    private Object deleteBook(Call c) throws Fail {
        Data.NoteBook b = ownBook(c.user.id, c.get("fileid"));
        books.remove(b);
        for (Data.Note n : notes) {
            if (!n.deleted && n.bookId.equals(b.id)) {
                n.deleted = true;
                n.deltime = now();
            }
        }
        return null;
    }

    private Object closeBook(Call c) throws Fail {
        Data.NoteBook b = ownBook(c.user.id, c.get("id"));
        String state = required(c.get("switch"), "参数错误");
        String coding = c.get("bookcoding");
        if ("0".equals(state) && coding != null && !coding.isEmpty()) {
            Data.NoteBook open = openBook(c.user.id, coding);
            if (open != null && open != b) throw new Fail(FAIL, "已有同编码的笔记本在使用");
        }
        b.switchState = state;
        if (coding != null) b.bookcoding = coding;
        return null;
    }

    private Object bookUpload(Call c) throws Fail {
        Data.NoteBook b = ownBook(c.user.id, c.get("id"));
        b.unpload = required(c.get("unpload"), "参数错误");
        return null;
    }

    private JsonObject bookJson(Data.NoteBook b) {
        return obj("id", b.id, "bookcoding", b.bookcoding, "title", b.title, "switch", b.switchState,
                "physics", b.physics, "unpload", b.unpload, "count", String.valueOf(notes(b.id).size()), "ctime", b.ctime);
    }

    private Data.NoteBook book(String owner, String id) {
        for (Data.NoteBook b : books) {
            if (b.owner.equals(owner) && b.id.equals(id)) return b;
        }
        return null;
    }

    private Data.NoteBook ownBook(String owner, String id) throws Fail {
        Data.NoteBook b = book(owner, id);
        if (b == null) throw new Fail(FAIL, "笔记本不存在");
        return b;
    }

    private Data.NoteBook openBook(String owner, String coding) {
        for (Data.NoteBook b : books) {
            if (b.owner.equals(owner) && coding.equals(b.bookcoding) && !"1".equals(b.switchState)) return b;
        }
        return null;
    }

    // ---- notes ---------------------------------------------------------------------------------

    private Object searchNotes(Call c) {
        String key = c.get("title") == null ? "" : c.get("title");
        String bookId = c.get("fileid");
        JsonArray out = new JsonArray();
        for (Data.Note n : notes) {
            if (!n.deleted && n.owner.equals(c.user.id) && (bookId == null || bookId.isEmpty() || bookId.equals(n.bookId))
                    && n.title != null && n.title.contains(key)) {
                out.add(noteListJson(n));
            }
        }
        return out;
    }

    private Object bookNotes(Call c) throws Fail {
        Data.NoteBook b = ownBook(c.user.id, c.get("fileid"));
        JsonArray out = new JsonArray();
        for (Data.Note n : notes(b.id)) out.add(noteListJson(n));
        return out;
    }

    /**
     * type "new" creates the page ("此页面已存在" if the notebook has it), "old" adds the sent points
     * (creating the page if missing), "del" removes them. A missing shrink leaves the points alone.
     */
    private Object createNote(Call c) throws Fail {
        Data.NoteBook b = ownBook(c.user.id, c.get("fileid"));
        String pagecode = required(c.get("pagecode"), "页码为空");
        String type = c.get("type");
        JsonArray sent = points(c.get("shrink"));
        String backdropId = c.get("backdropid");
        if (backdropId != null && backdrop(backdropId) == null && !isNone(backdropId)) throw new Fail(FAIL, "背景不存在");
        Data.Note n = noteByPage(b.id, pagecode);
        if ("new".equals(type) && n != null) throw new Fail(FAIL, "此页面已存在");
        if ("del".equals(type) && n == null) throw new Fail(FAIL, "笔记不存在");
        if (n == null) {
            n = new Data.Note();
            n.id = nextId();
            n.owner = c.user.id;
            n.bookId = b.id;
            n.pagecode = pagecode;
            n.pageid = String.valueOf(notes(b.id).size() + 1);
            n.title = "";
            n.ctime = now();
            notes.add(n);
        }
        if (sent != null) {
            if ("del".equals(type)) {
                for (JsonElement p : sent) n.points.remove(p);
            } else {
                n.points.addAll(sent);
            }
        }
        String title = c.get("title");
        if (title != null && !title.isEmpty()) n.title = title;
        String thumb = c.get("thumburl");
        if (thumb != null && !thumb.isEmpty()) n.thumburl = thumb;
        if (backdropId != null) n.backdropid = backdropId;
        n.latesttime = now();
        return noteJson(n);
    }

    private static JsonArray points(String shrink) throws Fail {
        if (shrink == null || shrink.isEmpty() || "null".equals(shrink)) return null;
        try {
            JsonElement e = new JsonParser().parse(shrink);
            if (e.isJsonArray()) return e.getAsJsonArray();
        } catch (RuntimeException ignored) {
            // answered below
        }
        throw new Fail(FAIL, "笔迹数据格式错误");
    }

    private Object noteDetail(Call c) throws Fail {
        return noteJson(note(c.user.id, c.get("id")));
    }

    private Object deleteNotes(Call c) throws Fail {
        List<Data.Note> found = new ArrayList<>();
        for (String id : split(c.get("id"))) found.add(note(c.user.id, id));
        if (found.isEmpty()) throw new Fail(FAIL, "笔记不存在");
        for (Data.Note n : found) {
            n.deleted = true;
            n.deltime = now();
        }
        return null;
    }

    /** Entries are "noteId" or "noteId-pagecode"; the second form also gives the note its new page code. */
    private Object moveNotes(Call c) throws Fail {
        Data.NoteBook target = ownBook(c.user.id, c.get("fileid"));
        Map<Data.Note, String> moves = new LinkedHashMap<>();
        for (String entry : split(c.get("id"))) {
            int dash = entry.indexOf('-');
            Data.Note n = note(c.user.id, dash < 0 ? entry : entry.substring(0, dash));
            String pagecode = dash < 0 ? n.pagecode : entry.substring(dash + 1);
            Data.Note clash = noteByPage(target.id, pagecode);
            if ((clash != null && clash != n) || moves.containsValue(pagecode)) throw new Fail(FAIL, "此页面已存在");
            moves.put(n, pagecode);
        }
        if (moves.isEmpty()) throw new Fail(FAIL, "笔记不存在");
        for (Map.Entry<Data.Note, String> m : moves.entrySet()) {
            Data.Note n = m.getKey();
            if (!n.bookId.equals(target.id)) {
                n.bookId = target.id;
                n.pageid = String.valueOf(notes(target.id).size());
            }
            n.pagecode = m.getValue();
            n.latesttime = now();
        }
        return null;
    }

    private Object backdropList(Call c) {
        JsonArray out = new JsonArray();
        for (Data.Picture p : backdrops) {
            out.add(obj("id", p.id, "bjurl", p.url, "format", p.format, "title", p.title, "size", p.size));
        }
        return out;
    }

    /** Sets the background of this user's pages with the code; a page not yet saved takes it when it is. */
    private Object setBackdrop(Call c) throws Fail {
        String id = c.get("backdropid");
        if (backdrop(id) == null && !isNone(id)) throw new Fail(FAIL, "背景不存在");
        String pagecode = required(c.get("pagecode"), "页码为空");
        for (Data.Note n : notes) {
            if (!n.deleted && n.owner.equals(c.user.id) && pagecode.equals(n.pagecode)) {
                n.backdropid = id;
                n.latesttime = now();
            }
        }
        return null;
    }

    private Object upload(Call c) throws Fail {
        if (c.files.isEmpty()) throw new Fail(FAIL, "请选择图片");
        String part = c.files.containsKey("thumburl") ? "thumburl" : c.files.keySet().iterator().next();
        byte[] bytes = c.files.get(part);
        if (bytes.length == 0) throw new Fail(FAIL, "图片为空");
        String name = c.fileNames.get(part).replaceAll("[^A-Za-z0-9._-]", "_");
        if (!name.contains(".")) name += isPng(bytes) ? ".png" : ".jpg";
        String path = "/Webbak/Uploads/" + nextId() + "-" + name;
        served.put(path, bytes);
        return baseUrl() + path.substring(1);
    }

    private static boolean isPng(byte[] b) {
        return b.length > 4 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
    }

    private JsonObject noteListJson(Data.Note n) {
        return obj("id", n.id, "pagecode", n.pagecode, "title", n.title, "pageid", n.pageid, "fileid", n.bookId,
                "ctime", n.ctime, "thumburl", n.thumburl, "latesttime", n.latesttime);
    }

    private JsonObject noteJson(Data.Note n) {
        Data.Picture bg = backdrop(n.backdropid);
        return obj("id", n.id, "title", n.title, "pageid", n.pageid, "fileid", n.bookId, "pagecode", n.pagecode,
                "shrink", n.points.toString(), "thumburl", n.thumburl, "backdropid", n.backdropid,
                "backdrop", bg == null ? null : bg.url, "ctime", n.ctime, "latesttime", n.latesttime);
    }

    private Data.Note note(String owner, String id) throws Fail {
        for (Data.Note n : notes) {
            if (!n.deleted && n.owner.equals(owner) && n.id.equals(id)) return n;
        }
        throw new Fail(FAIL, "笔记不存在");
    }

    private Data.Note noteByPage(String bookId, String pagecode) {
        for (Data.Note n : notes) {
            if (!n.deleted && n.bookId.equals(bookId) && n.pagecode.equals(pagecode)) return n;
        }
        return null;
    }

    private Data.Picture backdrop(String id) {
        for (Data.Picture p : backdrops) {
            if (p.id.equals(id)) return p;
        }
        return null;
    }

    private static boolean isNone(String backdropId) {
        return backdropId == null || backdropId.isEmpty() || "0".equals(backdropId);
    }

    // ---- pens ----------------------------------------------------------------------------------

    /** state "1": bound to this user, "2": bound to another user, "0": bound to nobody. */
    private Object penLink(Call c) throws Fail {
        Data.Pen p = pen(required(c.get("encoding"), "笔编号为空"));
        return obj("state", p == null ? "0" : p.owner.equals(c.user.id) ? "1" : "2");
    }

    private Object penUsable(Call c) throws Fail {
        Data.Pen p = pen(required(c.get("encoding"), "笔编号为空"));
        if (p != null && !p.owner.equals(c.user.id)) throw new Fail(FAIL, "该笔已被其他账号绑定");
        return null;
    }

    private Object bindPen(Call c) throws Fail {
        String encoding = required(c.get("encoding"), "笔编号为空");
        Data.Pen p = pen(encoding);
        if (p != null && !p.owner.equals(c.user.id)) throw new Fail(FAIL, "该笔已被其他账号绑定");
        if (p == null) {
            p = new Data.Pen();
            p.encoding = encoding;
            p.owner = c.user.id;
            p.ctime = now();
            pens.add(p);
        }
        p.title = c.get("title");
        p.address = c.get("address");
        return null;
    }

    private Object penInfo(Call c) throws Fail {
        String encoding = required(c.get("encoding"), "笔编号为空");
        Data.Pen p = pen(encoding);
        return p == null ? obj("encoding", encoding, "state", "0")
                : obj("encoding", encoding, "title", p.title, "address", p.address, "state", "1", "ctime", p.ctime);
    }

    private Object unbindPen(Call c) throws Fail {
        Data.Pen p = pen(required(c.get("encoding"), "笔编号为空"));
        if (p == null || !p.owner.equals(c.user.id)) throw new Fail(FAIL, "该笔未绑定");
        pens.remove(p);
        return null;
    }

    private Object penList(Call c) {
        JsonArray out = new JsonArray();
        for (Data.Pen p : pens) {
            if (p.owner.equals(c.user.id)) out.add(obj("encoding", p.encoding, "title", p.title, "address", p.address));
        }
        return out;
    }

    private Data.Pen pen(String encoding) {
        for (Data.Pen p : pens) {
            if (p.encoding.equals(encoding)) return p;
        }
        return null;
    }

    // ---- helpers -------------------------------------------------------------------------------

    private Data.User userByToken(String token) {
        if (token == null || token.isEmpty()) return null;
        for (Data.User u : users) {
            if (token.equals(u.token)) return u;
        }
        return null;
    }

    private static String phone(String phone) throws Fail {
        if (phone == null || !PHONE.matcher(phone).matches()) throw new Fail(FAIL, "手机号格式不正确");
        return phone;
    }

    private static String required(String value, String info) throws Fail {
        if (value == null || value.trim().isEmpty()) throw new Fail(FAIL, info);
        return value.trim();
    }

    private static List<String> split(String ids) {
        List<String> out = new ArrayList<>();
        if (ids == null) return out;
        for (String s : ids.split(",")) {
            if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    private void setPassword(Data.User u, String password) {
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        u.salt = hex(salt);
        u.passwordHash = hash(u.salt, password);
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return hex(md.digest((salt + password).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static JsonObject obj(String... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) o.addProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private String nextId() {
        return String.valueOf(++seq);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private synchronized void log(String line) {
        log.add(line);
        System.out.println("[stub-server] " + line);
    }

    // ---- seeds: banners and backgrounds, images drawn here -------------------------------------

    private void seed() throws IOException {
        String[][] bannerSeeds = {{"书写从这里开始", "#3F7FBF"}, {"连接你的智能笔", "#4CAF50"}, {"笔记随时同步", "#FF9800"}};
        for (String[] s : bannerSeeds) {
            Data.Picture p = new Data.Picture();
            p.id = nextId();
            p.title = s[0];
            p.site = "1";
            p.format = "png";
            p.url = serve("/Webbak/Images/banner-" + p.id + ".png", png(750, 300, Color.decode(s[1]), 0));
            p.link = serve("/Webbak/Pages/banner-" + p.id + ".html",
                    ("<html><body><h2>" + p.title + "</h2></body></html>").getBytes(StandardCharsets.UTF_8));
            banners.add(p);
        }
        String[][] backdropSeeds = {{"白纸", "#FFFFFF", "0"}, {"横线", "#FFFDF5", "34"}, {"淡蓝", "#E8F1FB", "0"}};
        for (String[] s : backdropSeeds) {
            Data.Picture p = new Data.Picture();
            p.id = nextId();
            p.title = s[0];
            p.format = "png";
            byte[] image = png(400, 680, Color.decode(s[1]), Integer.parseInt(s[2]));
            p.size = String.valueOf(image.length);
            p.url = serve("/Webbak/Images/backdrop-" + p.id + ".png", image);
            backdrops.add(p);
        }
    }

    private String serve(String path, byte[] bytes) {
        served.put(path, bytes);
        return baseUrl() + path.substring(1);
    }

    /** A solid-colour PNG, with grey ruled lines every {@code lineGap} pixels when it is above 0. */
    private static byte[] png(int width, int height, Color color, int lineGap) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        if (lineGap > 0) {
            g.setColor(new Color(0xC8C8C8));
            for (int y = lineGap; y < height; y += lineGap) g.drawLine(0, y, width, y);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
