// Stand-in for the launcher's API server (the game's server, not rebuilt): an HTTP server on
// 127.0.0.1 that the README's launcher start and the tests run. It answers main.json with its own
// URLs and each endpoint the launcher's screens call, in the JSON shapes they parse, from state it
// keeps: accounts and sessions, the e-mail codes it "sends" (kept in mail), servers, characters and
// their stats, stories, the FAQ and the game's install link.
package launcherserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class LauncherServer {
    public static final String[] MAIN_KEYS = {"servers", "selectServer", "stories", "storyRead", "faq", "auth", "character",
            "recoveryChar", "selectRecoveryChar", "verifyAuth", "accountDetails", "logout", "play", "cabinet", "checkGPlay",
            "socialBonusInfo", "socialBonusRequest", "skinsCDN", "imagesCDN", "audio", "radio", "gplay_text", "gplay_url", "anal",
            "socialVk", "socialYouTube", "socialInstagram", "socialTelegram", "socialMedia"};

    public static final class Account {
        public final int id;
        public String type;
        public final String email;
        public String pass;
        public String session;
        public int selectedServer = -1;

        Account(int id, String type, String email, String pass) {
            this.id = id;
            this.type = type;
            this.email = email;
            this.pass = pass;
        }
    }

    public static final class Character {
        public final int id;
        public final String name;
        public final String pass;
        public final int skin;
        public int level = 1, exp = 0, maxExp = 8, money = 50000, bank = 0, rank = 0, donate = 0;
        public String frak = "", house = "", biz1 = "", biz2 = "", phone = "";
        public int owner;

        Character(int id, String name, String pass, int skin, int owner) {
            this.id = id;
            this.name = name;
            this.pass = pass;
            this.skin = skin;
            this.owner = owner;
        }
    }

    public static final class Server {
        public final int id;
        public final String name;
        public final boolean recommended;
        public final boolean test;
        public final int colorAccent;
        public final int colorBackground;
        public int online;
        public final int maxOnline = 1000;
        public final Map<String, Character> characters = new LinkedHashMap<>();

        Server(int id, String name, boolean recommended, boolean test, int online, int colorAccent, int colorBackground) {
            this.id = id;
            this.name = name;
            this.recommended = recommended;
            this.test = test;
            this.online = online;
            this.colorAccent = colorAccent;
            this.colorBackground = colorBackground;
        }
    }

    private final HttpServer http;
    public final String base;
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final List<Server> servers = new ArrayList<>();
    /** The last code "mailed" to each address. */
    public final Map<String, String> mail = new HashMap<>();
    /** Each request's path and query, in order. */
    public final List<String> requests = new ArrayList<>();
    public final List<String> analytics = new ArrayList<>();
    /** How long each reply waits, as a slow network would. */
    public volatile long delayMs;
    public final JSONArray stories = new JSONArray();
    public final JSONArray faq = new JSONArray();
    public JSONObject checkGPlay = new JSONObject();
    /** A body sent as it is for a path, in place of its reply, as a broken server would. */
    public final Map<String, String> raw = new HashMap<>();
    private final Map<String, Map<String, String>> pending = new HashMap<>();
    private int nextId = 1000;
    private int nextCode = 482913;

    public LauncherServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/api/";
        servers.add(new Server(1, "Центральный", true, false, 734, 0xFFC120, 0x7C33D9));
        servers.add(new Server(2, "Северный", false, false, 211, 0x4CD964, 0x1F6F8B));
        servers.add(new Server(3, "Южный", false, false, 982, 0xFF5E5E, 0x8B1F3A));
        servers.add(new Server(9, "Тестовый", false, true, 3, 0xFFFFFF, 0x444444));
        try {
            for (int i = 1; i <= 3; i++) {
                stories.put(new JSONObject().put("id", i).put("isNew", true).put("captionTop", "Новость " + i)
                        .put("captionBottom", "Подробности новости " + i).put("detailsUrl", i == 1 ? base + "news/1" : "")
                        .put("imageMiniUrl", base + "img/story" + i + "_mini.png").put("imageFullUrl", base + "img/story" + i + ".png"));
            }
            faq.put(new JSONObject().put("caption", "Как начать играть?").put("text", "Войдите, выберите сервер и создайте персонажа."));
            faq.put(new JSONObject().put("caption", "Я забыл пароль").put("text", "Нажмите «Забыли пароль?» и введите код из письма."));
            checkGPlay.put("url", base + "client").put("text", "Для игры установите клиент.");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        http.createContext("/api/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public Server server(int id) {
        for (Server s : servers) if (s.id == id) return s;
        return null;
    }

    /** An account made as the e-mail sign-up makes it, for tests that start signed up. */
    public synchronized Account addAccount(String email, String pass) {
        Account account = new Account(nextId++, "email", email, pass);
        accounts.put("email:" + email, account);
        return account;
    }

    /** A character as the game makes it, e.g. one left from the old game. */
    public synchronized Character addCharacter(int serverId, String name, String pass, int skin, Account owner) {
        Character character = new Character(nextId++, name, pass, skin, owner == null ? -1 : owner.id);
        server(serverId).characters.put(name, character);
        return character;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delayMs);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            reply(exchange);
        }
    }

    private void reply(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        requests.add(path + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery()));
        try {
            if (path.startsWith("img/") || path.startsWith("skins/")) {
                send(exchange, 200, "image/png", png(path.hashCode() | 0xFF000000));
                return;
            }
            if (raw.containsKey(path)) {
                send(exchange, 200, "application/json", raw.get(path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Account me = session(q);
            JSONObject reply = new JSONObject();
            switch (path) {
                case "main.json":
                    for (String key : MAIN_KEYS) reply.put(key, base + key);
                    reply.put("skinsCDN", base + "skins/%d.png").put("imagesCDN", base + "img/%s");
                    break;
                case "verifyAuth":
                    reply.put("isAuthorized", me != null);
                    break;
                case "servers":
                    reply = servers(me);
                    break;
                case "selectServer":
                    Server chosen = server(Integer.parseInt(q.getOrDefault("serverId", "0")));
                    if (me == null) reply.put("error", "Войдите в аккаунт!");
                    else if (chosen == null || chosen.test) reply.put("error", "Сервер не найден!");
                    else {
                        me.selectedServer = chosen.id;
                        reply.put("error", JSONObject.NULL);
                    }
                    break;
                case "stories":
                    reply.put("storyList", stories);
                    break;
                case "storyRead":
                    for (int i = 0; i < stories.length(); i++) {
                        if (String.valueOf(stories.getJSONObject(i).getInt("id")).equals(q.get("storyId"))) stories.getJSONObject(i).put("isNew", false);
                    }
                    break;
                case "faq":
                    reply.put("faqList", faq);
                    break;
                case "checkGPlay":
                    reply = checkGPlay;
                    break;
                case "anal":
                    analytics.add(q.get("text"));
                    break;
                case "auth":
                    reply = auth(q, me);
                    break;
                case "character":
                    reply = character(q, me);
                    break;
                case "accountDetails":
                    if (me == null) {
                        error(exchange, "Войдите в аккаунт!");
                        return;
                    }
                    reply.put("type", me.type).put("text", me.email);
                    break;
                case "logout":
                    if (me != null) me.session = null;
                    break;
                case "cabinet":
                    Character c = me == null ? null : owned(server(me.selectedServer), me);
                    if (c == null) {
                        error(exchange, "Нет персонажа!");
                        return;
                    }
                    reply.put("skin", c.skin).put("level", c.level).put("exp", c.exp).put("maxExp", c.maxExp).put("money", c.money)
                            .put("bank", c.bank).put("frak", c.frak).put("rank", c.rank).put("house", c.house).put("biz1", c.biz1)
                            .put("biz2", c.biz2).put("donate", c.donate).put("phone", c.phone);
                    break;
                default:
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
            }
            send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
            error(exchange, e.toString());
        }
    }

    private Account session(Map<String, String> q) {
        for (Account a : accounts.values()) {
            if (String.valueOf(a.id).equals(q.get("accountId")) && a.session != null && a.session.equals(q.get("sessionHash"))) return a;
        }
        return null;
    }

    /** The account's character on the server, or null. */
    private static Character owned(Server s, Account me) {
        if (s == null || me == null) return null;
        for (Character c : s.characters.values()) if (c.owner == me.id) return c;
        return null;
    }

    private JSONObject servers(Account me) throws JSONException {
        JSONArray list = new JSONArray();
        for (Server s : servers) {
            Character c = owned(s, me);
            list.put(new JSONObject().put("id", s.id).put("isRecommended", s.recommended).put("name", s.name).put("online", s.online)
                    .put("maxOnline", s.maxOnline).put("personId", c == null ? -1 : c.id).put("personName", c == null ? "" : c.name)
                    .put("colorAccent", s.colorAccent).put("colorBackground", s.colorBackground).put("ip", "127.0.0.1")
                    .put("port", 7777).put("auth", 0).put("isTest", s.test));
        }
        return new JSONObject().put("selectedServer", me == null ? -1 : me.selectedServer).put("serversList", list);
    }

    private String code(String email) {
        String code = String.valueOf(nextCode++);
        mail.put(email, code);
        return code;
    }

    private static JSONObject errors(String type, String text) throws JSONException {
        return new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("type", type).put("text", text)));
    }

    /** Why a new password won't do, or null. */
    private static JSONObject newPassErrors(String pass, Map<String, String> q) throws JSONException {
        if (pass.length() < 6) return errors("pass", "Пароль должен быть не короче 6 символов!");
        if (!pass.equals(q.get("repeat_pass"))) return errors("repeat_pass", "Пароли не совпадают!");
        return null;
    }

    private static JSONObject next(String type, String subtype, JSONObject... actions) throws JSONException {
        JSONObject reply = new JSONObject().put("next_type", type);
        if (subtype != null) reply.put("next_subtype", subtype);
        JSONArray list = new JSONArray();
        for (JSONObject action : actions) list.put(action);
        return reply.put("actions", list);
    }

    private static JSONObject resend() throws JSONException {
        return new JSONObject().put("type", "resend_time").put("seconds", 60);
    }

    private JSONObject signIn(Account account, boolean register) throws JSONException {
        account.session = UUID.randomUUID().toString().replace("-", "");
        return next("none", null, new JSONObject().put("type", "clear_temp_data"),
                new JSONObject().put("type", "save_auth").put("account_id", account.id).put("session_hash", account.session)
                        .put("is_register", register));
    }

    /** The sign-in steps: the launcher sends its step as subtype and the server names the next one. */
    private JSONObject auth(Map<String, String> q, Account me) throws JSONException {
        String type = q.getOrDefault("type", "");
        String email = q.getOrDefault("email", "").trim();
        String pass = q.getOrDefault("pass", "");
        if (type.equals("google") || type.equals("vk")) {
            if (q.getOrDefault("token", "").isEmpty()) return errors("dialog", "Вход не удался!");
            String key = type + ":" + (type.equals("vk") ? email : q.get("token"));
            Account account = accounts.get(key);
            boolean register = account == null;
            if (register) accounts.put(key, account = new Account(nextId++, type, type.equals("vk") ? email : "Google", ""));
            return signIn(account, register);
        }
        if (!type.equals("email")) return errors("dialog", "Неизвестный способ входа!");
        Account account = accounts.get("email:" + email);
        String subtype = q.getOrDefault("subtype", "");
        String action = q.getOrDefault("action", "");
        JSONObject newPassErrors = newPassErrors(pass, q);
        if (action.equals("code_resend")) {
            code(email);
            return next("email", null, resend());
        }
        if (action.equals("pass_recover")) return next("email", "recovery");
        switch (subtype) {
            case "main":
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return errors("email", "Введите правильный e-mail!");
                return next("email", account == null ? "register" : "auth");
            case "auth":
                if (account == null || !account.pass.equals(pass)) return errors("pass", "Неверный пароль!");
                return signIn(account, false);
            case "register":
                if (account != null) return errors("email", "Этот e-mail уже занят!");
                if (newPassErrors != null) return newPassErrors;
                code(email);
                return next("email", "register_code", resend());
            case "register_code":
                if (!q.getOrDefault("code", "").equals(mail.get(email))) return errors("code", "Неверный код!");
                mail.remove(email);
                Account created = addAccount(email, pass);
                return signIn(created, true);
            case "recovery":
                if (account == null) return errors("email", "Аккаунт не найден!");
                code(email);
                return next("email", "recovery_code", resend());
            case "recovery_code":
                if (!q.getOrDefault("code", "").equals(mail.get(email))) return errors("code", "Неверный код!");
                String token = UUID.randomUUID().toString();
                pending.put(token, new HashMap<>(Map.of("email", email)));
                return next("email", "recovery_new_pass", new JSONObject().put("type", "save_temp_data").put("data", new JSONObject().put("recovery", token)));
            case "recovery_new_pass":
                Map<String, String> recovery = pending.get(q.getOrDefault("recovery", ""));
                if (recovery == null || account == null) return errors("dialog", "Начните восстановление заново!");
                if (newPassErrors != null) return newPassErrors;
                pending.remove(q.get("recovery"));
                account.pass = pass;
                return signIn(account, false);
            case "changepass_old":
                if (me == null) return errors("dialog", "Войдите в аккаунт!");
                if (!me.pass.equals(pass)) return errors("pass", "Неверный пароль!");
                return next("email", "changepass_new");
            case "changepass_new":
                if (me == null) return errors("dialog", "Войдите в аккаунт!");
                if (newPassErrors != null) return newPassErrors;
                me.pass = pass;
                return next("none", null);
            default:
                return errors("dialog", "Неизвестный шаг!");
        }
    }

    /** The character steps on the account's chosen server: a new name, or an old character taken back with its password. */
    private JSONObject character(Map<String, String> q, Account me) throws JSONException {
        if (me == null) return errors("dialog", "Войдите в аккаунт!");
        Server s = server(me.selectedServer);
        if (s == null) return errors("dialog", "Выберите сервер!");
        String name = q.getOrDefault("nickname", "");
        Character old = s.characters.get(name);
        switch (q.getOrDefault("type", "")) {
            case "main":
                if (!name.matches("[A-Z][a-z]+_[A-Z][a-z]+")) return errors("nickname", "Имя и фамилия латиницей, с заглавной буквы!");
                if (old != null && old.owner == me.id) return errors("nickname", "Это уже ваш персонаж!");
                return next(old == null ? "new_char" : "password", null);
            case "password":
                if (old == null) return next("main", null);
                if (!old.pass.equals(q.get("pass"))) return errors("pass", "Неверный пароль персонажа!");
                code(me.email);
                return next("password_code", null, resend());
            case "password_code":
                if (old == null) return next("main", null);
                if (!q.getOrDefault("code", "").equals(mail.get(me.email))) return errors("code", "Неверный код!");
                old.owner = me.id;
                return next("none", null, new JSONObject().put("type", "save_char"));
            case "new_char":
                if (old != null) return errors("nickname", "Это имя уже занято!");
                if (!q.getOrDefault("promo", "").isEmpty() && !q.get("promo").equals("START")) return errors("promo", "Промокод не найден!");
                if (q.getOrDefault("sex", "transgender").equals("transgender")) return errors("sex", "Выберите пол!");
                if (!"true".equals(q.get("rules"))) return errors("rules", "Примите правила сервера!");
                int[] skins = q.get("sex").equals("male") ? new int[] {98, 97, 35, 71, 113} : new int[] {40, 63};
                int skin = skins[Math.min(Math.max(Integer.parseInt(q.getOrDefault("skin", "0")), 0), skins.length - 1)];
                Character c = addCharacter(s.id, name, "", skin, me);
                if (q.get("promo").equals("START")) c.money += 100000;
                return next("none", null, new JSONObject().put("type", "save_char"));
            default:
                return errors("dialog", "Неизвестный шаг!");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0 || q.containsKey(decode(pair.substring(0, eq)))) continue;
            q.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static void error(HttpExchange exchange, String message) throws IOException {
        String body;
        try {
            body = new JSONObject().put("errors", new JSONArray().put(new JSONObject().put("message", message))).toString();
        } catch (JSONException e) {
            body = "{}";
        }
        send(exchange, 400, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    /** Bodies go without a charset, as the launcher reads them (it decodes UTF-8 itself). */
    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A small square of one colour. */
    static byte[] png(int argb) throws IOException {
        int size = 16;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                raw.write(argb >> 16);
                raw.write(argb >> 8);
                raw.write(argb);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[4096];
        int n = deflater.deflate(buffer);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", new byte[] {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", java.util.Arrays.copyOf(buffer, n));
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        out.write(java.nio.ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    public static void main(String[] args) throws IOException {
        LauncherServer server = new LauncherServer(args.length > 0 ? Integer.parseInt(args[0]) : 18463);
        System.out.println("launcher server on " + server.base);
    }
}
