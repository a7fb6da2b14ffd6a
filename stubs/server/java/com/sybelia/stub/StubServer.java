// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 that keeps
// real state in memory and computes each answer from its input. Tests start it in-process; the
// app launcher and main() start it on a port.
package com.sybelia.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend. Every domain that /system/config/ hands out (base, view_url,
 * ai, task, task_vue, upload, wap_url) is {@link #baseUrl()}; answers are
 * {"response":"ok"|"fail","message":...,"data":...}; the signed-in user is found by the
 * "tbkt-token" header. Area, school and student data come from stub_server_data.json.
 *
 * <p>Test accessors:
 * <ul>
 * <li>{@link #start(int)} / {@link #baseUrl()} / {@link #stop()}: run it (0 = a free port).</li>
 * <li>{@link #appPreferences()}: the preferences WelcomeActivity stores from the config
 * (Base_url, view_url, ai, Base_url_task, Base_url_task_vue, Base_url_upload_file,
 * Base_url_view_url, wap_url, upLoadKey, qr, servicePhone), to skip Welcome in a screen test.</li>
 * <li>{@link #captchaCode(String)}: the code drawn in a captcha image (by its URL).</li>
 * <li>{@link #lastSmsCode(String)}: the last SMS code sent to a phone (also printed to stdout).</li>
 * <li>{@link #seedTeacher(String, String, boolean)}: a signed-in teacher; returns its tbkt token.</li>
 * <li>{@link #profile(String)}: a token's profile, as /account/profile/ answers it (data).</li>
 * <li>{@link #classStudents(int)}: the student names of a class (unit_class_id).</li>
 * <li>{@link #password(String)}, {@link #suggestions()}, {@link #shareCount()}, {@link #sharedSchools()}:
 * stored state.</li>
 * <li>{@link #setShowUnit(int)}: the platform's show_unit flag (1 in the data file).</li>
 * <li>{@link #file(String)}: bytes stored under a file url or path (uploads, AI results).</li>
 * <li>{@link #setLatestVersion(int, String, boolean)}: the version /system/version_check/ offers.</li>
 * <li>{@link #setShareType(String)}: "1" (image, default) or "2" (web link) for the class share.</li>
 * <li>{@link #setBlockUploadFailing(boolean)}: /block_upload/ drops connections while set.</li>
 * <li>{@link #breakRoute(String, String)}, {@link #repairRoute(String)}: a route answers a given page, or
 * drops connections, until repaired.</li>
 * </ul>
 */
public final class StubServer {
    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    final Map<String, Http.Handler> routes = new HashMap<>();
    final JsonObject data;
    String base;
    final String uploadKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    int nextId = 1000;

    // Users, tokens and codes.
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> tokens = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    // Classes (units) by id and by "school/grade/class".
    final Map<Integer, Unit> units = new LinkedHashMap<>();
    final List<String> suggestions = new ArrayList<>();
    int shares;
    final List<String> sharedSchools = new ArrayList<>();
    // Stored files by path ("upload/..."), and chunked uploads by their key.
    final Map<String, Http.Raw> files = new HashMap<>();
    final Map<String, Map<Integer, byte[]>> chunks = new HashMap<>();
    // Settable by tests.
    int latestCode;
    String latestName = "";
    boolean latestForced;
    String shareType = "1";
    volatile boolean blockUploadFailing;

    static final class User {
        int id, accountId, type, sid = 21;
        String phone, realName = "", portrait = "", password = "";
        boolean modalSeen;
        final Map<Integer, Integer> teaches = new LinkedHashMap<>(); // unit id -> subject id
    }

    static final class Unit {
        int id, schoolId, gradeId, classNo;
        String name;
        final Set<Integer> students = new LinkedHashSet<>();
    }

    private StubServer(int port) throws Exception {
        System.setProperty("java.awt.headless", "true");
        try (InputStreamReader in = new InputStreamReader(
                StubServer.class.getResourceAsStream("/stub_server_data.json"), StandardCharsets.UTF_8)) {
            data = Http.GSON.fromJson(in, JsonObject.class);
        }
        for (JsonElement s : data.getAsJsonArray("students")) {
            newUser(s.getAsJsonObject().get("phone").getAsString(), 1).realName =
                    s.getAsJsonObject().get("real_name").getAsString();
        }
        AuthHandlers.register(this);
        ClassHandlers.register(this);
        AccountHandlers.register(this);
        UploadHandlers.register(this);
        AiHandlers.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one). */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** "http://127.0.0.1:PORT". */
    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            Http.Req r = new Http.Req(ex);
            Http.Handler h = routes.get(r.path);
            if (h == null && "GET".equals(r.method)) {
                h = routes.get("GET *");
            }
            Object res;
            if (h == null) {
                res = Http.fail("no such path: " + r.path);
            } else {
                synchronized (this) {
                    try {
                        res = h.handle(r);
                    } catch (Http.Fail f) {
                        res = Http.fail(f.getMessage());
                    }
                }
            }
            if (res == null) { // the handler dropped the connection
                ex.close();
                return;
            }
            if (res instanceof Http.Lines) {
                ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                ex.sendResponseHeaders(200, 0);
                try (OutputStream out = ex.getResponseBody()) {
                    for (String line : ((Http.Lines) res).lines) {
                        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                        out.flush();
                        Thread.sleep(30);
                    }
                }
                return;
            }
            Http.Raw raw = res instanceof Http.Raw ? (Http.Raw) res
                    : new Http.Raw(res.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            ex.getResponseHeaders().set("Content-Type", raw.type);
            ex.sendResponseHeaders(h == null ? 404 : raw.status, raw.bytes.length == 0 ? -1 : raw.bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(raw.bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            byte[] b = Http.fail(String.valueOf(e)).toString().getBytes(StandardCharsets.UTF_8);
            try {
                ex.sendResponseHeaders(500, b.length);
                ex.getResponseBody().write(b);
            } catch (IOException ignored) {
                // headers already sent
            }
            ex.close();
        }
    }

    // ---- state helpers used by the handlers ----

    User newUser(String phone, int type) {
        User u = new User();
        u.id = nextId++;
        u.accountId = nextId++;
        u.phone = phone;
        u.type = type;
        users.put(u.id, u);
        return u;
    }

    User teacherByPhone(String phone) {
        for (User u : users.values()) {
            if (u.type == 3 && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    /** The user of the request's tbkt-token, or null. */
    User user(Http.Req r) {
        String t = r.header("tbkt-token");
        Integer id = t == null ? null : tokens.get(t);
        return id == null ? null : users.get(id);
    }

    /** The signed-in user, else a fail answer "请先登录". */
    User signedIn(Http.Req r) throws Http.Fail {
        User u = user(r);
        if (u == null) {
            throw new Http.Fail("请先登录");
        }
        return u;
    }

    String newToken(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u.id);
        return t;
    }

    String url(String path) {
        return base + "/" + path;
    }

    /** Every county of the data file (county_id, county_name, schools). */
    List<JsonObject> counties() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("cities")) {
            c.getAsJsonObject().getAsJsonArray("counties").forEach(co -> out.add(co.getAsJsonObject()));
        }
        return out;
    }

    /** The school with this id, or null. */
    JsonObject school(int schoolId) {
        for (JsonObject co : counties()) {
            for (JsonElement sc : co.getAsJsonArray("schools")) {
                if (sc.getAsJsonObject().get("school_id").getAsInt() == schoolId) {
                    return sc.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The class of a school, grade and class number, made on first use. */
    Unit unit(int schoolId, int gradeId, int classNo) {
        for (Unit u : units.values()) {
            if (u.schoolId == schoolId && u.gradeId == gradeId && u.classNo == classNo) {
                return u;
            }
        }
        Unit u = new Unit();
        u.id = nextId++;
        u.schoolId = schoolId;
        u.gradeId = gradeId;
        u.classNo = classNo;
        u.name = data.getAsJsonObject("grades").get(String.valueOf(gradeId)).getAsString() + classNo + "班";
        units.put(u.id, u);
        return u;
    }

    JsonObject profileOf(User u) {
        JsonObject pc = data.getAsJsonObject("platform");
        JsonArray list = new JsonArray();
        u.teaches.forEach((id, sid) -> {
            Unit un = units.get(id);
            list.add(Http.obj("sid", sid, "unit_name", un.name, "unit_class_id", un.id, "school_id", un.schoolId));
        });
        String portrait = u.portrait.isEmpty() || u.portrait.startsWith("http") ? u.portrait : url(u.portrait);
        return Http.obj("user_id", u.id, "account_id", u.accountId, "platform_id", pc.get("platform_id").getAsString(),
                "real_name", u.realName, "phone", u.phone, "portrait", portrait, "sid", u.sid, "user_type", u.type,
                "is_show_gift", pc.get("show_gift").getAsInt(),
                "platform_config", Http.obj("show_gift", pc.get("show_gift").getAsInt(),
                        "show_jxgt", pc.get("show_jxgt").getAsInt(), "show_unit", pc.get("show_unit").getAsInt(),
                        "show_unit_open", pc.get("show_unit_open").getAsInt(),
                        "show_unit_wm", pc.get("show_unit_wm").getAsInt()),
                "units", list);
    }

    // ---- test accessors ----

    /** The preferences WelcomeActivity stores from this server's config. */
    public Map<String, String> appPreferences() {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : new String[]{"Base_url", "view_url", "ai", "Base_url_task", "Base_url_task_vue",
                "Base_url_upload_file", "Base_url_view_url", "wap_url"}) {
            m.put(k, base);
        }
        m.put("upLoadKey", uploadKey);
        m.put("qr", base);
        m.put("servicePhone", data.getAsJsonObject("platform").get("kefu").getAsString());
        return m;
    }

    /** The code drawn in the captcha image at this URL, or null. */
    public synchronized String captchaCode(String imageUrl) {
        return captchas.get(imageUrl.substring(imageUrl.lastIndexOf('/') + 1).replace(".png", ""));
    }

    /** The last SMS code sent to this phone, or null. */
    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /**
     * A teacher with this phone and real name ("" for none), optionally in 三年级1班 of the first
     * school (subject 21, 数学); returns a tbkt token for it.
     */
    public synchronized String seedTeacher(String phone, String realName, boolean withClass) {
        User u = teacherByPhone(phone);
        if (u == null) {
            u = newUser(phone, 3);
        }
        u.realName = realName;
        if (withClass) {
            u.teaches.put(unit(4101021, 3, 1).id, u.sid);
        }
        return newToken(u);
    }

    /** The profile data of the token's user, as /account/profile/ answers it, or null. */
    public synchronized JsonObject profile(String token) {
        Integer id = tokens.get(token);
        return id == null ? null : profileOf(users.get(id));
    }

    /** The names of the students in a class. */
    public synchronized List<String> classStudents(int unitClassId) {
        List<String> names = new ArrayList<>();
        Unit u = units.get(unitClassId);
        if (u != null) {
            u.students.forEach(id -> names.add(users.get(id).realName));
        }
        return names;
    }

    /** The password a teacher set through /account/edit_pwd/ (decoded), or null. */
    public synchronized String password(String phone) {
        User u = teacherByPhone(phone);
        return u == null ? null : u.password;
    }

    /** The feedback texts received, in order. */
    public synchronized List<String> suggestions() {
        return new ArrayList<>(suggestions);
    }

    /** How many class shares /unit/region/teacher/share recorded. */
    public synchronized int shareCount() {
        return shares;
    }

    /** The school_id of each share that ShareUtil reported to /share/share_out, in order. */
    public synchronized List<String> sharedSchools() {
        return new ArrayList<>(sharedSchools);
    }

    /** 1: the app shows the class tab; 0: it leaves it out. */
    public synchronized void setShowUnit(int showUnit) {
        data.getAsJsonObject("platform").addProperty("show_unit", showUnit);
    }

    /** Stored bytes under a file url (absolute or relative, as answered), or null. */
    public synchronized byte[] file(String fileUrl) {
        Http.Raw f = files.get(UploadHandlers.key(this, fileUrl));
        return f == null ? null : f.bytes;
    }

    /** Offers this version from /system/version_check/ to apps with a lower version code. */
    public synchronized void setLatestVersion(int versionCode, String versionName, boolean forced) {
        latestCode = versionCode;
        latestName = versionName;
        latestForced = forced;
    }

    /** "1": the class share link answers an invite image; "2": a web link. */
    public synchronized void setShareType(String type) {
        shareType = type;
    }

    /** While set, /block_upload/ drops each connection without an answer. */
    public void setBlockUploadFailing(boolean failing) {
        blockUploadFailing = failing;
    }

    final Map<String, Http.Handler> unbroken = new HashMap<>();

    /** Until repairRoute, path answers body as a page (status 200), or drops the connection when body is null. */
    public synchronized void breakRoute(String path, String body) {
        unbroken.putIfAbsent(path, routes.get(path));
        routes.put(path, r -> body == null ? null : new Http.Raw(body.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8"));
    }

    /** Undoes breakRoute. */
    public synchronized void repairRoute(String path) {
        routes.put(path, unbroken.remove(path));
    }
}
