/*
 * Stand-in for the school's HTTP server, which can't be had: a small working replacement used by the
 * tests (started in-process on a free port) and for trying the app (run main, start the app with
 * -Dmhomework.server=http://127.0.0.1:<port>). It routes by the operation name after
 * "RestServiceImpl.svc/", parses the "Key=value,..." path parameters and answers with the fields the
 * app reads, from its own state: seed.json plus everything posted, all in the field db.
 * Uses only com.sun.net.httpserver and org.json (Android's old API, as at run time).
 */
package schoolserver;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.ToLongFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class SchoolServer {

    /** All state: the seed as loaded (dates made absolute) plus everything posted. Synchronize on it. */
    public final JSONObject db;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Random random = new Random();

    private static final String SVC = "RestServiceImpl.svc/", JSON = "application/json; charset=utf-8";
    private static final DateTimeFormatter DAY_IN = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("d-MMM-yyyy").toFormatter(Locale.ENGLISH);
    private static final DateTimeFormatter DAY_OUT = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter TIME_IN = new DateTimeFormatterBuilder().parseCaseInsensitive()
            .appendPattern("h:mm a").toFormatter(Locale.ENGLISH);
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
    private static final List<String> MARK_STATUS = Arrays.asList("Present", "Absent", "Medical");
    private static final String[] MARKS = {"Obt", "Act", "Orl", "Pra"};

    private SchoolServer(int port) throws IOException {
        try {
            db = new JSONObject(new String(resource("seed.json"), UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad seed.json", e);
        }
        expandSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "school-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free port. */
    public static SchoolServer start(int port) {
        try {
            return new SchoolServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("school server stand-in did not start", e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        SchoolServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("School server stand-in listening on http://127.0.0.1:" + s.port() + "/");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    private static final class Req {
        String method, op = "", host;
        final Map<String, String> p = new HashMap<>();
        Headers h;
        byte[] body;
        List<Part> parts = new ArrayList<>();
    }

    private record Part(String name, String filename, byte[] data) {}

    private record Res(int status, String type, byte[] body) {}

    private void handle(HttpExchange ex) throws IOException {
        Res res;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.h = ex.getRequestHeaders();
            r.body = ex.getRequestBody().readAllBytes();
            String host = r.h.getFirst("Host"), ct = r.h.getFirst("Content-Type"), raw = ex.getRequestURI().getRawPath();
            r.host = host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
            if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) r.parts = multipart(ct, r.body);
            int i = raw.indexOf(SVC);
            if (i >= 0) {
                String rest = raw.substring(i + SVC.length());
                int slash = rest.indexOf('/');
                r.op = dec(slash < 0 ? rest : rest.substring(0, slash));
                params(slash < 0 ? "" : rest.substring(slash + 1), r.p);
            }
            synchronized (db) {
                res = i >= 0 ? operation(r) : raw.endsWith("/api/Uploadfile/upload") ? upload(r)
                        : raw.startsWith("/files/") || raw.startsWith("/e-book/") ? file(dec(raw.substring(raw.lastIndexOf('/') + 1))) : fail(404, "Not found: " + raw);
            }
        } catch (IllegalArgumentException e) { // a body that is not JSON
            res = fail(400, e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = fail(500, "Server error: " + e);
        }
        try {
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            boolean none = res.body.length == 0 || "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(res.status, none ? -1 : res.body.length);
            if (!none) ex.getResponseBody().write(res.body);
        } finally {
            ex.close();
        }
    }

    /** "Key=value,Key2=v2": a token without '=' belongs to the previous value; values are percent-decoded. */
    private static void params(String s, Map<String, String> out) {
        String last = null;
        for (String tok : s.replaceFirst("^/+", "").split(",", -1)) {
            int e = tok.indexOf('=');
            if (e >= 0) out.put(last = dec(tok.substring(0, e)), dec(tok.substring(e + 1)));
            else if (last != null) out.put(last, out.get(last) + "," + dec(tok));
        }
    }

    /** Percent-decoding as in a URL path: '+' stays '+'; a malformed escape leaves the text as it is. */
    private static String dec(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** Splits a multipart body into parts at the boundary named in the Content-Type (bytes kept 1:1 as ISO-8859-1). */
    private static List<Part> multipart(String ct, byte[] body) {
        List<Part> out = new ArrayList<>();
        Matcher bm = Pattern.compile("(?i)boundary=\"?([^\";]+)").matcher(ct);
        if (!bm.find()) return out;
        String text = new String(body, ISO_8859_1), delim = "--" + bm.group(1).trim();
        int pos = text.indexOf(delim);
        while (pos >= 0 && !text.startsWith("--", pos + delim.length())) {
            int next = text.indexOf(delim, pos + delim.length());
            if (next < 0) break;
            String part = text.substring(pos + delim.length(), next).replaceFirst("\\A\r?\n", "").replaceFirst("\r?\n\\z", "");
            int he = part.indexOf("\r\n\r\n");
            if (he >= 0) {
                String heads = new String(part.substring(0, he).getBytes(ISO_8859_1), UTF_8);
                Matcher n = NAME.matcher(heads.replaceFirst("(?is).*content-disposition:", ""));
                Matcher f = FILENAME.matcher(heads);
                out.add(new Part(n.find() ? n.group(1) : "", f.find() ? f.group(1) : null,
                        part.substring(he + 4).getBytes(ISO_8859_1)));
            }
            pos = next;
        }
        return out;
    }

    private static Res ok(Object json) {
        return new Res(200, JSON, json.toString().getBytes(UTF_8));
    }

    private static Res fail(int status, String message) {
        return new Res(status, JSON, failed(message).toString().getBytes(UTF_8));
    }

    private static JSONObject failed(String message) {
        return obj("Status", "Failed", "Message", message);
    }

    // ------------------------------------------------------------------ routing

    private Res operation(Req r) {
        String op = r.op;
        if (op.startsWith("GetAllClasses") && op.length() > 13) {
            r.p.put("ClgId", op.substring(13));
            op = "GetAllClasses";
        } else if (op.startsWith("StudentHomeworkChecked") && op.length() > 22) {
            r.p.put("Mob", op.substring(22).trim());
            op = "StudentHomeworkChecked";
        }
        Object out = switch (op) {
            case "PostLogin" -> postLogin(body(r));
            case "ForgetPassword" -> forgetPassword(p(r, "Mob").trim());
            case "StudentHomeworkChecked" -> !"GET".equals(r.method) ? checkHomework(body(r))
                    : p(r, "Mob").isEmpty() ? fail(400, "Mobile number missing") : otp(p(r, "Mob"));
            case "PostUpdateFcmKey" -> fcmKey(body(r));
            case "GETALLClassesSChoolWise", "GetAllClasses" -> isSchool(p(r, "ClgId")) ? a("Classes") : new JSONArray();
            case "GETALLTeacher" -> isSchool(p(r, "ClgId")) ? a("Teachers") : new JSONArray();
            case "GETVillage" -> isSchool(p(r, "SchoolId")) ? a("Villages") : new JSONArray();
            case "GetAllTerm" -> a("Terms");
            case "School_Class_Section" -> sections(r);
            case "GetAllSubjectClass" -> subjects(r);
            case "GetStudentsList" -> studentsList(r);
            case "STUDENTINFO" -> studentInfo(p(r, "StudentId"));
            case "GETALLSTUDENTS_SchoolWise" -> children(p(r, "Mob").trim());
            case "GETALLSTUDENTATTENDANCE" -> studentAttendance(p(r, "StudentId"));
            case "Alerts" -> alerts(p(r, "UserID").trim());
            case "GetASSIGNMENTDATA_AllSubject" -> dayList(p(r, "StudentId"), p(r, "Date"));
            case "GetASSIGNMENTDATA" -> homework(r, p(r, "H_W_ID"));
            case "SENDASSIGNMENTDATA" -> sendAssignment(body(r));
            case "PostVideoUpload" -> videoUpload(r);
            case "GetAllUploadVideo_Pdf_Audio" -> allUploads(r);
            case "SENDASSIGNMENTDATABYSTUDENT" -> submit(body(r));
            case "HOMEWORK_RESPONSE" -> homeworkResponse(p(r, "Stu_HW_Id"));
            case "StudentCheckHomework" -> searchSubmissions(r);
            case "StudentCheckHomeworkDetails" -> submissionDetails(p(r, "Stu_HW_Id"));
            case "Post_Stu_ATTENDANCE" -> selfAttendance(body(r));
            case "PostLiveStream" -> postLive(body(r));
            case "GetStudentWiseLiveStream" -> liveClasses(p(r, "StudentId"), p(r, "Date"));
            case "GetAttendance" -> getAttendance(r);
            case "PostAttendance" -> postAttendance(body(r));
            case "GetSubjectWiseMarks" -> getMarks(r);
            case "PostSubjectWiseMarks" -> postMarks(body(r));
            case "GetFeeDetails" -> feeDetails(student(p(r, "StudentId")));
            case "StudentFeeDeposit" -> feeSearch(r);
            case "FeeDepositByMob" -> deposit(body(r));
            case "UpdateUserDetail" -> "POST".equals(r.method) ? notify(r) : fail(405, "UpdateUserDetail takes a multipart POST");
            default -> fail(404, "Unknown operation " + op);
        };
        return out instanceof Res res ? res : ok(out);
    }

    // ------------------------------------------------------------------ small helpers

    private static String p(Req r, String k) {
        return r.p.getOrDefault(k, "");
    }

    /** A request header, trimmed; UTF-8 bytes that arrived as ISO-8859-1 characters become text again. */
    private static String hv(Req r, String k) {
        String v = r.h.getFirst(k);
        if (v == null) return "";
        String u = new String(v.getBytes(ISO_8859_1), UTF_8);
        return (u.indexOf('\uFFFD') >= 0 ? v : u).trim();
    }

    private static Object parse(String text) {
        try {
            return text.startsWith("[") ? new JSONArray(text) : new JSONObject(text.isEmpty() ? "{}" : text);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad JSON: " + e.getMessage());
        }
    }

    /** The JSON object of the body (or the first element of a JSON array body). */
    private static JSONObject body(Req r) {
        Object o = parse(new String(r.body, UTF_8).trim());
        JSONObject first = o instanceof JSONArray ? ((JSONArray) o).optJSONObject(0) : (JSONObject) o;
        return first == null ? new JSONObject() : first;
    }

    /** Sets key/value pairs on o; Android's put only throws for NaN numbers or a null name. */
    private static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject obj(Object... kv) {
        return put(new JSONObject(), kv);
    }

    /** Copies the named keys (as strings) from src, then adds the extra key/value pairs. */
    private static JSONObject pick(JSONObject src, String keys, Object... extra) {
        JSONObject o = new JSONObject();
        for (String k : keys.split(" ")) put(o, k, s(src, k));
        return put(o, extra);
    }

    private static String s(JSONObject o, String k) {
        return o == null ? "" : o.optString(k);
    }

    private static long lng(JSONObject o, String k) {
        Object v = o.opt(k);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    private static int num(String v) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Placeholders the app sends for "nothing chosen". */
    private static boolean none(String v) {
        return v == null || v.trim().isEmpty() || v.equals("null") || v.equals("0") || v.equals("-1");
    }

    /** A list joined by ',' (GET paths) or '::' (POST bodies, headers), placeholders dropped. */
    private static JSONArray ids(String v) {
        JSONArray a = new JSONArray();
        for (String x : v.split(",|::")) if (!none(x) && !contains(a, x.trim())) a.put(x.trim());
        return a;
    }

    private static boolean contains(JSONArray a, String v) {
        for (int i = 0; a != null && i < a.length(); i++) if (a.optString(i).equals(v)) return true;
        return false;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) l.add(a.optJSONObject(i));
        return l;
    }

    /** The rows, largest key first (newest first for dates and times). */
    private static List<JSONObject> newest(List<JSONObject> rows, ToLongFunction<JSONObject> key) {
        rows.sort(Comparator.comparingLong(key).reversed());
        return rows;
    }

    private static JSONObject find(JSONArray a, String k, String v) {
        for (JSONObject o : list(a)) if (s(o, k).equals(v)) return o;
        return null;
    }

    private JSONArray a(String k) {
        if (db.optJSONArray(k) == null) put(db, k, new JSONArray());
        return db.optJSONArray(k);
    }

    private JSONObject o(String k) {
        if (db.optJSONObject(k) == null) put(db, k, new JSONObject());
        return db.optJSONObject(k);
    }

    private String nextId() {
        put(db, "NextId", db.optInt("NextId", 5000) + 1);
        return String.valueOf(db.optInt("NextId"));
    }

    /** dd-MMM-yyyy (English or default locale) or yyyy-MM-dd[ HH:mm:ss]; null if neither. */
    private static LocalDate date(String v) {
        DateTimeFormatter[] formats = {DAY_IN, DateTimeFormatter.ofPattern("d-MMM-yyyy"), DateTimeFormatter.ISO_LOCAL_DATE};
        for (DateTimeFormatter f : formats)
            try {
                return LocalDate.parse(f == formats[2] && v.length() > 10 ? v.substring(0, 10) : v.trim(), f);
            } catch (RuntimeException ignored) {
            }
        return null;
    }

    private static String day(LocalDate d) {
        return d == null ? "" : DAY_OUT.format(d);
    }

    private static long epochDay(JSONObject o, String k) {
        LocalDate d = date(s(o, k));
        return d == null ? Long.MIN_VALUE : d.toEpochDay();
    }

    private static boolean within(LocalDate d, LocalDate from, LocalDate to) {
        return d != null && (from == null || !d.isBefore(from)) && (to == null || !d.isAfter(to));
    }

    private static LocalTime time(String v) {
        try {
            return LocalTime.parse(v.trim(), TIME_IN);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String stamp(long at) {
        return STAMP.format(LocalDateTime.ofInstant(Instant.ofEpochMilli(at), ZoneId.systemDefault()));
    }

    private JSONObject school() {
        return db.optJSONObject("School");
    }

    private boolean isSchool(String id) {
        return s(school(), "ClgId").equals(id.trim());
    }

    private JSONObject student(String id) {
        return find(a("Students"), "StudentId", id.trim());
    }

    private JSONObject subject(String idOrCode) {
        JSONObject x = find(a("Subjects"), "SubjectId", idOrCode);
        return x != null ? x : find(a("Subjects"), "SubjectCode", idOrCode);
    }

    private String subjectName(JSONObject item) {
        return s(subject(s(item, "SubjectId")), "SubjectName");
    }

    private String classSection(JSONObject st) {
        return s(find(a("Classes"), "Class_Stre_Code", s(st, "ClassID")), "CName") + " "
                + s(find(a("Sections"), "SectionID", s(st, "SectionID")), "SectionName");
    }

    /** Whether an item with "Classes"/"Sections" lists (homework, live class) is meant for this student. */
    private static boolean meantFor(JSONObject item, JSONObject st) {
        JSONArray secs = item.optJSONArray("Sections");
        return contains(item.optJSONArray("Classes"), s(st, "ClassID"))
                && (secs == null || secs.length() == 0 || contains(secs, s(st, "SectionID")));
    }

    private int audience(JSONObject item) {
        return (int) list(a("Students")).stream().filter(st -> meantFor(item, st)).count();
    }

    /** Students of a class and section (placeholders match all), by class, section and roll number. */
    private List<JSONObject> students(String cls, String sec) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject st : list(a("Students")))
            if ((none(cls) || s(st, "ClassID").equals(cls)) && (none(sec) || s(st, "SectionID").equals(sec))) l.add(st);
        l.sort(Comparator.comparing((JSONObject st) -> s(st, "ClassID") + "/" + s(st, "SectionID"))
                .thenComparingInt(st -> num(s(st, "RollNo"))));
        return l;
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = SchoolServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException("missing resource " + name);
            return in.readAllBytes();
        }
    }

    private byte[] fileBytes(String name) {
        return Base64.getDecoder().decode(s(o("Files").optJSONObject(name), "Base64"));
    }

    /** Stores bytes under a fresh, safe name and returns that name. */
    private String storeFile(String wanted, byte[] data) {
        String name = wanted == null ? "" : wanted.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.isEmpty() || name.startsWith(".")) name = "file" + name;
        if (o("Files").has(name)) name = nextId() + "-" + name;
        put(o("Files"), name, obj("Base64", Base64.getEncoder().encodeToString(data)));
        return name;
    }

    private static String url(Req r, String file) {
        return file.isEmpty() ? "" : "http://" + r.host + "/files/" + file;
    }

    private static Part filePart(Req r) {
        for (Part part : r.parts) if (part.name.equals("File")) return part;
        for (Part part : r.parts) if (part.filename != null) return part;
        return null;
    }

    private void sms(String mobile, String text) {
        a("Sms").put(obj("Mobile", mobile, "Text", text, "Time", stamp(System.currentTimeMillis())));
    }

    // ------------------------------------------------------------------ seed

    /** Turns the seed's day offsets into dates (relative to today) and image file names into Base64. */
    private void expandSeed() throws IOException {
        LocalDate today = LocalDate.now();
        JSONArray samples = a("SampleFiles");
        for (int i = 0; i < samples.length(); i++) storeFile(samples.optString(i), resource(samples.optString(i)));
        String[][] dates = {{"Homeworks", "HWDate"}, {"LiveClasses", "HWDate"}, {"Attendance", "AttDate"},
                {"SelfAttendance", "AttDate"}};
        for (String[] d : dates)
            for (JSONObject x : list(a(d[0]))) put(x, d[1], day(today.plusDays(lng(x, "DayOffset"))));
        String[][] images = {{"Homeworks", "ImageFile", "Base64"}, {"Submissions", "ImageFile", "Base64"},
                {"Submissions", "Check_ImageFile", "Check_BaseImage"}};
        for (String[] m : images)
            for (JSONObject x : list(a(m[0])))
                if (x.has(m[1])) put(x, m[2], Base64.getUrlEncoder().encodeToString(fileBytes(s(x, m[1]))));
        for (JSONObject al : list(a("Alerts"))) {
            LocalTime t = time(s(al, "Time"));
            long at = today.plusDays(lng(al, "DayOffset")).atTime(t == null ? LocalTime.NOON : t)
                    .atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            put(al, "At", at, "Time", stamp(at));
        }
    }

    // ------------------------------------------------------------------ login, OTP, FCM

    private JSONObject loginUser(String id) {
        return find(a("LoginUsers"), "UserId", id.trim());
    }

    /** A parent's or the school's login (USER_TYPE); the school's name and id go to the screens after it. */
    private JSONObject postLogin(JSONObject b) {
        JSONObject u = loginUser(s(b, "USER_ID"));
        if (u == null || !s(u, "Password").equals(s(b, "PASSWORD"))
                || !s(u, "UserType").equalsIgnoreCase(s(b, "USER_TYPE").trim()))
            return obj("STATUS", "FAILED", "MESSAGE", "Invalid user id or password");
        return obj("STATUS", "SUCCESS", "MESSAGE", "Login successful", "SchoolName", s(school(), "SchoolName"),
                "ClgId", s(school(), "ClgId"));
    }

    private JSONObject forgetPassword(String mob) {
        JSONObject u = loginUser(mob);
        if (u == null || !s(u, "UserType").equals("Parent")) return failed("Mobile number " + mob + " is not registered.");
        sms(mob, "Your mHomework password is " + s(u, "Password"));
        return obj("Message", "Your password has been sent by SMS to " + mob + ".");
    }

    /**
     * GET StudentHomeworkChecked<mobile>: the first call (or one after the OTP's 150 s) answers a fresh OTP
     * as text; the next call answers the user. An unknown mobile becomes a parent login (password = mobile).
     */
    private Res otp(String mob) {
        JSONObject pending = o("Otp").optJSONObject(mob);
        long now = System.currentTimeMillis();
        if (pending == null || now - lng(pending, "At") > 150_000) {
            String code = String.valueOf(1000 + random.nextInt(9000));
            put(o("Otp"), mob, obj("Otp", code, "At", now));
            sms(mob, "Your mHomework OTP is " + code);
            return new Res(200, "text/plain; charset=utf-8", code.getBytes(UTF_8));
        }
        o("Otp").remove(mob);
        boolean known = loginUser(mob) != null;
        if (!known) a("LoginUsers").put(obj("UserId", mob, "Password", mob, "UserType", "Parent"));
        return ok(obj("Id", mob, "Status", known ? "Existing" : "New"));
    }

    private JSONObject fcmKey(JSONObject b) {
        String user = s(b, "UserName").trim(), key = s(b, "Fcm_Key").trim();
        if (user.isEmpty() || key.isEmpty()) return failed("UserName and Fcm_Key are needed");
        put(o("FcmKeys"), user, key);
        return obj("Status", "Sucess", "Message", "FCM key saved for " + user);
    }

    // ------------------------------------------------------------------ lists

    /** Sections of one or more classes; with several classes the class name prefixes the section name. */
    private JSONArray sections(Req r) {
        JSONArray out = new JSONArray(), classes = ids(p(r, "ClassID"));
        for (JSONObject x : list(a("Sections")))
            if (isSchool(p(r, "SchoolId")) && contains(classes, s(x, "ClassID")))
                out.put(pick(x, "SectionID", "SectionName",
                        classes.length() > 1 ? classSection(pick(x, "ClassID SectionID")) : s(x, "SectionName")));
        return out;
    }

    private JSONArray subjects(Req r) {
        JSONArray out = new JSONArray(), classes = ids(p(r, "ClassID"));
        for (JSONObject x : list(a("Subjects")))
            for (int i = 0; i < classes.length(); i++)
                if (isSchool(p(r, "SchoolId")) && contains(x.optJSONArray("Classes"), classes.optString(i))) {
                    out.put(pick(x, "SubjectId SubjectCode SubjectName"));
                    break;
                }
        return out;
    }

    private JSONArray studentsList(Req r) {
        JSONArray out = new JSONArray();
        if (isSchool(p(r, "SchoolId")) && !none(p(r, "ClassID")))
            for (JSONObject st : students(p(r, "ClassID"), p(r, "Section")))
                out.put(pick(st, "StudentId StudentName"));
        return out;
    }

    private JSONArray studentInfo(String id) {
        JSONObject st = student(id);
        if (st == null) return new JSONArray();
        return new JSONArray().put(pick(st, "Dob RollNo ScholarNo FatherName MotherName",
                "Name", s(st, "StudentName"), "ClassInRoman", classSection(st),
                "Village", s(find(a("Villages"), "VillID", s(st, "VillID")), "VillName"),
                "Photo", Base64.getEncoder().encodeToString(fileBytes("sample.jpg"))));
    }

    private List<JSONObject> childrenOf(String mobile) {
        List<JSONObject> l = new ArrayList<>();
        for (JSONObject st : students("", "")) if (!mobile.isEmpty() && s(st, "Mobile").equals(mobile)) l.add(st);
        return l;
    }

    private JSONArray children(String mobile) {
        JSONArray out = new JSONArray();
        for (JSONObject st : childrenOf(mobile)) out.put(pick(st, "StudentId StudentName ClassID"));
        return out;
    }

    /** The school's attendance records and the student's own presence marks, newest first. */
    private JSONArray studentAttendance(String id) {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject at : list(a("Attendance")))
            if (s(at, "StudentId").equals(id))
                rows.add(pick(at, "AttDate", "Status", at.optBoolean("IsPresent") ? "Present" : "Absent"));
        for (JSONObject at : list(a("SelfAttendance")))
            if (s(at, "StudentId").equals(id)) rows.add(pick(at, "AttDate", "Status", "Present (self)"));
        return new JSONArray(newest(rows, x -> epochDay(x, "AttDate")));
    }

    /** The seed's alerts for this parent plus notifications sent to one of the parent's children, newest first. */
    private JSONArray alerts(String mobile) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject al : list(a("Alerts"))) if (s(al, "Mobile").equals(mobile)) mine.add(al);
        for (JSONObject n : list(a("Notifications")))
            if (childrenOf(mobile).stream().anyMatch(st -> contains(n.optJSONArray("Students"), s(st, "StudentId")))) mine.add(n);
        JSONArray out = new JSONArray();
        for (JSONObject x : newest(mine, x -> lng(x, "At")))
            out.put(pick(x, "Title Time", "SubTitle", s(x, x.has("Message") ? "Message" : "SubTitle")));
        return out;
    }

    // ------------------------------------------------------------------ homework

    private JSONObject submission(String studentId, String hwId) {
        for (JSONObject x : list(a("Submissions")))
            if (s(x, "StudentId").equals(studentId) && s(x, "H_W_ID").equals(hwId)) return x;
        return null;
    }

    private static boolean isFile(String type) {
        return Arrays.asList("MP4", "3GP", "PDF").contains(type.toUpperCase(Locale.ROOT));
    }

    /** A student's homework of one day, with the file type in SubjectName and the submitted/checked flags. */
    private JSONArray dayList(String studentId, String dateText) {
        JSONArray out = new JSONArray();
        JSONObject st = student(studentId);
        LocalDate d = date(dateText);
        for (JSONObject hw : list(a("Homeworks"))) {
            if (st == null || d == null || !d.equals(date(s(hw, "HWDate"))) || !meantFor(hw, st)) continue;
            JSONObject sub = submission(studentId, s(hw, "H_W_ID")), subj = subject(s(hw, "SubjectId"));
            boolean checked = sub != null && sub.optBoolean("Checked");
            String type = s(hw, "Type").toUpperCase(Locale.ROOT);
            out.put(pick(hw, "SubjectId H_W_ID", "SubjectName", s(subj, "SubjectName") + (isFile(type) ? " (" + type + ")" : ""),
                    "Status", checked ? "Checked" : sub != null ? "Submitted" : "Pending",
                    "IS_SUBMITTED", sub != null, "IS_CHECKED", checked, "Homework_CheckedID", s(sub, "Stu_HW_Id")));
        }
        return out;
    }

    private JSONObject homework(Req r, String id) {
        JSONObject hw = find(a("Homeworks"), "H_W_ID", id);
        if (hw == null) return obj("Message", "No homework " + id);
        return pick(hw, "Type Text Hyperlink", "Url", url(r, s(hw, "File")), "BaseImage", s(hw, "Base64"));
    }

    /** Completes and stores a homework from the fields every kind shares; answers the reply. */
    private JSONObject newHomework(JSONObject hw, String school, String classes, String sections, String subject, String date) {
        LocalDate d = date(date);
        if (!isSchool(school) || ids(classes).length() == 0 || subject(subject) == null || d == null)
            return failed("Needs a known SchoolId, at least one class, a known Subject and a dd-MMM-yyyy date");
        a("Homeworks").put(put(hw, "H_W_ID", nextId(), "Classes", ids(classes), "Sections", ids(sections),
                "SubjectId", s(subject(subject), "SubjectId"), "HWDate", day(d)));
        return obj("Status", "Success", "H_W_ID", s(hw, "H_W_ID"),
                "Message", "Assignment saved for " + audience(hw) + " students on " + day(d));
    }

    private JSONObject sendAssignment(JSONObject b) {
        return newHomework(pick(b, "Text Hyperlink Base64", "Type", b.optString("Type", "text")),
                s(b, "SchoolId"), s(b, "ClassID"), s(b, "Section"), s(b, "Subject"), s(b, "HWDate"));
    }

    /** Ion / Volley multipart: the metadata in headers, the file in part "File" (may be empty). */
    private JSONObject videoUpload(Req r) {
        Part f = filePart(r);
        String ext = hv(r, "FEXT").replace(".", "").toLowerCase(Locale.ROOT);
        if (ext.isEmpty() && f != null && f.filename() != null)
            ext = f.filename().replaceFirst(".*\\.", "").toLowerCase(Locale.ROOT);
        JSONObject hw = obj("Type", ext.toUpperCase(Locale.ROOT), "Title", hv(r, "Title"), "Text", hv(r, "Title"),
                "Hyperlink", hv(r, "Hyperlink"));
        JSONObject res = newHomework(hw, hv(r, "SchoolId"), hv(r, "ClassID"), hv(r, "Section"), hv(r, "Subject"),
                hv(r, "VHWDate"));
        if (!hw.has("H_W_ID")) return res;
        if (f != null) {
            String name = s(hw, "H_W_ID") + "-" + (f.filename() == null ? "file." + ext : f.filename());
            put(hw, "File", storeFile(name, f.data()));
        }
        return put(res, "FileName", s(hw, "File"), "Size", f == null ? 0 : f.data().length, "Url", url(r, s(hw, "File")));
    }

    private JSONArray allUploads(Req r) {
        String cls = p(r, "ClassID"), subj = p(r, "Subject");
        List<JSONObject> given = new ArrayList<>();
        for (JSONObject hw : list(a("Homeworks")))
            if (!s(hw, "File").isEmpty() && isSchool(p(r, "SchoolId"))
                    && (none(cls) || contains(hw.optJSONArray("Classes"), cls)) && (none(subj) || s(hw, "SubjectId").equals(subj))
                    && within(date(s(hw, "HWDate")), date(p(r, "FDate")), date(p(r, "ToDate")))) given.add(hw);
        JSONArray out = new JSONArray();
        for (JSONObject hw : newest(given, x -> epochDay(x, "HWDate")))
            out.put(pick(hw, "Title", "SubjectName", subjectName(hw), "Ext", s(hw, "Type"), "FileUrl", url(r, s(hw, "File"))));
        return out;
    }

    /** The app reads nothing of the reply to this (nor to PostLiveStream and PostSubjectWiseMarks). */
    private JSONObject submit(JSONObject b) {
        String sid = s(b, "StudentId"), hwId = s(b, "H_W_ID");
        if (student(sid) == null || find(a("Homeworks"), "H_W_ID", hwId) == null) return failed("Unknown student or homework");
        JSONObject sub = submission(sid, hwId);
        if (sub == null) a("Submissions").put(sub = obj("Stu_HW_Id", nextId(), "H_W_ID", hwId, "StudentId", sid));
        put(sub, "Text", s(b, "Text"), "Base64", s(b, "Base64"), "Checked", false, "Check_Text", "", "Check_BaseImage", "");
        return new JSONObject();
    }

    private JSONObject homeworkResponse(String id) {
        JSONObject x = find(a("Submissions"), "Stu_HW_Id", id);
        return pick(x != null && x.optBoolean("Checked") ? x : null, "Check_Text Check_BaseImage");
    }

    private JSONArray searchSubmissions(Req r) {
        JSONObject q = body(r);
        String cls = s(q, "ClassID"), sec = s(q, "Section"), subj = s(q, "Subject"), check = s(q, "HCheck");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject sub : list(a("Submissions"))) {
            JSONObject hw = find(a("Homeworks"), "H_W_ID", s(sub, "H_W_ID")), st = student(s(sub, "StudentId"));
            boolean checked = sub.optBoolean("Checked");
            if (hw != null && st != null && isSchool(s(q, "SchoolId"))
                    && within(date(s(hw, "HWDate")), date(s(q, "FDate")), date(s(q, "TDate")))
                    && (none(cls) || s(st, "ClassID").equals(cls)) && (none(sec) || s(st, "SectionID").equals(sec))
                    && (none(subj) || s(hw, "SubjectId").equals(subj)) && !(check.equalsIgnoreCase("True") && !checked)
                    && !(check.equalsIgnoreCase("False") && checked))
                rows.add(pick(sub, "Stu_HW_Id", "SubjectName", subjectName(hw), "Student_Name", s(st, "StudentName"),
                        "HWDate", s(hw, "HWDate"), "IS_CHECKED", checked));
        }
        return new JSONArray(newest(rows, x -> epochDay(x, "HWDate")));
    }

    /** The student's submission, under the same field names HOMEWORK_RESPONSE uses for the check. */
    private JSONObject submissionDetails(String id) {
        JSONObject x = find(a("Submissions"), "Stu_HW_Id", id);
        return obj("Check_Text", s(x, "Text"), "Check_BaseImage", s(x, "Base64"));
    }

    /** POST StudentHomeworkChecked: the teacher's check of one submission. */
    private JSONObject checkHomework(JSONObject b) {
        JSONObject x = find(a("Submissions"), "Stu_HW_Id", s(b, "Stu_HW_Id"));
        if (x == null) return failed("No submitted homework " + s(b, "Stu_HW_Id"));
        put(x, "Checked", true, "Check_Text", s(b, "Check_Text"), "Check_BaseImage", s(b, "Check_BaseImage"));
        return obj("Status", "Success", "Message", "Homework checked");
    }

    // ------------------------------------------------------------------ attendance

    private JSONObject selfAttendance(JSONObject b) {
        JSONObject st = student(s(b, "StudentId"));
        String d = day(date(s(b, "Att_Date")));
        if (st == null || d.isEmpty()) return failed("Unknown StudentId or bad Att_Date");
        for (JSONObject at : list(a("SelfAttendance")))
            if (s(at, "StudentId").equals(s(st, "StudentId")) && s(at, "AttDate").equals(d))
                return obj("Message", "Already marked present on " + d);
        a("SelfAttendance").put(obj("StudentId", s(st, "StudentId"), "AttDate", d));
        return obj("Message", s(st, "StudentName") + " marked present on " + d);
    }

    /** The latest record of that student, day and Type (any Type when Type is empty). */
    private JSONObject attendanceRecord(String studentId, String d, String type) {
        JSONObject found = null;
        for (JSONObject at : list(a("Attendance")))
            if (s(at, "StudentId").equals(studentId) && s(at, "AttDate").equals(d)
                    && (type.isEmpty() || s(at, "Type").equals(type))) found = at;
        return found;
    }

    private JSONObject getAttendance(Req r) {
        String cls = p(r, "ClassID"), sec = p(r, "Section"), type = p(r, "Type"), lang = "English";
        String d = day(date(p(r, "AttendanceDate")));
        JSONArray data = new JSONArray();
        boolean chosen = isSchool(p(r, "SchoolId")) && !none(cls) && !d.isEmpty();
        for (JSONObject st : chosen ? students(cls, sec) : new ArrayList<JSONObject>()) {
            JSONObject rec = attendanceRecord(s(st, "StudentId"), d, type);
            if (rec != null) lang = rec.optString("SMSLanguage", lang);
            data.put(pick(st, "StudentId RollNo StudentName Mobile", "RegNo", s(st, "ScholarNo"),
                    "IsPresent", rec == null || rec.optBoolean("IsPresent")));
        }
        return obj("SMSLanguage", lang, "AttendanceData", data);
    }

    /** Stores one record per student, day and Type (replacing an earlier one) and queues the SMS asked for. */
    private JSONObject postAttendance(JSONObject b) {
        String d = day(date(s(b, "AttendanceDate"))), type = s(b, "Type"), to = s(b, "SMSTo");
        String lang = b.optString("SMSLanguage", "English");
        if (d.isEmpty()) return failed("Bad AttendanceDate");
        int saved = 0, sent = 0;
        JSONArray all = a("Attendance");
        for (JSONObject row : list(b.optJSONArray("AttendanceData"))) {
            JSONObject st = student(s(row, "StudentId"));
            if (st == null) continue;
            boolean present = row.optBoolean("IsPresent");
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject at = all.optJSONObject(i);
                if (s(at, "StudentId").equals(s(st, "StudentId")) && s(at, "AttDate").equals(d) && s(at, "Type").equals(type))
                    all.remove(i);
            }
            all.put(obj("StudentId", s(st, "StudentId"), "AttDate", d, "Type", type, "IsPresent", present, "SMSLanguage", lang));
            saved++;
            if (to.equals("Both") || to.equals(present ? "Present" : "Absent")) {
                sms(s(st, "Mobile"), "[" + lang + "] " + s(st, "StudentName") + " is " + (present ? "present" : "absent")
                        + " on " + d + (type.isEmpty() ? "" : " (" + type + ")"));
                sent++;
            }
        }
        return obj("Status", "Sucess", "Message", "Attendance saved for " + saved + " students, " + sent + " SMS sent");
    }

    // ------------------------------------------------------------------ live classes

    private JSONObject postLive(JSONObject b) {
        LocalDate d = date(s(b, "HWDate"));
        JSONObject subj = subject(s(b, "Subject"));
        if (!isSchool(s(b, "SchoolId")) || ids(s(b, "ClassID")).length() == 0 || subj == null || d == null)
            return failed("SchoolId, ClassID, Subject and HWDate are needed");
        a("LiveClasses").put(pick(b, "StartTime EndTime Hyperlink Text", "Classes", ids(s(b, "ClassID")),
                "Sections", ids(s(b, "Section")), "SubjectId", s(subj, "SubjectId"), "HWDate", day(d)));
        return new JSONObject();
    }

    private JSONArray liveClasses(String studentId, String dateText) {
        JSONObject st = student(studentId);
        LocalDate d = date(dateText);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject lc : list(a("LiveClasses")))
            if (st != null && d != null && d.equals(date(s(lc, "HWDate"))) && meantFor(lc, st))
                rows.add(pick(lc, "StartTime EndTime Hyperlink Text", "Subject", subjectName(lc),
                        "Status", liveStatus(d, time(s(lc, "StartTime")), time(s(lc, "EndTime")))));
        return new JSONArray(newest(rows, x -> time(s(x, "StartTime")) == null ? Long.MIN_VALUE
                : -time(s(x, "StartTime")).toSecondOfDay()));
    }

    private static String liveStatus(LocalDate d, LocalTime from, LocalTime to) {
        LocalDate today = LocalDate.now();
        LocalTime now = LocalTime.now();
        if (d.isBefore(today) || (d.equals(today) && to != null && now.isAfter(to))) return "Over";
        return d.isAfter(today) || (from != null && now.isBefore(from)) ? "Upcoming" : "Current";
    }

    // ------------------------------------------------------------------ marks

    private JSONObject mark(String studentId, String term, String subjectId) {
        for (JSONObject m : list(a("Marks")))
            if (s(m, "StudentId").equals(studentId) && s(m, "TermId").equals(term) && s(m, "SubjectId").equals(subjectId))
                return m;
        return null;
    }

    /** SubjectId here is the SubjectCode (MarkSubmit sends that); the keys come back with PostSubjectWiseMarks. */
    private JSONObject getMarks(Req r) {
        String cls = p(r, "ClassID"), sec = p(r, "Section"), term = p(r, "TermId");
        JSONObject subj = subject(p(r, "SubjectId"));
        JSONArray rows = new JSONArray();
        if (isSchool(p(r, "SchoolId")) && !none(cls) && !none(term) && subj != null)
            for (JSONObject st : students(cls, sec)) {
                JSONObject m = mark(s(st, "StudentId"), term, s(subj, "SubjectId"));
                JSONObject row = pick(st, "StudentId StudentName ScholarNo RollNo",
                        "MAUTOID", m == null ? "0" : s(m, "MAUTOID"), "Status", m == null ? "Present" : s(m, "Status"));
                for (String k : MARKS) put(row, k, m == null ? "0" : s(m, k));
                rows.put(row);
            }
        return pick(db.optJSONObject("MaxMarks"), "Max_Act Max_Obt Max_Orl Max_Pra", "TermId", term,
                "SubjectId", p(r, "SubjectId"), "SubjectWiseStudentList", rows);
    }

    private JSONObject postMarks(JSONObject b) {
        String term = s(b, "TermId");
        JSONObject subj = subject(s(b, "SubjectId"));
        if (none(term) || subj == null) return failed("TermId and SubjectId are needed");
        for (JSONObject row : list(b.optJSONArray("SubjectWiseStudentList"))) {
            String id = s(row, "StudentId"), status = s(row, "Status");
            if (student(id) == null) continue;
            JSONObject m = mark(id, term, s(subj, "SubjectId"));
            if (m == null)
                a("Marks").put(m = obj("MAUTOID", nextId(), "StudentId", id, "TermId", term, "SubjectId", s(subj, "SubjectId")));
            int code = num(status);
            String label = code >= 1 && code <= 3 ? MARK_STATUS.get(code - 1) : status;
            put(m, "Status", MARK_STATUS.contains(label) ? label : "Present");
            for (String k : MARKS) put(m, k, s(row, k).trim().isEmpty() ? "0" : s(row, k).trim());
        }
        return new JSONObject();
    }

    // ------------------------------------------------------------------ fees

    private static int sum(JSONObject st, String k) {
        return list(st.optJSONArray("FeeHeads")).stream().mapToInt(h -> num(s(h, k))).sum();
    }

    /** The object is echoed back by FeeDepositByMob, so it names the student. */
    private JSONObject feeDetails(JSONObject st) {
        if (st == null) return new JSONObject();
        JSONArray rows = new JSONArray();
        for (JSONObject h : list(st.optJSONArray("FeeHeads")))
            rows.put(pick(h, "FeeType FeeTotal Adjest Balance Recived"));
        return pick(st, "StudentId StudentName RollNo FatherName", "FEE_TOTAL", sum(st, "FeeTotal"), "FeeDetails", rows);
    }

    private JSONArray feeSearch(Req r) {
        JSONArray out = new JSONArray();
        String mob = p(r, "Mobile").trim(), vill = p(r, "VillId");
        for (JSONObject st : students(p(r, "ClassID"), p(r, "Section")))
            if (isSchool(p(r, "SchoolId")) && (none(mob) || s(st, "Mobile").equals(mob))
                    && (none(vill) || s(st, "VillID").equals(vill)))
                out.put(pick(st, "StudentId StudentName FatherName Mobile RollNo",
                        "BalFee", sum(st, "Balance"), "TotalFee", sum(st, "FeeTotal")));
        return out;
    }

    /** Spreads an amount over the heads in order: each head's Balance goes down and its field goes up. */
    private static void spread(JSONObject st, int amount, String field) {
        for (JSONObject h : list(st.optJSONArray("FeeHeads"))) {
            int take = Math.min(amount, num(s(h, "Balance")));
            if (take <= 0) continue;
            put(h, "Balance", String.valueOf(num(s(h, "Balance")) - take), field, String.valueOf(num(s(h, field)) + take));
            amount -= take;
        }
    }

    /** Applies the deposit, then the discount, across the heads in order. */
    private JSONObject deposit(JSONObject b) {
        JSONObject st = student(s(b, "StudentId"));
        int dep = b.optInt("DepAmt"), dis = b.optInt("DisAmt"), bal = st == null ? 0 : sum(st, "Balance");
        int left = bal - dep - dis;
        if (st == null || dep <= 0 || dis < 0)
            return failed("Needs a known StudentId, a DepAmt above 0 and a DisAmt not below 0");
        if (left < 0) return failed("Deposit " + dep + " and discount " + dis + " exceed the balance " + bal);
        spread(st, dep, "Recived");
        spread(st, dis, "Adjest");
        return obj("Status", "Success");
    }

    // ------------------------------------------------------------------ notifications and uploads

    /** Ion multipart with the metadata in headers; the file part may be absent. Reaches the audience's parents' alerts. */
    private JSONObject notify(Req r) {
        String to = hv(r, "NOTIFICATION_TO").toUpperCase(Locale.ROOT), cls = hv(r, "CLASS_ID"), sec = hv(r, "SECTION_ID");
        String title = hv(r, "TITLE");
        List<JSONObject> who = new ArrayList<>();
        if (to.equals("ALL")) who = students("", "");
        else if (to.equals("CLASS_WISE") && !none(cls)) who = students(cls, sec);
        else if (to.equals("INDIVIDUAL") && student(hv(r, "STUDENT_ID")) != null) who.add(student(hv(r, "STUDENT_ID")));
        if (title.isEmpty() || !isSchool(hv(r, "SCHOOL_ID")) || who.isEmpty())
            return failed("Needs TITLE, a known SCHOOL_ID and an audience with students");
        JSONArray ids = new JSONArray();
        who.forEach(st -> ids.put(s(st, "StudentId")));
        Part f = filePart(r);
        String file = f == null || f.data().length == 0 ? ""
                : storeFile(hv(r, "FILE_NAME").isEmpty() ? f.filename() : hv(r, "FILE_NAME"), f.data());
        long at = System.currentTimeMillis();
        JSONObject n = obj("ID", "N" + nextId(), "Students", ids, "Title", title, "Message", hv(r, "MESSAGE"), "File", file,
                "At", at, "Time", stamp(at));
        a("Notifications").put(n);
        return obj("Status", "Success", "ID", s(n, "ID"), "FileName", file, "Url", url(r, file),
                "Message", "Notification sent to " + who.size() + " students");
    }

    /** /api/Uploadfile/upload (Volley multipart): stores the file part, answers its stored name and size. */
    private Res upload(Req r) {
        Part f = filePart(r);
        if (f == null) return fail(400, "No file part");
        String name = storeFile(f.filename(), f.data());
        JSONObject fields = new JSONObject();
        for (Part part : r.parts) if (part.filename() == null) put(fields, part.name(), new String(part.data(), UTF_8));
        a("Uploads").put(obj("FileName", name, "Fields", fields));
        return ok(obj("Status", "Success", "Message", "File uploaded", "FileName", name, "Size", f.data().length,
                "Url", url(r, name)));
    }

    private Res file(String name) {
        if (o("Files").optJSONObject(name) == null) return fail(404, "No file " + name);
        String ext = name.replaceFirst(".*\\.", "").toLowerCase(Locale.ROOT);
        String type = ext.matches("jpe?g") ? "image/jpeg" : ext.equals("pdf") ? "application/pdf"
                : ext.equals("3gp") ? "audio/3gpp" : ext.equals("mp4") ? "video/mp4" : "application/octet-stream";
        return new Res(200, type, fileBytes(name));
    }
}
