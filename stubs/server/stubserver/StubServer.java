// Stand-in for the app's server, which can't be had here. It keeps members, messages, friends,
// ignore lists, reports, hotline posts, tokens, uploads and sessions in memory, seeded from
// stubs/server/seed.json, and answers the paths the app calls with the JSON keys the app reads.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer implements HttpHandler {

    private static final int PAGE_SIZE = 10;
    private static final long SESSION_IDLE_MS = 60 * 60 * 1000L;
    // paths that answer only with a session from login
    private static final Set<String> PROTECTED = new HashSet<>(Arrays.asList("/inbox/list", "/inbox/view",
            "/inbox/details", "/inbox/mark_read", "/inbox/delete", "/new_letter/send", "/new_letter/pic_upload",
            "/friends/list", "/friends/online", "/friends/add", "/misc/suggest", "/search/list", "/details/view",
            "/details/photo", "/ignore/list", "/ignore/add", "/ignore/remove", "/report/send", "/hotline/list",
            "/hotline/save_new"));
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    // error codes; each has a translation under the same name in the seed's strings
    static final String SESSION_ERROR = "ErrorPageIsProtected";
    static final String MEMBERSHIP_ERROR = "ErrorSimpleManMessagesProhibited";
    static final String WRONG_LOGIN = "ErrorWrongLoginOrPassword";
    static final String NOT_FOUND = "ErrorMemberNotFound";
    static final String MESSAGE_NOT_FOUND = "ErrorMessageNotFound";
    static final String EMPTY_MESSAGE = "ErrorEmptyMessage";
    static final String IGNORED = "ErrorYouAreIgnored";
    static final String NO_CREDITS = "ErrorNotEnoughCredits";
    static final String ALREADY_REPORTED = "ErrorAlreadyReported";
    static final String NOT_IGNORED = "ErrorNotInIgnoreList";
    static final String NO_FILE = "ErrorNoFileUploaded";
    static final String USERNAME_TAKEN = "ErrorUsernameTaken";
    static final String USERNAME_EMPTY = "ErrorUsernameEmpty";
    static final String EMAIL_INVALID = "ErrorEmailInvalid";
    static final String EMAIL_TAKEN = "ErrorEmailTaken";
    static final String PASSWORD_SHORT = "ErrorPasswordTooShort";
    static final String COUNTRY_MISSING = "ErrorCountryMissing";
    static final String CITY_MISSING = "ErrorCityMissing";
    static final String SEX_MISSING = "ErrorSexMissing";
    static final String OBJECTIVE_MISSING = "ErrorObjectiveMissing";

    static class Member {
        int id, age, countryId, cityId, isOnline, isWap, credits;
        String login, password, email, sex, otherCity, picture, phone;
        double lat = Double.NaN, lng = Double.NaN;
    }

    static class Message {
        long id, sent;
        int from, to;
        String content;
        Map<String, String> attachment;
        boolean read, responsed;
        Long repliedId;
        Set<Integer> deletedBy = new HashSet<>();
    }

    static class Hotline {
        int member;
        String phone, message;
        long posted;
    }

    static class Session {
        String id;
        int member;
        long lastUsed;
    }

    /** A file answer: its content type and bytes. */
    static class Bytes {
        final String type;
        final byte[] data;

        Bytes(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    private final HttpServer server;
    private final String base;
    private final JsonObject seed;
    private final Map<Integer, Member> members = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<Integer, Set<Integer>> friends = new HashMap<>();
    private final Map<Integer, Set<Integer>> ignored = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<Hotline> hotlines = new ArrayList<>();
    private final Map<Integer, String> tokens = new HashMap<>();
    private final List<String> unboundTokens = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private long nextMessageId = 1;
    private int nextUpload = 1;

    private StubServer(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        loadSeed();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + getPort() + "/";
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        StubServer s = start(Integer.parseInt(args[0]));
        System.out.println("Stub server listening on 127.0.0.1:" + s.getPort());
        Thread.currentThread().join();
    }

    private void loadSeed() {
        long now = System.currentTimeMillis();
        for (JsonElement e : seed.getAsJsonArray("members")) {
            JsonObject o = e.getAsJsonObject();
            Member m = new Member();
            m.id = o.get("Member_ID").getAsInt();
            m.login = str(o, "Login");
            m.password = str(o, "Password");
            m.email = str(o, "Email");
            m.sex = str(o, "Sex");
            m.age = o.get("Age").getAsInt();
            m.countryId = o.has("Country_ID") ? o.get("Country_ID").getAsInt() : 0;
            m.cityId = o.has("City_ID") ? o.get("City_ID").getAsInt() : 0;
            m.otherCity = str(o, "OtherCity");
            m.isOnline = o.get("IsOnline").getAsInt();
            m.isWap = o.get("IsWap").getAsInt();
            m.picture = str(o, "Picture");
            m.phone = str(o, "MobilePhone");
            m.credits = o.get("Credits").getAsInt();
            m.lat = o.get("Lat").getAsDouble();
            m.lng = o.get("Lng").getAsDouble();
            members.put(m.id, m);
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("friends").entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                set(friends, Integer.parseInt(e.getKey())).add(id.getAsInt());
            }
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("ignored").entrySet()) {
            for (JsonElement id : e.getValue().getAsJsonArray()) {
                set(ignored, Integer.parseInt(e.getKey())).add(id.getAsInt());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("messages")) {
            JsonObject o = e.getAsJsonObject();
            Message m = new Message();
            m.from = o.get("from").getAsInt();
            m.to = o.get("to").getAsInt();
            m.content = str(o, "content");
            if (o.has("attachment")) {
                m.attachment = new LinkedHashMap<>();
                for (Map.Entry<String, JsonElement> a : o.getAsJsonObject("attachment").entrySet()) {
                    m.attachment.put(a.getKey(), a.getValue().getAsString());
                }
            }
            m.sent = now - o.get("minutes_ago").getAsLong() * 60000L;
            m.read = o.get("read").getAsBoolean();
            messages.add(m);
        }
        messages.sort((a, b) -> Long.compare(a.sent, b.sent));
        for (Message m : messages) {
            m.id = nextMessageId++;
        }
        for (JsonElement e : seed.getAsJsonArray("uploads")) {
            uploads.put(e.getAsString(), image(e.getAsString(), 120, "png"));
        }
        for (JsonElement e : seed.getAsJsonArray("hotlines")) {
            JsonObject o = e.getAsJsonObject();
            Hotline h = new Hotline();
            h.member = o.has("member") ? o.get("member").getAsInt() : 0;
            h.phone = o.has("phone") ? str(o, "phone") : (members.containsKey(h.member) ? members.get(h.member).phone : null);
            h.message = str(o, "message");
            h.posted = now - o.get("minutes_ago").getAsLong() * 60000L;
            hotlines.add(h);
        }
    }

    // ---------------------------------------------------------------------------------------
    // HTTP
    // ---------------------------------------------------------------------------------------

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            // A proxy request carries the absolute URI; the host is dropped, so any host works.
            String raw = ex.getRequestURI().toString().replaceFirst("^[a-zA-Z]+://[^/?]*", "");
            int q = raw.indexOf('?');
            String path = (q < 0 ? raw : raw.substring(0, q)).replaceAll("/{2,}", "/");
            if (path.startsWith("/iphone/") || path.equals("/iphone")) {
                path = path.substring("/iphone".length());
            }
            if (path.length() > 1 && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
            }
            Map<String, List<String>> params = new HashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            if (q >= 0) {
                parseForm(raw.substring(q + 1), params);
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null) {
                byte[] body = ex.getRequestBody().readAllBytes();
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                } else if (type.startsWith("multipart/")) {
                    parseMultipart(body, type, params, fileNames, files);
                }
            }
            Object answer;
            synchronized (this) {
                answer = route(path, params, fileNames, files);
            }
            if (answer == null) {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof Bytes) {
                send(ex, 200, ((Bytes) answer).type, ((Bytes) answer).data);
            } else {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    private static void parseForm(String form, Map<String, List<String>> params) throws IOException {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    // Retrofit's @Multipart body: each part has its headers, a blank line, then its bytes.
    private static void parseMultipart(byte[] body, String type, Map<String, List<String>> params,
                                       Map<String, String> fileNames, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!b.find()) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        for (String part : text.split(Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (file.find()) {
                fileNames.put(name.group(1), file.group(1));
                files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.computeIfAbsent(name.group(1), k -> new ArrayList<>())
                        .add(new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private Object route(String path, Map<String, List<String>> p, Map<String, String> fileNames,
                         Map<String, byte[]> files) {
        if (path.startsWith("/ltbn/")) {
            return picture(path.substring("/ltbn/".length()), 64);
        } else if (path.startsWith("/img/smiles/")) {
            String name = path.substring("/img/smiles/".length());
            return seed.getAsJsonObject("smiles").entrySet().stream().anyMatch(e -> e.getValue().getAsString().equals(name))
                    ? new Bytes("image/gif", image(name, 20, "gif")) : null;
        } else if (path.startsWith("/uploads/")) {
            byte[] data = uploads.get(path.substring("/uploads/".length()));
            return data == null ? null : new Bytes(guessType(path), data);
        }
        switch (path) {
            case "/auth/login":
                return login(p);
            case "/logout":
                return logout(p);
            case "/forgot/send_psw":
                return forgot(p);
            case "/register/submit":
                return register(p);
            case "/misc/countries":
                return countries();
            case "/misc/cities":
                return cities(p);
            case "/misc/configs":
                return configs();
            case "/misc/smiles":
                return answer("smiles", seed.get("smiles"));
            case "/misc/strings":
                return answer("strings", seed.get("strings"));
            case "/profile/gcms":
                return registerToken(p);
            default:
                break;
        }
        if (!PROTECTED.contains(path)) {
            return null;
        }
        Session s = session(p);
        if (s == null) {
            return error(SESSION_ERROR);
        }
        Member me = members.get(s.member);
        switch (path) {
            case "/inbox/list":
                return inbox(s, me, p);
            case "/inbox/view":
                return conversation(s, me, p);
            case "/inbox/details":
                return message(s, me, p);
            case "/inbox/mark_read":
                return markRead(s, me, p);
            case "/inbox/delete":
                return delete(s, me, p);
            case "/new_letter/send":
                return sendMessage(s, me, p);
            case "/new_letter/pic_upload":
                return upload(s, fileNames, files);
            case "/friends/list":
                return friendList(s, me, false);
            case "/friends/online":
                return friendList(s, me, true);
            case "/friends/add":
                return addFriend(s, me, p);
            case "/misc/suggest":
                return suggest(s, me, p);
            case "/search/list":
                return nearby(s, me, p);
            case "/details/view":
                return details(s, p);
            case "/details/photo":
                return picture(first(p, "id"), 240);
            case "/ignore/list":
                return ignoreList(me);
            case "/ignore/add":
                return ignore(s, me, p, true);
            case "/ignore/remove":
                return ignore(s, me, p, false);
            case "/report/send":
                return report(s, me, p);
            case "/hotline/list":
                return hotlineList(s, me, p);
            case "/hotline/save_new":
                return hotlinePost(s, me, p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Answers
    // ---------------------------------------------------------------------------------------

    private Map<String, Object> login(Map<String, List<String>> p) {
        Member m = byLogin(first(p, "username"));
        if (m == null || !m.password.equals(first(p, "password"))) {
            return error(WRONG_LOGIN);
        }
        if (first(p, "clat") != null && first(p, "clng") != null) {
            m.lat = Double.parseDouble(first(p, "clat"));
            m.lng = Double.parseDouble(first(p, "clng"));
        }
        String token = first(p, "gcm_reg_id");
        if (token != null && !token.isEmpty()) {
            tokens.put(m.id, token);
        }
        m.isOnline = 1;
        Session s = new Session();
        s.id = UUID.randomUUID().toString().replace("-", "");
        s.member = m.id;
        s.lastUsed = System.currentTimeMillis();
        sessions.put(s.id, s);
        Map<String, Object> user = memberRow(m);
        Map<String, String> friendIds = new LinkedHashMap<>();
        for (int f : set(friends, m.id)) {
            friendIds.put(String.valueOf(friendIds.size()), String.valueOf(f));
        }
        user.put("MyFriendIds", friendIds);
        Map<String, Object> a = ok(s);
        a.put("user", user);
        a.put("payment_url", seed.get("payment_url").getAsString());
        return a;
    }

    private Map<String, Object> logout(Map<String, List<String>> p) {
        Session s = sessions.remove(first(p, "session_id"));
        if (s != null && sessions.values().stream().noneMatch(o -> o.member == s.member)) {
            members.get(s.member).isOnline = 0;
        }
        return answer(null, null);
    }

    private Map<String, Object> forgot(Map<String, List<String>> p) {
        String email = first(p, "email");
        for (Member m : members.values()) {
            if (email != null ? email.equalsIgnoreCase(m.email) : m.login.equalsIgnoreCase(first(p, "username"))) {
                return answer(null, null);
            }
        }
        return error(NOT_FOUND);
    }

    private Map<String, Object> register(Map<String, List<String>> p) {
        Map<String, String> errors = new LinkedHashMap<>();
        String username = first(p, "username") == null ? "" : first(p, "username").trim();
        String email = first(p, "email") == null ? "" : first(p, "email").trim();
        if (username.isEmpty()) {
            errors.put("username", USERNAME_EMPTY);
        } else if (byLogin(username) != null) {
            errors.put("username", USERNAME_TAKEN);
        }
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", EMAIL_INVALID);
        } else if (members.values().stream().anyMatch(m -> email.equalsIgnoreCase(m.email))) {
            errors.put("email", EMAIL_TAKEN);
        }
        String password = first(p, "password");
        if (password == null || password.length() < 4) {
            errors.put("password", PASSWORD_SHORT);
        }
        JsonObject country = country(number(p, "country_id", -1));
        String otherCity = first(p, "other_city");
        long cityId = number(p, "city_id", -1);
        if (country == null) {
            errors.put("country_id", COUNTRY_MISSING);
        } else if (country.getAsJsonArray("cities").size() > 0 ? city(country, cityId) == null
                : otherCity == null || otherCity.trim().isEmpty()) {
            errors.put("city_id", CITY_MISSING);
        }
        String sex = String.valueOf(number(p, "sex", -1));
        if (!sex.matches("1|2|4")) {
            errors.put("sex", SEX_MISSING);
        }
        boolean objective = false;
        for (JsonElement id : seed.getAsJsonObject("strings").getAsJsonObject("Objective").getAsJsonArray("String_ID")) {
            objective |= id.getAsLong() == number(p, "objective_ids", -1);
        }
        if (!objective) {
            errors.put("objective_ids", OBJECTIVE_MISSING);
        }
        if (!errors.isEmpty()) {
            Map<String, Object> a = new LinkedHashMap<>();
            a.put("status", "error");
            a.put("error_codes", errors);
            return a;
        }
        Member m = new Member();
        m.id = Collections.max(members.keySet()) + 1;
        m.login = username;
        m.password = password;
        m.email = email;
        m.sex = sex;
        m.countryId = country.get("id").getAsInt();
        m.cityId = country.getAsJsonArray("cities").size() > 0 ? (int) cityId : 0;
        m.otherCity = m.cityId == 0 ? otherCity.trim() : null;
        m.picture = "";
        Calendar now = Calendar.getInstance();
        long year = number(p, "birth_year", 0);
        long month = number(p, "birth_month", 0);
        m.age = year <= 0 ? 0 : (int) (now.get(Calendar.YEAR) - year
                - (now.get(Calendar.MONTH) < month || now.get(Calendar.MONTH) == month
                && now.get(Calendar.DAY_OF_MONTH) < number(p, "birth_day", 0) ? 1 : 0));
        members.put(m.id, m);
        return answer(null, null);
    }

    private Map<String, Object> countries() {
        List<Long> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("countries")) {
            ids.add(e.getAsJsonObject().get("id").getAsLong());
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        return answer("countries", stringArray(ids, names));
    }

    private Map<String, Object> cities(Map<String, List<String>> p) {
        JsonObject country = country(number(p, "country_id", -1));
        if (country == null) {
            return error(NOT_FOUND);
        }
        List<Long> ids = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (JsonElement e : country.getAsJsonArray("cities")) {
            ids.add(e.getAsJsonObject().get("id").getAsLong());
            names.add(e.getAsJsonObject().get("name").getAsString());
        }
        return answer("cities", stringArray(ids, names));
    }

    private Map<String, Object> configs() {
        Map<String, Object> configs = new LinkedHashMap<>();
        configs.put("__CFG_HTTP_PATH_RES", base);
        return answer("configs", configs);
    }

    private Map<String, Object> registerToken(Map<String, List<String>> p) {
        String token = first(p, "new_reg_id");
        String sessionId = first(p, "session_id");
        if (sessionId == null || sessionId.isEmpty()) {
            unboundTokens.add(token);
            return answer(null, null);
        }
        Session s = session(p);
        if (s == null) {
            return error(SESSION_ERROR);
        }
        tokens.put(s.member, token);
        return ok(s);
    }

    private Map<String, Object> inbox(Session s, Member me, Map<String, List<String>> p) {
        long after = number(p, "sent_after", 0) * 1000L;
        Map<Integer, Message> last = new LinkedHashMap<>();
        Map<Integer, Integer> unread = new HashMap<>();
        for (Message m : messages) {
            if (visible(m, me.id) && m.sent > after) {
                int partner = m.from == me.id ? m.to : m.from;
                last.put(partner, m);
                if (m.to == me.id && !m.read) {
                    unread.merge(partner, 1, Integer::sum);
                }
            }
        }
        List<Integer> partners = new ArrayList<>(last.keySet());
        partners.sort((a, b) -> Long.compare(last.get(b).sent, last.get(a).sent));
        List<Object> rows = new ArrayList<>();
        for (int partner : page(partners, (int) number(p, "cur_page", 1))) {
            Map<String, Object> row = memberRow(members.get(partner));
            messageFields(row, last.get(partner), me.id);
            row.put("TotalUnread", unread.getOrDefault(partner, 0));
            rows.add(row);
        }
        Map<String, Object> a = ok(s);
        a.put("messages", rows);
        return a;
    }

    private Map<String, Object> conversation(Session s, Member me, Map<String, List<String>> p) {
        long partner = number(p, "m_id", -1);
        long after = number(p, "sent_after", 0) * 1000L;
        List<Message> list = new ArrayList<>();
        for (Message m : messages) {
            if (visible(m, me.id) && (m.from == partner || m.to == partner) && m.sent > after) {
                list.add(m);
            }
        }
        if (first(p, "last_message_id") != null) {
            // only the newer ones, oldest first
            long lastId = number(p, "last_message_id", 0);
            list.removeIf(m -> m.id <= lastId);
        } else {
            // pages run newest first
            Collections.reverse(list);
            list = page(list, (int) number(p, "cur_page", 1));
        }
        List<Object> rows = new ArrayList<>();
        for (Message m : list) {
            rows.add(messageRow(m, me.id));
            if (m.to == me.id) {
                m.read = true;
            }
        }
        Map<String, Object> a = ok(s);
        a.put("messages", rows);
        return a;
    }

    private Map<String, Object> message(Session s, Member me, Map<String, List<String>> p) {
        Message m = findMessage(me, number(p, "ms_id", -1));
        if (m == null) {
            return error(MESSAGE_NOT_FOUND);
        }
        Map<String, Object> a = ok(s);
        a.put("message", messageRow(m, me.id));
        return a;
    }

    private Map<String, Object> markRead(Session s, Member me, Map<String, List<String>> p) {
        Message m = findMessage(me, number(p, "ms_id", -1));
        if (m == null || m.to != me.id) {
            return error(MESSAGE_NOT_FOUND);
        }
        m.read = true;
        return ok(s);
    }

    private Map<String, Object> delete(Session s, Member me, Map<String, List<String>> p) {
        List<String> ids = p.getOrDefault("items[]", Collections.emptyList());
        for (String id : ids) {
            Message m = findMessage(me, Long.parseLong(id));
            if (m == null) {
                return error(MESSAGE_NOT_FOUND);
            }
            m.deletedBy.add(me.id);
        }
        return ok(s);
    }

    private Map<String, Object> sendMessage(Session s, Member me, Map<String, List<String>> p) {
        Member to = byLogin(first(p, "username"));
        if (to == null) {
            return error(NOT_FOUND);
        }
        String content = first(p, "content") == null ? "" : first(p, "content");
        Map<String, String> attachment = parseAttachments(first(p, "attachments"));
        if (content.trim().isEmpty() && attachment == null) {
            return error(EMPTY_MESSAGE);
        }
        if (set(ignored, to.id).contains(me.id)) {
            return error(IGNORED);
        }
        // Members are unpaid: a man may only answer members who wrote to him first.
        if ("1".equals(me.sex) && messages.stream().noneMatch(m -> m.from == to.id && m.to == me.id)) {
            return error(MEMBERSHIP_ERROR);
        }
        Message m = new Message();
        m.id = nextMessageId++;
        m.from = me.id;
        m.to = to.id;
        m.content = content;
        m.attachment = attachment;
        m.sent = System.currentTimeMillis();
        String replied = first(p, "replied_message_id");
        if (replied != null && !replied.isEmpty()) {
            m.repliedId = Long.parseLong(replied);
            Message original = findMessage(me, m.repliedId);
            if (original != null) {
                original.responsed = true;
            }
        }
        messages.add(m);
        Map<String, Object> a = ok(s);
        a.put("message", messageRow(m, me.id));
        return a;
    }

    // "<stored file>|<shown name>" as ChatFragment sends it; several may be joined by commas.
    private static Map<String, String> parseAttachments(String given) {
        if (given == null || given.trim().isEmpty()) {
            return null;
        }
        Map<String, String> map = new LinkedHashMap<>();
        for (String item : given.split(",")) {
            int bar = item.lastIndexOf('|');
            String file = (bar < 0 ? item : item.substring(0, bar)).trim();
            map.put(bar < 0 ? file.substring(file.lastIndexOf('/') + 1) : item.substring(bar + 1).trim(), file);
        }
        return map;
    }

    private Map<String, Object> upload(Session s, Map<String, String> fileNames, Map<String, byte[]> files) {
        byte[] data = files.get("contents");
        if (data == null) {
            return error(NO_FILE);
        }
        String name = "u" + nextUpload++ + "_" + fileNames.get("contents").replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(name, data);
        Map<String, Object> a = ok(s);
        a.put("filename", name);
        return a;
    }

    private Map<String, Object> friendList(Session s, Member me, boolean onlineOnly) {
        List<Object> rows = new ArrayList<>();
        for (int id : set(friends, me.id)) {
            Member f = members.get(id);
            if (!onlineOnly || f.isOnline == 1) {
                rows.add(memberRow(f));
            }
        }
        Map<String, Object> a = ok(s);
        a.put("friends", rows);
        return a;
    }

    private Map<String, Object> addFriend(Session s, Member me, Map<String, List<String>> p) {
        Member f = members.get((int) number(p, "m_id", -1));
        if (f == null || f.id == me.id) {
            return error(NOT_FOUND);
        }
        set(friends, me.id).add(f.id);
        return ok(s);
    }

    private Map<String, Object> suggest(Session s, Member me, Map<String, List<String>> p) {
        String text = first(p, "username") == null ? "" : first(p, "username").toLowerCase(Locale.ENGLISH);
        List<Object> rows = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.id != me.id && m.login.toLowerCase(Locale.ENGLISH).contains(text)) {
                rows.add(memberRow(m));
            }
        }
        Map<String, Object> a = ok(s);
        a.put("usernames", rows);
        return a;
    }

    private Map<String, Object> nearby(Session s, Member me, Map<String, List<String>> p) {
        long distance = number(p, "distance", 0);
        long gender = number(p, "gender", 0);
        long minAge = number(p, "min_age", 0);
        long maxAge = number(p, "max_age", Integer.MAX_VALUE);
        List<Member> found = new ArrayList<>();
        for (Member m : members.values()) {
            if (m.id != me.id && km(me, m) <= distance && (gender == 0 || String.valueOf(gender).equals(m.sex))
                    && m.age >= minAge && m.age <= maxAge) {
                found.add(m);
            }
        }
        found.sort((a, b) -> Double.compare(km(me, a), km(me, b)));
        List<Object> rows = new ArrayList<>();
        for (Member m : found) {
            rows.add(memberRow(m));
        }
        Map<String, Object> a = ok(s);
        a.put("search_results", rows);
        return a;
    }

    // great-circle distance in km; NaN (no coordinates) never compares as near
    private static double km(Member a, Member b) {
        double dLat = Math.toRadians(b.lat - a.lat);
        double dLng = Math.toRadians(b.lng - a.lng);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    private Map<String, Object> details(Session s, Map<String, List<String>> p) {
        Member m = members.get((int) number(p, "m_id", -1));
        if (m == null) {
            return error(NOT_FOUND);
        }
        Map<String, Object> a = ok(s);
        a.put("member", memberRow(m));
        return a;
    }

    private Map<String, Object> ignoreList(Member me) {
        // ProfileFragment looks for the member id in the whole text, so no other numbers are sent
        return answer("ignore_list", new ArrayList<>(set(ignored, me.id)));
    }

    private Map<String, Object> ignore(Session s, Member me, Map<String, List<String>> p, boolean add) {
        Member m = members.get((int) number(p, "m_id", -1));
        if (m == null || m.id == me.id) {
            return error(NOT_FOUND);
        }
        if (add) {
            set(ignored, me.id).add(m.id);
        } else if (!set(ignored, me.id).remove(m.id)) {
            return error(NOT_IGNORED);
        }
        return ok(s);
    }

    private Map<String, Object> report(Session s, Member me, Map<String, List<String>> p) {
        Member m = members.get((int) number(p, "m_id", -1));
        if (m == null) {
            return error(NOT_FOUND);
        }
        String report = me.id + ":" + m.id + ":" + number(p, "ms_id", 0);
        if (reports.contains(report)) {
            return error(ALREADY_REPORTED);
        }
        reports.add(report);
        return ok(s);
    }

    private Map<String, Object> hotlineList(Session s, Member me, Map<String, List<String>> p) {
        List<Hotline> newest = new ArrayList<>(hotlines);
        newest.sort((a, b) -> Long.compare(b.posted, a.posted));
        List<Object> rows = new ArrayList<>();
        for (Hotline h : page(newest, (int) number(p, "cur_page", 1))) {
            Member m = members.get(h.member);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Message", h.message);
            row.put("Login", m == null ? null : m.login);
            row.put("Picture", m == null || m.picture.isEmpty() ? "" : base + "ltbn/" + m.picture);
            row.put("PostDateTime", date(h.posted));
            row.put("Member_ID", h.member);
            row.put("MobilePhone", h.phone);
            rows.add(row);
        }
        int cost = seed.get("hotline_cost").getAsInt();
        Map<String, Object> a = ok(s);
        a.put("hotlines", rows);
        a.put("hotline_cost", cost);
        a.put("can_create", me.credits >= cost);
        a.put("total_pages", Math.max(1, (hotlines.size() + PAGE_SIZE - 1) / PAGE_SIZE));
        return a;
    }

    private Map<String, Object> hotlinePost(Session s, Member me, Map<String, List<String>> p) {
        String text = first(p, "msg_cont");
        if (text == null || text.trim().isEmpty()) {
            return error(EMPTY_MESSAGE);
        }
        int cost = seed.get("hotline_cost").getAsInt();
        if (me.credits < cost) {
            return error(NO_CREDITS);
        }
        me.credits -= cost;
        Hotline h = new Hotline();
        h.member = me.id;
        h.phone = me.phone;
        h.message = text.trim();
        h.posted = System.currentTimeMillis();
        hotlines.add(h);
        return ok(s);
    }

    // ---------------------------------------------------------------------------------------
    // Rows (keys are the column names of the app's DbHelper)
    // ---------------------------------------------------------------------------------------

    private Map<String, Object> memberRow(Member m) {
        JsonObject country = country(m.countryId);
        JsonObject city = country == null ? null : city(country, m.cityId);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("Member_ID", m.id);
        row.put("Login", m.login);
        row.put("Sex", m.sex);
        row.put("Age", m.age);
        row.put("Country_ID", m.countryId);
        row.put("City_ID", m.cityId);
        row.put("OtherCity", m.otherCity);
        row.put("CountryCode", country == null ? null : country.get("code").getAsString());
        row.put("Country", country == null ? null : country.get("name").getAsString());
        row.put("City", city != null ? city.get("name").getAsString() : m.otherCity);
        row.put("IsOnline", m.isOnline);
        row.put("IsWap", m.isWap);
        row.put("Picture", m.picture);
        row.put("TotalPictures", m.picture.isEmpty() ? "0" : "1");
        return row;
    }

    private Map<String, Object> messageRow(Message m, int viewer) {
        return messageFields(memberRow(members.get(m.from)), m, viewer);
    }

    private Map<String, Object> messageFields(Map<String, Object> row, Message m, int viewer) {
        row.put("Message_ID", m.id);
        row.put("Hash_ID", "c" + Math.min(m.from, m.to) + "x" + Math.max(m.from, m.to));
        row.put("Sender_ID", m.from);
        row.put("Target_ID", m.to);
        row.put("SentDateTime", date(m.sent));
        row.put("IsRead", m.read ? 1 : 0);
        row.put("IsResponsed", m.responsed ? 1 : 0);
        row.put("ResponseMessage_ID", m.repliedId);
        // Members are unpaid, and an unpaid member may not read attachments sent to them.
        if (m.to == viewer && m.attachment != null) {
            row.put("Content", "");
            row.put("ShortContent", "");
            row.put("HiddenAsUnpaid", "HiddenAsUnpaid");
            return row;
        }
        row.put("Content", m.content);
        row.put("ShortContent", m.content.length() > 50 ? m.content.substring(0, 50) : m.content);
        if (m.attachment != null) {
            Map<String, String> links = new LinkedHashMap<>();
            for (Map.Entry<String, String> e : m.attachment.entrySet()) {
                links.put(e.getKey(), e.getValue().startsWith("http") ? e.getValue() : base + "uploads/" + e.getValue());
            }
            row.put("Attachment", links);
        }
        return row;
    }

    // ---------------------------------------------------------------------------------------
    // Helpers
    // ---------------------------------------------------------------------------------------

    private Session session(Map<String, List<String>> p) {
        String id = first(p, "session_id");
        Session s = id == null ? null : sessions.get(id);
        long now = System.currentTimeMillis();
        if (s != null && now - s.lastUsed > SESSION_IDLE_MS) {
            sessions.remove(id);
            return null;
        }
        if (s != null) {
            s.lastUsed = now;
        }
        return s;
    }

    private static Map<String, Object> answer(String key, Object value) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("status", "success");
        if (key != null) {
            a.put(key, value);
        }
        return a;
    }

    private static Map<String, Object> ok(Session s) {
        return answer("session_id", s.id);
    }

    private static Map<String, Object> error(String code) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("status", "error");
        a.put("error_code", Collections.singletonList(code));
        return a;
    }

    private static Map<String, Object> stringArray(List<Long> ids, List<String> names) {
        Map<String, Object> a = new LinkedHashMap<>();
        a.put("String_ID", ids);
        a.put("String", names);
        return a;
    }

    private Member byLogin(String login) {
        for (Member m : members.values()) {
            if (m.login.equalsIgnoreCase(login)) {
                return m;
            }
        }
        return null;
    }

    private Message findMessage(Member me, long id) {
        for (Message m : messages) {
            if (m.id == id && visible(m, me.id)) {
                return m;
            }
        }
        return null;
    }

    private static boolean visible(Message m, int member) {
        return (m.from == member || m.to == member) && !m.deletedBy.contains(member);
    }

    private JsonObject country(long id) {
        for (JsonElement e : seed.getAsJsonArray("countries")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject city(JsonObject country, long id) {
        for (JsonElement e : country.getAsJsonArray("cities")) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static <T> List<T> page(List<T> all, int page) {
        int from = Math.max(0, (Math.max(1, page) - 1) * PAGE_SIZE);
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + PAGE_SIZE)));
    }

    private static Set<Integer> set(Map<Integer, Set<Integer>> map, int key) {
        return map.computeIfAbsent(key, k -> new LinkedHashSet<>());
    }

    private static String first(Map<String, List<String>> p, String key) {
        List<String> values = p.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static long number(Map<String, List<String>> p, String key, long fallback) {
        try {
            return Long.parseLong(first(p, key));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(millis));
    }

    private static String guessType(String name) {
        String lower = name.toLowerCase(Locale.ENGLISH);
        return lower.endsWith(".png") ? "image/png" : lower.endsWith(".gif") ? "image/gif"
                : lower.endsWith(".jpg") || lower.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    private Bytes picture(String name, int size) {
        for (Member m : members.values()) {
            if (!m.picture.isEmpty() && m.picture.equals(name)) {
                return new Bytes("image/png", image(name, size, "png"));
            }
        }
        return null;
    }

    // A solid square whose colour follows from the name, so each picture looks different.
    private byte[] image(String name, int size, String format) {
        return images.computeIfAbsent(format + size + ":" + name, k -> {
            BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xfff) / 4096f, 0.7f, 0.9f);
            for (int x = 0; x < size; x++) {
                for (int y = 0; y < size; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, format, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }
}
