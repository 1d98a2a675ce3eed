package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend (the server behind BerettaApi's base URL): a plain HTTP server on 127.0.0.1 that
 * answers every path the app's repos (model/remote/repo/*) call, in the shapes their response models read, from the
 * data of seed.json kept in memory (JsonStore), so that what the app sends changes what it reads back. Sign-in checks
 * the seeded passwords and hands out tokens that the "token" header must carry. Purchases are always refused; only
 * {@link #markPaid(String)}, called by a test, unlocks a feature.
 * <p>
 * Start: {@code mvn -q -o exec:java -Dexec.mainClass=standin.backend.BackendServer -Dexec.args=PORT}, then run the
 * app with {@code -Dberetta.baseUrl=http://127.0.0.1:PORT/}.
 */
public class BackendServer {

    /** Handles one request; answers a JSON body (or a String for a page). */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** One request: its path parameters, query, JSON body and signed-in account. */
    static class Req {
        String method, path, token;
        JsonObject raw = new JsonObject();
        Map<String, String> params = new HashMap<>();
        JsonObject body = new JsonObject();
        JsonObject me;

        String get(String name) {
            String v = params.get(name);
            return v != null ? v : JsonStore.text(body, name);
        }
    }

    private static final String DATE = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    private static final Pattern OFFSET_DATE = Pattern.compile("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}[+-]\\d\\d:?\\d\\d");
    private static final String[] SPECIALTIES = {null, "trap", "skeet", "universal_trap", "compak"};

    private final JsonStore store = new JsonStore();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, Long> resetTokens = new ConcurrentHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private final Map<Pattern, Handler> routes = new LinkedHashMap<>();
    private HttpServer server;
    private String base;

    public static void main(String[] args) throws IOException {
        String url = new BackendServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in backend at " + url + " (run the app with -Dberetta.baseUrl=" + url + ")");
    }

    /**
     * Starts the server on 127.0.0.1 (port 0: a free one) and returns its base URL, ending in "/".
     */
    public String start(int port) throws IOException {
        routes();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Marks a feature (backend id, e.g. "user_kpi", "3d_trajectory") paid for every account: for tests only.
     */
    public synchronized void markPaid(String feature) {
        paid.add(feature);
    }

    // ---------------------------------------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        r.path = ex.getRequestURI().getRawPath().substring(1);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                r.params.put(decode(kv[0]).trim(), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        try {
            if (type != null && type.startsWith("multipart/")) {
                r.params.putAll(multipart(text));
            } else if (text.trim().startsWith("{")) {
                r.raw = JsonParser.parseString(text).getAsJsonObject();
                r.body = utcDates(r.raw.deepCopy()).getAsJsonObject();
            }
            Object answer = dispatch(r, ex.getRequestHeaders().getFirst("token"));
            if (answer == null) {
                send(ex, 404, "text/plain", "no such path");
            } else if (answer instanceof Integer) {
                send(ex, (Integer) answer, "application/json", "{\"success\":false,\"error\":\"unauthorized\"}");
            } else if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else {
                // seed URLs name the server as {base}
                String body = answer.toString().replace("{base}", base);
                send(ex, 200, answer instanceof String ? "text/html; charset=utf-8" : "application/json; charset=utf-8", body);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json", "{\"success\":false,\"error\":\"generic_error\"}");
        }
    }

    private Object dispatch(Req r, String token) throws Exception {
        for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
            Matcher m = route.getKey().matcher(r.method + " " + r.path);
            if (m.matches()) {
                for (int i = 1; i <= m.groupCount(); i++) {
                    r.params.put("$" + i, decode(m.group(i)));
                }
                // a device deregisters its push address by the token it names, also once its session is gone
                boolean open = r.path.startsWith("api/auth/authenticate") || r.path.startsWith("api/v2/auth/register")
                        || r.path.startsWith("api/forgot") || r.path.startsWith("api/auth/refreshToken") || !r.path.startsWith("api/")
                        || r.path.equals("api/notification/address/deregister");
                r.token = token;
                Long id = token == null ? null : tokens.get(token);
                r.me = id == null ? null : store.find("accounts", "id", id);
                if (!open && r.me == null) {
                    return 401;
                }
                return route.getValue().handle(r);
            }
        }
        return null;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The plain text fields of a multipart form, by name (a file part gives "file"). */
    private static Map<String, String> multipart(String text) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("name=\"([^\"]+)\"(; filename=\"[^\"]*\")?[^\\n]*\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n([^\\r\\n]*)").matcher(text);
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? "file" : m.group(3));
        }
        return fields;
    }

    /** Rewrites the app's offset dates (its Gson writes them so) into the UTC form its Gson reads. */
    private static JsonElement utcDates(JsonElement e) throws ParseException {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                f.setValue(utcDates(f.getValue()));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, utcDates(a.get(i)));
            }
        } else if (e.isJsonPrimitive() && OFFSET_DATE.matcher(e.getAsString()).matches()) {
            // the offset comes as +01:00 (Android) or +0100 (the JVM's SimpleDateFormat under Robolectric)
            Date d = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).parse(e.getAsString().replaceAll(":(\\d\\d)$", "$1"));
            return new JsonPrimitive(utc(d));
        }
        return e;
    }

    /** A chat access token: an unsigned JWT whose payload names the caller's id in grants.identity. */
    private static String chatToken(String identity) {
        java.util.Base64.Encoder b64 = java.util.Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(obj("jti", UUID.randomUUID().toString(), "grants", obj("identity", identity)).toString()
                .getBytes(StandardCharsets.UTF_8)) + ".";
    }

    private static String utc(Date d) {
        SimpleDateFormat f = new SimpleDateFormat(DATE, Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    // ---------------------------------------------------------------------------------------------- answers

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("success", true);
        return o;
    }

    /** {"success":true, key: value}. */
    private static JsonObject ok(String key, Object value) {
        JsonObject o = ok();
        o.add(key, json(value));
        return o;
    }

    /** {"success":true, "response": {key: value}}. */
    private static JsonObject resp(String key, Object value) {
        return ok("response", obj(key, value));
    }

    private static JsonObject err(String error) {
        JsonObject o = new JsonObject();
        o.addProperty("success", false);
        o.addProperty("error", error);
        return o;
    }

    private static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add((String) keyValues[i], json(keyValues[i + 1]));
        }
        return o;
    }

    private static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof List) {
            JsonArray a = new JsonArray();
            for (Object o : (List<?>) v) a.add(json(o));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    private static JsonObject copy(JsonElement e) {
        return e == null || e.isJsonNull() ? new JsonObject() : e.deepCopy().getAsJsonObject();
    }

    // ---------------------------------------------------------------------------------------------- generic collections

    /** The account whose data a request reads: the trainee named by user_id on trainer paths, else the caller. */
    private String owner(Req r) {
        String trainee = r.get("user_id"), me = JsonStore.text(r.me, "id");
        if (!r.path.startsWith("api/trainer/") || trainee == null) return me;
        // a trainer sees only the data of the shooters he trains
        return store.where("trained", "userId", me).stream().anyMatch(t -> trainee.equals(JsonStore.text(t, "id"))) ? trainee : "none";
    }

    /** The caller's (or trainee's) items of a collection; pages after the first (page 1) are empty. */
    private List<JsonObject> mine(Req r, String collection) {
        String page = r.params.get("page");
        if (page != null && Integer.parseInt(page) > 1) return new ArrayList<>();
        return store.where(collection, "userId", owner(r));
    }

    private JsonObject mineById(Req r, String collection, String idField, String id) {
        for (JsonObject o : mine(r, collection)) {
            if (id != null && id.equals(JsonStore.text(o, idField))) return o;
        }
        return null;
    }

    private JsonObject addMine(Req r, String collection, String idField) {
        JsonObject item = r.body.deepCopy();
        item.addProperty("userId", owner(r));
        return store.add(collection, idField, item);
    }

    private void list(String route, String collection, String key) {
        on(route, r -> resp(key, mine(r, collection)));
    }

    private void detail(String route, String collection, String idField, String key) {
        on(route, r -> {
            JsonObject item = mineById(r, collection, idField, r.get(idField));
            return item == null ? err("user_not_found") : resp(key, item);
        });
    }

    private void create(String route, String collection, String idField, String key) {
        on(route, r -> resp(key, addMine(r, collection, idField)));
    }

    private void edit(String route, String collection, String idField, String key) {
        on(route, r -> {
            JsonObject item = mineById(r, collection, idField, r.get(idField));
            if (item == null) return err("user_not_found");
            r.body.remove("userId");
            return resp(key, store.merge(collection, idField, r.body));
        });
    }

    private void delete(String route, String collection, String idField) {
        on(route, r -> mineById(r, collection, idField, r.get(idField)) != null && store.remove(collection, idField, r.get(idField))
                ? resp("success", true) : err("user_not_found"));
    }

    /** Registers a handler for "METHOD path", where {x} stands for one path segment ($1, $2... in the params). */
    private void on(String route, Handler handler) {
        routes.put(Pattern.compile(Pattern.quote(route).replaceAll("\\{\\w+}", "\\\\E([^/]+)\\\\Q")), handler);
    }

    private void ok(String route) {
        on(route, r -> ok());
    }

    // ---------------------------------------------------------------------------------------------- routes

    private void routes() {
        routes.clear();
        accountRoutes();
        seriesRoutes();
        analysisRoutes();
        dataRoutes();
        pages();
    }

    private void accountRoutes() {
        on("POST api/auth/authenticate", r -> login(store.find("accounts", "email", r.get("email")), r.get("password")));
        on("POST api/auth/authenticate/mobile", r -> login(store.find("accounts", "mobilePhoneNumber", r.get("mobile_phone_number")), r.get("password")));
        on("POST api/v2/auth/register", r -> register(r, "email", "user_found_with_this_email"));
        on("POST api/v2/auth/register/mobile", r -> register(r, "mobile_phone_number", "user_found_with_this_phone_number"));
        on("POST api/forgot", r -> store.find("accounts", "email", r.get("email")) != null ? ok() : err("user_not_found"));
        on("POST api/forgot/mobile", r -> store.find("accounts", "mobilePhoneNumber", r.get("mobile_phone_number")) != null ? ok() : err("user_not_found"));
        on("POST api/forgot/mobile/confirm", r -> {
            JsonObject account = store.find("accounts", "mobilePhoneNumber", r.get("mobile_phone_number"));
            if (account == null || r.get("confirmation_code") == null) return err("user_not_found");
            String token = UUID.randomUUID().toString();
            resetTokens.put(token, account.get("id").getAsLong());
            return ok("token", token);
        });
        on("POST api/forgot/reset/{token}", r -> {
            Long id = resetTokens.remove(r.get("$1"));
            if (id == null) return err("user_not_found");
            store.find("accounts", "id", id).addProperty("password", r.get("password"));
            return ok();
        });
        on("GET api/auth/refreshToken", r -> {
            Long id = refreshTokens.get(String.valueOf(r.get("refreshToken")));
            if (id == null) return err("authentication_failed");
            if (r.token != null) tokens.remove(r.token, id);
            return tokens(id);
        });
        on("GET api/auth/getPermissions", r -> {
            JsonObject me = r.me;
            JsonObject o = ok();
            // a new account has no name yet: the parts that exist
            o.add("info", obj("display_name", (Objects.toString(JsonStore.text(me, "name"), "") + " " + Objects.toString(JsonStore.text(me, "surname"), "")).trim(),
                    "shot_count", String.valueOf(shotCount(JsonStore.text(me, "id"))),
                    "profile_image", me.has("profileImage") ? JsonStore.text(copy(me.get("profileImage")), "secure_url") : null));
            o.add("permissions", obj("trainer", me.has("trainer") && me.get("trainer").getAsBoolean()));
            o.add("settings", obj("send_email_report", copy(me.get("settings")).get("sendSessionInfoEmail")));
            return o;
        });
        on("GET api/auth/termsPermission", r -> ok("response", obj("termsAndPrivacyAccepted", r.me.get("termsAndPrivacyAccepted"))));
        on("PUT api/auth/termsPermission", r -> {
            r.me.add("termsAndPrivacyAccepted", r.body.get("accepted"));
            return ok();
        });
        on("POST api/auth/associate/login", r -> {
            String value = r.get("value");
            r.me.addProperty(value != null && value.contains("@") ? "email" : "mobilePhoneNumber", value);
            return ok();
        });
        ok("POST api/auth/activate/mobile");
        on("GET api/shooter/profile", r -> {
            JsonObject user = copy(r.me);
            user.remove("password");
            String me = JsonStore.text(r.me, "id");
            return ok("response", obj("user", user, "cards", store.where("cards", "userId", me),
                    "tags", store.where("tags", "userId", me), "discount_code", r.me.get("discount_code")));
        });
        on("POST api/shooter/profile", r -> {
            if ("true".equals(r.params.get("remove_image"))) {
                r.me.remove("profileImage");
            } else if (r.params.containsKey("profile_image")) {
                r.me.add("profileImage", obj("secure_url", base + "profile/" + r.me.get("id") + ".png"));
            }
            for (Map.Entry<String, JsonElement> f : r.body.entrySet()) {
                if (!f.getKey().equals("id") && !f.getKey().equals("password")) r.me.add(f.getKey(), f.getValue());
            }
            return ok();
        });
        on("POST api/shooter/password", r -> {
            if (!String.valueOf(r.get("old_password")).equals(JsonStore.text(r.me, "password"))) return err("user_not_found");
            r.me.addProperty("password", r.get("password"));
            return ok();
        });
        on("POST api/shooter/utility/addNewTag", r -> {
            if (r.get("nfc_code") == null || r.get("security_code") == null) return err("missing_data");
            if (store.find("tags", "nfc_code", r.get("nfc_code")) != null) return err("card_already_associated");
            JsonObject tag = addMine(r, "tags", "id");
            tag.add("shootingCardType", obj("id", 2, "name", "nfc", "cardType", "nfc"));
            tag.addProperty("createdAt", utc(new Date()));
            return ok();
        });
        on("POST api/user/discount", r -> {
            // an account without a code is given one, kept with it
            if (JsonStore.text(r.me, "discount_code") == null) r.me.addProperty("discount_code", "SHOOT" + store.newId());
            return ok("response", obj("discountCode", r.me.get("discount_code")));
        });
        on("GET api/categories", r -> resp("categories", store.all("categories")));
        on("POST api/user/deleteUser", r -> store.remove("accounts", "id", r.get("user_id")) ? ok() : err("user_not_found"));
        on("GET api/user/settings", r -> ok("response", copy(r.me.get("settings"))));
        on("PATCH api/user/settings", r -> {
            JsonObject settings = copy(r.me.get("settings"));
            r.body.entrySet().forEach(f -> settings.add(f.getKey(), f.getValue()));
            r.me.add("settings", settings);
            return ok();
        });
        on("GET api/shooter/serie/import/featuresStatus", r -> ok("response", store.all("featuresStatus")));
        on("POST api/shooter/serie/import/featuresStatus", r -> {
            for (JsonElement f : r.body.getAsJsonArray("features")) {
                store.remove("featuresStatus", "featureName", JsonStore.text(f.getAsJsonObject(), "featureName"));
                store.all("featuresStatus").add(f);
            }
            return ok();
        });
        on("GET api/shooter/feature", r -> resp("features", store.all("features")));
        // notifications, chat token, advertising
        on("POST api/notification/address/register", r -> ok());
        on("DELETE api/notification/address/deregister", r -> resp("deleted", true));
        on("GET api/messaging/token", r -> resp("token", chatToken(JsonStore.text(r.me, "id"))));
        on("POST api/messaging/address/register", r -> resp("sid", "BS" + store.newId()));
        on("POST api/messaging/address/deregister", r -> resp("deleted", true));
        on("GET api/user/banner/popupInApp", r -> {
            JsonObject popup = copy(store.doc("popupInApp"));
            return r.me.has("popupHidden") ? ok() : ok("response", popup);
        });
        ok("GET api/user/banner/popupInApp/{id}/click");
        on("GET api/user/banner/popupInApp/{id}/showNoMore", r -> {
            r.me.addProperty("popupHidden", true);
            return ok();
        });
        ok("POST api/user/banner/event");
        on("GET api/user/banner/serie/{id}", r -> ok("response", store.doc("seriesBanner")));
        // team
        list("GET api/shooter/team/trainer/list", "trainers", "trainers");
        list("GET api/trainer/trainedv2", "trained", "shooters");
        on("GET api/shooter/redeem/code/{code}", r -> {
            if (r.me.has("trainer") && r.me.get("trainer").getAsBoolean()) return err("shooter_already_trainer");
            JsonObject code = store.find("trainerCodes", "code", r.get("$1"));
            if (code == null) return err("code_not_found");
            if (code.has("usedBy")) return err("code_already_used");
            code.add("usedBy", r.me.get("id"));
            r.me.addProperty("trainer", true);
            return ok();
        });
        on("GET api/shooter/request/trainerAvailable", r -> accountBy(r.get("search")) != null ? ok() : err("user_not_found"));
        on("POST api/shooter/request/trainer", r -> {
            JsonObject trainer = accountBy(r.get("search"));
            if (trainer == null) return err("user_not_found");
            if (mineById(r, "trainers", "id", JsonStore.text(trainer, "id")) != null) return err("user_already_trained");
            store.all("trainers").add(obj("id", trainer.get("id"), "userId", r.me.get("id"), "email", trainer.get("email"),
                    "mobilePhoneNumber", trainer.get("mobilePhoneNumber"), "name", trainer.get("name"), "surname", trainer.get("surname"),
                    "userName", trainer.get("name"), "isPermissionEnabled", r.body.get("viewDataPermission"), "isChatEnabled", true, "unreadMessages", 0));
            store.all("trained").add(obj("id", r.me.get("id"), "userId", trainer.get("id"), "email", r.me.get("email"),
                    "mobilePhoneNumber", r.me.get("mobilePhoneNumber"), "name", r.me.get("name"), "surname", r.me.get("surname"),
                    "userName", r.me.get("name"), "isPermissionEnabled", r.body.get("viewDataPermission"), "isChatEnabled", true, "unreadMessages", 0));
            return ok();
        });
        on("POST api/shooter/trainer/changeConsent", r -> {
            JsonObject trainer = mineById(r, "trainers", "id", r.get("trainerId"));
            if (trainer == null) return err("user_not_found");
            trainer.addProperty("isPermissionEnabled", !trainer.get("isPermissionEnabled").getAsBoolean());
            JsonObject trained = link("trained", r.get("trainerId"), JsonStore.text(r.me, "id"));
            if (trained != null) trained.add("isPermissionEnabled", trainer.get("isPermissionEnabled"));
            return ok();
        });
        ok("POST api/trainer/requestViewDataPermission");
        on("POST api/shooter/team/trainer/remove", r -> unlink(r, "trainers", "trained"));
        on("POST api/shooter/team/trained/remove", r -> unlink(r, "trained", "trainers"));
        // purchases: refused unless a test marked the feature paid
        on("POST api/purchase/feature/{feature}/validate", r -> validate(r.get("$1")));
        on("POST api/trainer/purchase/feature/{feature}/validate", r -> validate(r.get("$1")));
        // Every receipt is refused here, so no purchase made in the app ever unlocks a feature.
        // The real backend has to accept a valid receipt, since that is how a purchase takes
        // effect.
        on("POST api/purchase/receipt", r -> err("invalid_receipt"));
        on("GET api/shooter/redeem/feature/{feature}/code/{code}", r -> err("code_not_found"));
    }

    private JsonObject login(JsonObject account, String password) {
        if (account == null) return err("user_not_found");
        if (!JsonStore.text(account, "password").equals(password)) return err("wrong_authentication_data");
        return tokens(account.get("id").getAsLong());
    }

    private JsonObject tokens(long id) {
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(token, id);
        refreshTokens.put(refresh, id);
        return obj("success", true, "token", token, "refreshToken", refresh);
    }

    private JsonObject register(Req r, String idField, String taken) {
        String login = r.get(idField);
        String field = idField.equals("email") ? "email" : "mobilePhoneNumber";
        if (login == null || r.get("password") == null || !r.get("password").equals(r.get("confirm_password"))) {
            return err("validation_error");
        }
        if (store.find("accounts", field, login) != null) return err(taken);
        JsonObject account = obj(field, login, "password", r.get("password"), "trainer", false, "termsAndPrivacyAccepted", true,
                "settings", copy(store.doc("defaultSettings")),
                "privacy_settings", obj("privacy_show_name", r.body.get("publicShowNamePrivacy"),
                        "privacy_profiling", r.body.get("profilationPrivacyCheck"), "privacy_marketing", r.body.get("marketingPrivacyCheck")));
        store.add("accounts", "id", account);
        return ok();
    }

    private JsonObject accountBy(String search) {
        JsonObject a = store.find("accounts", "email", search);
        return a != null ? a : store.find("accounts", "mobilePhoneNumber", search);
    }

    private JsonObject removeMine(Req r, String collection, String id) {
        JsonObject item = mineById(r, collection, "id", id);
        return item != null && store.all(collection).remove(item) ? ok() : err("user_not_found");
    }

    /** The other side's row of a team link: the row of account userId, in the collection, that names account id. */
    private JsonObject link(String collection, String userId, String id) {
        for (JsonObject o : store.where(collection, "userId", userId)) {
            if (id.equals(JsonStore.text(o, "id"))) return o;
        }
        return null;
    }

    /** Removes a team link from both sides: the caller's row and the other account's row that names the caller. */
    private JsonObject unlink(Req r, String collection, String other) {
        store.all(other).remove(link(other, r.get("id"), JsonStore.text(r.me, "id")));
        return removeMine(r, collection, r.get("id"));
    }

    /**
     * A feature passes only after a test has called markPaid, and it then counts as paid for every
     * account at once. Nothing the app sends, whether a receipt or a redeem code, can change this
     * answer.
     */
    private synchronized JsonObject validate(String feature) {
        return paid.contains(feature) ? resp("feature", obj("status", "pro", "tier", "pro")) : err("feature_not_unlocked");
    }

    // ---------------------------------------------------------------------------------------------- series

    private void seriesRoutes() {
        on("GET api/shooter/serie/configuration", r -> {
            JsonObject conf = copy(store.doc("serieConfiguration"));
            conf.add("zones", json(mine(r, "zones")));
            return ok("configurations", conf);
        });
        on("GET api/specialtyMode", r -> {
            List<JsonObject> modes = store.where("specialtyModes", "shootingSerieSpecialtyId", r.params.get("specialtyId"));
            modes.retainAll(store.where("specialtyModes", "shootingSpecialtyModeCode", r.params.get("specialtyModeCode")));
            return ok("specialtyModes", modes);
        });
        on("GET api/shooter/modeDescription", r -> {
            JsonObject series = store.find("series", "id", r.get("seriesId"));
            JsonObject mode = store.find("specialtyModes", "id", JsonStore.text(series, "shootingSpecialtyModeId"));
            return ok("pulls", mode == null ? new JsonObject() : mode.getAsJsonObject("modeDescription").get("pulls"));
        });
        on("POST api/shooter/data/dayWithRepetitions", this::day);
        on("POST api/trainer/data/dayWithRepetitions", this::day);
        on("POST api/shooter/data/serieWithRepetitions", r -> seriesOr(r, s -> ok("response", bothShots(s))));
        on("POST api/trainer/data/serieWithRepetitions", r -> seriesOr(r, s -> ok("response", bothShots(s))));
        on("POST api/shooter/data/serie", r -> seriesOr(r, s -> ok("response", obj("serie", s, "tot_stat", s.get("tot_stat"),
                "shots_stat", s.get("shots_stat"), "equipment_setup", s.get("equipment_setup")))));
        on("POST api/trainer/data/serie", r -> seriesOr(r, s -> ok("response", obj("serie", s, "tot_stat", s.get("tot_stat"),
                "shots_stat", s.get("shots_stat"), "equipment_setup", s.get("equipment_setup")))));
        on("GET api/shooter/trajectories/serie/{id}", r -> ok("response", store.doc("seriesTrajectories")));
        on("GET api/trainer/trajectories/serie/{id}", r -> ok("response", store.doc("seriesTrajectories")));
        on("POST api/shooter/serie/create/v2", this::createSeries);
        on("POST api/shooter/serie/delete", r -> mineById(r, "series", "id", r.get("serie_id")) != null
                && store.remove("series", "id", r.get("serie_id")) ? ok() : err("user_not_found"));
        on("GET api/shooter/data/zone/list", r -> {
            List<JsonObject> custom = mine(r, "zones");
            // the shooter's own ranges, not the club ranges; this list's first page is 0, the others' 1
            custom.removeIf(zone -> zone.has("zoneId") || !"0".equals(r.params.get("page")));
            return resp("zones", custom);
        });
        on("POST api/shooter/data/zone/create", r -> {
            JsonObject zone = addMine(r, "zones", "id");
            zone.add("userShootingZone", obj("id", zone.get("id"), "shootingZoneField", new JsonArray()));
            return ok();
        });
        on("POST api/shooter/data/zone/edit", r -> {
            JsonObject zone = mineById(r, "zones", "id", r.get("zone_id"));
            if (zone == null) return err("user_not_found");
            zone.addProperty("name", r.get("name"));
            return ok();
        });
        on("POST api/shooter/data/zone/delete", r -> {
            String zone = r.get("zone_id");
            for (JsonObject s : mine(r, "series")) {
                if (zone.equals(JsonStore.text(s.getAsJsonObject("shootingSerieField"), "shootingZoneId"))) return err("zone_associated_to_serie");
            }
            return removeMine(r, "zones", zone);
        });
        // corrections
        on("POST api/shooter/shot/update", r -> {
            JsonObject[] found = clay(r.get("shot_id"));
            if (found == null) return err("user_not_found");
            JsonObject attempt = found[1], clay = found[2];
            if (!clay.has("backup")) clay.add("backup", obj("direction", clay.get("direction")));
            if (!attempt.has("backup")) attempt.add("backup", obj("attemptType", attempt.get("attemptType")));
            if (r.get("type") != null) clay.addProperty("direction", r.get("type"));
            if (r.get("attempt_type") != null) attempt.addProperty("attemptType", r.get("attempt_type"));
            if (r.get("status") != null) {
                JsonObject shots = shots(r.get("status"));
                for (Map.Entry<String, JsonElement> old : clay.getAsJsonObject("shots").entrySet()) {
                    JsonObject shot = old.getValue().getAsJsonObject();
                    JsonObject updated = shots.has(old.getKey()) ? shots.getAsJsonObject(old.getKey()) : new JsonObject();
                    updated.add("backup", shot.has("backup") ? shot.get("backup") : obj("result", shot.get("result")));
                    shots.add(old.getKey(), updated);
                }
                for (Map.Entry<String, JsonElement> added : shots.entrySet()) {
                    if (!added.getValue().getAsJsonObject().has("backup")) added.getValue().getAsJsonObject().add("backup", obj("result", null));
                }
                clay.add("shots", shots);
            }
            restat(found[0]);
            return ok();
        });
        on("POST api/shooter/shot/reset", r -> {
            JsonObject[] found = clay(r.get("shot_id"));
            if (found == null) return err("user_not_found");
            restore(found[1], found[2]);
            restat(found[0]);
            return ok();
        });
        on("POST api/shooter/serie/reset", r -> seriesOr(r.get("serie_id"), s -> {
            for (JsonObject[] c : clays(s)) restore(c[1], c[2]);
            restat(s);
            return ok();
        }));
        on("POST api/shooter/serie/repetitions/convert", r -> seriesOr(r.get("serie_id"), s -> {
            for (JsonObject[] c : clays(s)) {
                if ("repetition".equals(JsonStore.text(c[1], "attemptType"))) {
                    if (!c[1].has("backup")) c[1].add("backup", obj("attemptType", "repetition"));
                    c[1].addProperty("attemptType", "noTarget");
                }
            }
            restat(s);
            return ok();
        }));
        on("POST api/shooter/serie/repetitions/reset", r -> seriesOr(r.get("serie_id"), s -> {
            for (JsonObject[] c : clays(s)) {
                if (c[1].has("backup")) c[1].add("attemptType", c[1].remove("backup").getAsJsonObject().get("attemptType"));
            }
            restat(s);
            return ok();
        }));
        on("POST api/shooter/serie/change_schema", r -> seriesOr(r.get("serie_id"), s -> {
            JsonObject scheme = null;
            for (JsonElement e : copy(store.doc("serieConfiguration")).getAsJsonArray("schemes")) {
                if (r.get("schema_id").equals(JsonStore.text(e.getAsJsonObject(), "id"))) scheme = e.getAsJsonObject();
            }
            if (scheme == null) return err("missing_data");
            s.add("shootingSerieType", scheme);
            return ok();
        }));
        on("PATCH api/shooter/serie/{id}", r -> seriesOr(r.get("$1"), s -> {
            JsonObject pull = s.getAsJsonObject("pulls").getAsJsonObject("4");
            if (pull == null) return err("nothing_to_update");
            for (JsonElement a : pull.getAsJsonObject("attempts").asMap().values()) swapClays(a.getAsJsonObject());
            return ok();
        }));
        on("PUT api/shooter/serie/pull/{clayId}/switchClays", r -> {
            JsonObject[] found = clay(r.get("$1"));
            if (found == null) return err("user_not_found");
            swapClays(found[1]);
            return ok();
        });
    }

    interface SeriesAction {
        JsonObject apply(JsonObject series) throws Exception;
    }

    private JsonObject seriesOr(Req r, SeriesAction action) throws Exception {
        JsonObject s = mineById(r, "series", "id", r.get("id"));
        return s == null ? err("user_not_found") : action.apply(s);
    }

    private JsonObject seriesOr(String id, SeriesAction action) throws Exception {
        JsonObject s = store.find("series", "id", id);
        return s == null ? err("user_not_found") : action.apply(s);
    }

    /** Every [series, attempt, clay] of a series. */
    private static List<JsonObject[]> clays(JsonObject series) {
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonElement pull : series.getAsJsonObject("pulls").asMap().values()) {
            for (JsonElement attempt : pull.getAsJsonObject().getAsJsonObject("attempts").asMap().values()) {
                for (JsonElement clay : attempt.getAsJsonObject().getAsJsonObject("clays").asMap().values()) {
                    found.add(new JsonObject[]{series, attempt.getAsJsonObject(), clay.getAsJsonObject()});
                }
            }
        }
        return found;
    }

    /** Gives every fired clay a second shot entry (empty when not fired): the app's shot correction sends both. */
    private static JsonObject bothShots(JsonObject series) {
        for (JsonObject[] c : clays(series)) {
            JsonObject shots = c[2].getAsJsonObject("shots");
            if (shots.has("1") && !shots.has("2")) shots.add("2", new JsonObject());
        }
        return series;
    }

    /** The [series, attempt, clay] holding the clay id, or null. */
    private JsonObject[] clay(String id) {
        for (JsonElement s : store.all("series")) {
            for (JsonObject[] c : clays(s.getAsJsonObject())) {
                if (String.valueOf(id).equals(JsonStore.text(c[2], "id"))) return c;
            }
        }
        return null;
    }

    private static void restore(JsonObject attempt, JsonObject clay) {
        if (clay.has("backup")) clay.add("direction", clay.remove("backup").getAsJsonObject().get("direction"));
        if (attempt.has("backup")) attempt.add("attemptType", attempt.remove("backup").getAsJsonObject().get("attemptType"));
        // a shot the correction added (no result before) goes again
        clay.getAsJsonObject("shots").asMap().values().removeIf(shot -> shot.getAsJsonObject().has("backup")
                && shot.getAsJsonObject().getAsJsonObject("backup").get("result").isJsonNull());
        for (JsonElement shot : clay.getAsJsonObject("shots").asMap().values()) {
            JsonObject s = shot.getAsJsonObject();
            if (s.has("backup")) s.add("result", s.remove("backup").getAsJsonObject().get("result"));
        }
    }

    private static void swapClays(JsonObject attempt) {
        JsonObject clays = attempt.getAsJsonObject("clays");
        if (clays.size() == 2) {
            JsonElement first = clays.remove("1"), second = clays.remove("2");
            clays.add("1", second);
            clays.add("2", first);
        }
    }

    /** The shots of a clay for a result status: first_try hits with the first shot, second_try with the second. */
    private static JsonObject shots(String status) {
        switch (String.valueOf(status)) {
            case "first_try": return obj("1", obj("result", 1));
            case "second_try": return obj("1", obj("result", 0), "2", obj("result", 1));
            case "missed": return obj("1", obj("result", 0), "2", obj("result", 0));
            default: return new JsonObject();
        }
    }

    private static String status(JsonObject clay) {
        JsonObject shots = clay.getAsJsonObject("shots");
        for (String n : new String[]{"1", "2"}) {
            if (shots.has(n) && shots.getAsJsonObject(n).has("result") && shots.getAsJsonObject(n).get("result").getAsInt() == 1) {
                return n.equals("1") ? "first_try" : "second_try";
            }
        }
        return shots.size() == 0 ? "default" : "missed";
    }

    /** Recounts a series' tot_stat and shots_stat from its clays. */
    private static void restat(JsonObject series) {
        int total = 0, repetitions = 0, noTarget = 0;
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String status : new String[]{"first_try", "second_try", "missed"}) counts.put(status, 0);
        for (JsonObject[] c : clays(series)) {
            total++;
            String type = JsonStore.text(c[1], "attemptType");
            if ("repetition".equals(type)) repetitions++;
            else if ("noTarget".equals(type)) noTarget++;
            else counts.computeIfPresent(status(c[2]), (k, n) -> n + 1);
        }
        // the score: the clays hit with the first or the second shot
        int valid = counts.get("first_try") + counts.get("second_try");
        series.add("tot_stat", obj("totCount", total, "validCount", valid, "repetitionsCount", repetitions, "noTargetCount", noTarget));
        JsonArray stats = new JsonArray();
        counts.forEach((status, n) -> stats.add(obj("status", status, "count", n, "isRepetition", false)));
        series.add("shots_stat", stats);
    }

    private int shotCount(String userId) {
        int n = 0;
        for (JsonObject s : store.where("series", "userId", userId)) n += clays(s).size();
        return n;
    }

    /** Whether a series passes the filters the app sends (competition, repetitions, discipline, limit or from/to). */
    private static boolean passes(Req r, JsonObject s) {
        String day = JsonStore.text(s, "day");
        String competition = r.get("competition"), discipline = r.get("discipline");
        return (competition == null || competition.equals(JsonStore.text(s.getAsJsonObject("shootingSerieCompetition"), "name")))
                && (discipline == null || discipline.equals(JsonStore.text(s.getAsJsonObject("shootingSerieSpecialty"), "name")))
                && (r.get("from") == null || day.compareTo(r.get("from")) >= 0)
                && (r.get("to") == null || day.compareTo(r.get("to")) <= 0);
    }

    /** One day's series grouped by shooting range (model.data.ShootingDay). */
    private JsonObject day(Req r) {
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject s : mine(r, "series")) {
            if (!String.valueOf(r.get("date")).equals(JsonStore.text(s, "day")) || !passes(r, s)) continue;
            String zoneId = JsonStore.text(s.getAsJsonObject("shootingSerieField"), "shootingZoneId");
            JsonObject day = days.get(zoneId);
            if (day == null) {
                JsonObject zone = store.find("zones", "id", zoneId);
                day = obj("shootingDaySerie", new JsonArray());
                if (zone != null && zone.has("zoneId")) {
                    day.add("shootingDayZone", obj("id", zone.get("zoneId"), "name", zone.get("name"), "city", zone.get("city")));
                } else if (zone != null) {
                    day.add("shootingDayUserZone", obj("id", zone.get("id"), "name", zone.get("name")));
                }
                days.put(zoneId, day);
            }
            day.getAsJsonArray("shootingDaySerie").add(s);
        }
        return ok("response", new ArrayList<>(days.values()));
    }

    /** A hand-made series (HandMadeSeriesRequestModel) stored in the shape the series detail reads. */
    private JsonObject createSeries(Req r) {
        JsonObject b = r.body;
        JsonObject conf = copy(store.doc("serieConfiguration"));
        JsonObject s = new JsonObject();
        s.addProperty("userId", owner(r));
        s.add("createdAt", b.get("date"));
        s.addProperty("day", JsonStore.text(r.raw, "date").substring(0, 10));
        s.add("shootingSerieSpecialty", info(conf, "specialties", JsonStore.text(b, "specialty_id")));
        s.add("shootingSerieCompetition", info(conf, "competitions", JsonStore.text(b, "competition_id")));
        s.add("shootingSerieType", info(conf, "schemes", JsonStore.text(b, "scheme_id")));
        s.add("shootingSerieCategory", obj("id", 2, "name", "hand_made"));
        s.add("shootingSerieMeteo", obj("id", store.newId(), "openweather_id", b.get("weather_code")));
        JsonObject zone = store.find("zones", "id", JsonStore.text(b, "zone_id"));
        JsonObject field = obj("id", b.get("field_id"), "shootingZoneId", b.get("zone_id"));
        if (zone != null) {
            for (JsonElement f : zone.getAsJsonObject("userShootingZone").getAsJsonArray("shootingZoneField")) {
                if (JsonStore.text(f.getAsJsonObject(), "id").equals(JsonStore.text(b, "field_id"))) field.add("fieldNumber", f.getAsJsonObject().get("name"));
            }
        }
        s.add("shootingSerieField", field);
        s.add("shootingSpecialtyModeId", b.get("specialtyModeId"));
        s.addProperty("shooterIndex", 1);
        JsonObject pulls = new JsonObject();
        for (Map.Entry<String, JsonElement> pull : copy(b.get("pulls")).entrySet()) {
            JsonObject clays = new JsonObject();
            for (Map.Entry<String, JsonElement> c : pull.getValue().getAsJsonObject().getAsJsonObject("clays").entrySet()) {
                JsonObject request = c.getValue().getAsJsonObject();
                clays.add(c.getKey(), obj("id", store.newId(), "direction", request.get("direction"), "shots", shots(JsonStore.text(request, "status"))));
            }
            int platform = (Integer.parseInt(pull.getKey()) - 1) % 5 + 1;
            pulls.add(pull.getKey(), obj("attempts", obj("1", obj("attemptType", "valid", "platform", platform, "clays", clays))));
        }
        s.add("pulls", pulls);
        s.add("equipment_setup", new JsonObject());
        restat(s);
        store.add("series", "id", s);
        return ok();
    }

    private static JsonObject info(JsonObject conf, String list, String id) {
        for (JsonElement e : conf.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    // ---------------------------------------------------------------------------------------------- analysis

    private void analysisRoutes() {
        for (String who : new String[]{"shooter", "trainer"}) {
            on("POST api/" + who + "/performanceAssistant", r -> {
                Set<String> seen = new HashSet<>();
                JsonArray days = new JsonArray();
                for (JsonObject s : mine(r, "series")) {
                    String zone = JsonStore.text(s.getAsJsonObject("shootingSerieField"), "shootingZoneId");
                    if (passes(r, s) && seen.add(JsonStore.text(s, "day") + zone)) {
                        days.add(obj("id", days.size() + 1, "shootingZoneId", Long.valueOf(zone), "userId", Long.valueOf(owner(r)),
                                "date", s.get("day"), "standard", true, "imported", !"hand_made".equals(JsonStore.text(s.getAsJsonObject("shootingSerieCategory"), "name"))));
                    }
                }
                return ok("response", obj("days", days, "specialties", store.doc("performanceAssistant")));
            });
            on("POST api/" + who + "/performanceAssistant/specialty", r -> resp("specialty", specialty(r, "performanceAssistant")));
            on("POST api/" + who + "/performanceAssistant/specialty/configurations", r -> resp("specialty", specialty(r, "performanceAssistantConfigurations")));
            on("POST api/" + who + "/performanceAssistant/plate", r -> ok("response", store.doc("plateAnalysis")));
            on("GET api/" + who + "/trajectories/performance/statistics/", r -> ok("response", store.doc("trajectoryPerformance")));
            on("GET api/" + who + "/kpi/specialty/{id}/type/{type}", r -> ok("response", copy(store.doc("kpi")).get(r.get("$2"))));
        }
        on("GET api/shooter/schemaLocations", r -> resp("schema_locations", copy(store.doc("schemaLocations")).get(r.get("specialty_id"))));
        on("GET api/shooter/shootingConfigurations", r -> resp("configurations", copy(store.doc("shootingConfigurations")).get(r.get("specialty_id"))));
        on("GET api/shooter/trajectories/configuration/{id}", r -> ok("response", store.doc("trajectoryConfiguration")));
        on("GET api/shooter/trajectories/schema/{specialty}/{scheme}/{platform}", r -> resp("configurations", List.of(store.doc("trajectoryConfiguration"))));
        on("GET api/shooter/kpi/specialty/{id}", r -> {
            StringBuilder csv = new StringBuilder("specialty;targets;hits\n");
            JsonObject overall = copy(copy(copy(store.doc("kpi")).get("performance_overall_performance")).get("current")).getAsJsonObject("kpi_data");
            csv.append(SPECIALTIES[Integer.parseInt(r.get("$1"))]).append(';').append(overall.get("targets_number")).append(';').append(overall.get("hit_number")).append('\n');
            StringBuilder hex = new StringBuilder();
            for (byte b : csv.toString().getBytes(StandardCharsets.UTF_8)) hex.append(String.format("%02x", b));
            return ok("response", obj("filename", "kpi_" + r.get("$1") + ".csv", "file", hex.toString()));
        });
    }

    /** A specialty's entry of a seed document keyed by specialty name (trap, skeet, universal_trap). */
    private JsonElement specialty(Req r, String doc) {
        return copy(store.doc(doc)).get(SPECIALTIES[Integer.parseInt(r.get("id"))]);
    }

    // ---------------------------------------------------------------------------------------------- other data

    private void dataRoutes() {
        // import of device and competition sessions
        on("GET api/shooter/serie/import/monthly", r -> {
            JsonArray days = new JsonArray();
            int count = 0;
            for (JsonObject day : store.where("gestGareDays", "userId", owner(r))) {
                if (JsonStore.text(day, "date").startsWith(r.get("date").substring(0, 7))) {
                    days.add(day);
                    count += day.getAsJsonArray("sessions").size();
                }
            }
            return obj("success", true, "totalSessionsCount", count, "days", days);
        });
        on("POST api/shooter/serie/import", r -> {
            for (JsonObject day : mine(r, "gestGareDays")) {
                for (JsonElement s : day.getAsJsonArray("sessions")) {
                    JsonObject session = s.getAsJsonObject();
                    if (r.get("progressive_id").equals(JsonStore.text(session, "gestGareProgressiveId"))) {
                        session.addProperty("imported", true);
                        JsonObject pulls = new JsonObject();
                        for (JsonElement e : session.getAsJsonArray("shots")) {
                            JsonObject shot = e.getAsJsonObject();
                            JsonObject clay = obj("id", store.newId(), "direction", JsonStore.text(shot.getAsJsonObject("shotType"), "name"),
                                    "shots", shots(JsonStore.text(shot, "status")));
                            pulls.add(JsonStore.text(shot, "shotNumber"), obj("attempts", obj("1", obj("attemptType", "valid",
                                    "platform", shot.get("platformNumber"), "clays", obj("1", clay)))));
                        }
                        addImported(r, "imported", session.get("time").getAsString(), JsonStore.text(session, "zone"),
                                JsonStore.text(session, "specialty"), JsonStore.text(session, "competition"), pulls);
                        return ok();
                    }
                }
            }
            return err("missing_data");
        });
        for (String source : new String[]{"lite", "reconciliation"}) {
            on("GET api/shooter/serie/" + source + "/tavListWithFields", r -> resp("tavs", store.all("deviceTavs")));
            on("POST api/shooter/serie/" + source + "/heats", r -> {
                List<JsonObject> heats = new ArrayList<>();
                for (JsonElement heat : store.all("deviceHeats")) {
                    if (String.valueOf(r.get("tavName")).equals(JsonStore.text(heat.getAsJsonObject(), "shootingTavName"))) heats.add(heat.getAsJsonObject());
                }
                return resp("shootingHeats", heats);
            });
        }
        on("POST api/shooter/serie/import/lite", r -> importDevice(r, r.get("progressive_id")));
        on("POST api/shooter/serie/import/reconcile", r -> importDevice(r, r.get("shooting_serie_id")));
        // equipment
        on("GET api/shooter/equipment/getListByType", r -> {
            List<JsonObject> items = mine(r, "equipment");
            items.removeIf(e -> !r.get("type").equals(JsonStore.text(e, "type")) || e.has("disabled"));
            return ok("equipments", items);
        });
        on("GET api/shooter/equipment/getDetailsByType", r -> {
            JsonObject item = mineById(r, "equipment", "equipment_id", r.get("equipment_id"));
            return item == null ? err("user_not_found") : ok("equipment", item);
        });
        on("POST api/shooter/equipment/addByType", r -> ok("equipment", named(addMine(r, "equipment", "equipment_id"))));
        on("POST api/shooter/equipment/editByType", r -> {
            if (mineById(r, "equipment", "equipment_id", r.get("equipment_id")) == null) return err("user_not_found");
            r.body.remove("userId");
            return ok("equipment", named(store.merge("equipment", "equipment_id", r.body)));
        });
        on("GET api/shooter/equipment/getConfigurationsByType", r -> ok("configurations", store.doc("equipmentConfigurations")));
        on("POST api/shooter/equipment/setDefaultForSpecialtyByType", r -> {
            JsonObject item = mineById(r, "equipment", "equipment_id", r.get("equipment_id"));
            if (item == null) return err("user_not_found");
            String key = setupKey(r.get("type")), specialty = r.get("specialty");
            for (JsonObject other : mine(r, "equipment")) {
                if (other.has(key)) other.getAsJsonArray(key).asList().removeIf(d -> specialty.equals(JsonStore.text(d.getAsJsonObject(), "specialty_type_name")));
            }
            if (!item.has(key)) item.add(key, new JsonArray());
            int id = Arrays.asList(SPECIALTIES).indexOf(specialty);
            item.getAsJsonArray(key).add(obj("specialty_type_id", String.valueOf(id), "specialty_type_name", specialty));
            return ok();
        });
        on("POST api/shooter/equipment/disableByType", r -> {
            JsonObject item = mineById(r, "equipment", "equipment_id", r.get("equipment_id"));
            if (item == null) return err("user_not_found");
            item.addProperty("disabled", true);
            return ok();
        });
        on("POST api/shooter/equipment/setDefaultForSerieByType", r -> seriesOr(r.get("serie_id"), s -> {
            String key = setupKey(r.get("type"));
            JsonObject setup = s.getAsJsonObject("equipment_setup");
            if ("-1".equals(r.get("equipment_id"))) {
                setup.remove(key);
            } else {
                setup.add(key, mineById(r, "equipment", "equipment_id", r.get("equipment_id")));
            }
            return ok();
        }));
        // journal and trainer notes
        list("GET api/shooter/data/journal/list", "journals", "journals");
        list("GET api/trainer/data/journal/list", "journals", "journals");
        detail("GET api/shooter/data/journal/details", "journals", "journal_id", "journal");
        detail("GET api/trainer/data/journal/details", "journals", "journal_id", "journal");
        create("POST api/shooter/data/journal/create", "journals", "journal_id", "journal");
        edit("POST api/shooter/data/journal/edit", "journals", "journal_id", "journal");
        delete("POST api/shooter/data/journal/delete", "journals", "journal_id");
        on("GET api/trainer/data/note/list", r -> resp("notes", notes(r, r.get("user_id"), JsonStore.text(r.me, "id"))));
        on("GET api/shooter/data/note/list", r -> resp("notes", notes(r, JsonStore.text(r.me, "id"), r.get("trainer_id"))));
        on("GET api/trainer/data/note/details", r -> note(r, r.get("user_id"), JsonStore.text(r.me, "id")));
        on("GET api/shooter/data/note/details", r -> note(r, JsonStore.text(r.me, "id"), r.get("trainer_id")));
        on("POST api/trainer/data/note/create", r -> {
            JsonObject note = r.body.deepCopy();
            note.addProperty("trainerId", JsonStore.text(r.me, "id"));
            return resp("note", store.add("notes", "note_id", note));
        });
        on("POST api/trainer/data/note/edit", r -> {
            if (notes(r, r.get("user_id"), JsonStore.text(r.me, "id")).stream().noneMatch(n -> r.get("note_id").equals(JsonStore.text(n, "note_id")))) {
                return err("user_not_found");
            }
            return resp("note", store.merge("notes", "note_id", r.body));
        });
        on("POST api/trainer/data/note/delete", r -> {
            if (notes(r, r.get("user_id"), JsonStore.text(r.me, "id")).stream().noneMatch(n -> r.get("note_id").equals(JsonStore.text(n, "note_id")))) {
                return err("user_not_found");
            }
            store.remove("notes", "note_id", r.get("note_id"));
            return resp("success", true);
        });
        // events, gamification, loyalty
        on("GET api/shooter/event//list", r -> {
            JsonObject groups = new JsonObject();
            for (JsonElement e : store.all("events")) {
                String group = JsonStore.text(e.getAsJsonObject(), "group");
                if (!groups.has(group)) groups.add(group, new JsonArray());
                groups.getAsJsonArray(group).add(e);
            }
            return ok("response", obj("filter_fields", store.doc("eventFilters"), "events", groups));
        });
        on("PUT api/shooter/event/{id}/favourite", r -> {
            JsonObject event = store.find("events", "id", r.get("$1"));
            if (event == null) return err("user_not_found");
            boolean starred = !event.get("favourite").getAsBoolean();
            event.addProperty("favourite", starred);
            return ok("response", obj("pushNotifications", starred, "starred", starred));
        });
        on("GET api/shooter/gamification/", r -> {
            JsonObject g = copy(store.doc("gamification"));
            JsonArray achieved = new JsonArray();
            for (JsonElement a : store.all("achievements")) {
                if (a.getAsJsonObject().has("achievedAt")) achieved.add(obj("achievement", a));
            }
            g.add("achievements", achieved);
            return ok("response", g);
        });
        on("GET api/shooter/gamification/achievements", r -> resp("achievement_list", store.all("achievements")));
        on("GET api/loyaltyProgram/historyPoints", r -> {
            List<JsonObject> tavs = new ArrayList<>();
            for (JsonElement t : store.all("loyalty")) {
                String zone = JsonStore.text(t.getAsJsonObject().getAsJsonObject("shooting_zone"), "id");
                if (r.get("shootingZoneId") == null || r.get("shootingZoneId").equals(zone)) tavs.add(t.getAsJsonObject());
            }
            return resp("pointHistory", obj("tavs", tavs));
        });
        // issues, privacy, locator
        on("GET api/shooter/issue/getFieldFromQrCode", r -> {
            JsonObject field = store.find("fields", "qrCode", r.get("qr_code"));
            return field == null ? err("invalid_qr_code") : ok("response", obj("fieldId", field.get("fieldId"),
                    "fieldNumber", field.get("fieldNumber"), "zoneId", field.get("zoneId"), "zoneName", field.get("zoneName")));
        });
        on("GET api/shooter/issue/getIssueTypeList", r -> ok("issue_types", store.all("issueTypes")));
        on("POST api/shooter/issue/create", r -> {
            JsonObject field = store.find("fields", "fieldId", r.get("field_id"));
            JsonObject type = store.find("issueTypes", "id", r.get("issue_type_id"));
            if (field == null || type == null) return err("missing_data");
            JsonObject issue = addMine(r, "issues", "issueId");
            issue.add("issue_date", r.raw.get("issue_date")); // this answer is read with the app's writing format
            for (String f : new String[]{"zoneId", "zoneName", "fieldNumber"}) issue.add(f, field.get(f));
            issue.add("issueTypeName", type.get("name"));
            return ok("response", issue);
        });
        on("GET api/shooter/privacy/zone/list", r -> ok("response", obj("account", obj("privacy_settings", r.me.get("privacy_settings")),
                "zones", obj("zone_list", store.all("privacyZones")))));
        on("PUT api/shooter/privacy/account/type/{code}", r -> flip(r.me.getAsJsonObject("privacy_settings"), r.get("$1")));
        on("PUT api/shooter/privacy/zone/{zoneId}/type/{code}", r -> {
            JsonObject zone = store.find("privacyZones", "id", r.get("$1"));
            return zone == null ? err("user_not_found") : flip(zone.getAsJsonObject("privacy_settings"), r.get("$2"));
        });
        on("GET api/shooter/locations/locator", r -> ok("locatorData", store.doc("locatorData")));
    }

    /** Imports a series recorded by a range device: it joins the shooter's series (trap, on the heat's range). */
    private JsonObject importDevice(Req r, String id) {
        for (JsonElement heat : store.all("deviceHeats")) {
            for (JsonElement s : heat.getAsJsonObject().getAsJsonArray("shootingSeries")) {
                JsonObject series = s.getAsJsonObject();
                if (String.valueOf(id).equals(JsonStore.text(series, "shootingSerieId"))) {
                    series.addProperty("isAlreadyImported", true);
                    addImported(r, "sd_lite", JsonStore.text(series, "createdAt"), JsonStore.text(heat.getAsJsonObject(), "shootingTavName"),
                            "trap", "training", series.getAsJsonObject("pulls").deepCopy());
                    return ok();
                }
            }
        }
        return err("missing_data");
    }

    /** Adds an imported session to the shooter's series, on the range of that name (first field). */
    private void addImported(Req r, String category, String createdAt, String zoneName, String specialty, String competition, JsonObject pulls) {
        JsonObject conf = copy(store.doc("serieConfiguration"));
        JsonObject s = obj("userId", owner(r), "createdAt", createdAt, "day", createdAt.substring(0, 10), "shooterIndex", 1,
                "shootingSerieCategory", obj("id", "sd_lite".equals(category) ? 4 : 3, "name", category), "shootingSerieType", conf.getAsJsonArray("schemes").get(0),
                "shootingSerieSpecialty", obj("id", Arrays.asList(SPECIALTIES).indexOf(specialty), "name", specialty),
                "shootingSerieCompetition", info(conf, "competitions", "training".equals(competition) ? "1" : "2"),
                "pulls", pulls, "equipment_setup", new JsonObject());
        for (JsonObject zone : mine(r, "zones")) {
            if (zoneName.equals(JsonStore.text(zone, "name"))) {
                JsonObject field = zone.getAsJsonObject("userShootingZone").getAsJsonArray("shootingZoneField").get(0).getAsJsonObject();
                s.add("shootingSerieField", obj("id", field.get("id"), "fieldNumber", field.get("name"), "shootingZoneId", zone.get("id")));
            }
        }
        restat(s);
        store.add("series", "id", s);
    }

    private static String setupKey(String type) {
        String name = "ear".equals(type) ? "EarPhones" : type.substring(0, 1).toUpperCase(Locale.US) + type.substring(1);
        return "setup" + name;
    }

    /** Fills equipment_brand and every other catalogue pick (equipment_scope...) from its id (null for a custom one), as the server names them. */
    private JsonObject named(JsonObject item) {
        String[][] picks = {{"brand", "brands"}, {"model", "models"}, {"caliber", "calibers"}, {"scope", "scopes"}, {"grip", "grips"},
                {"first_barrel_bottleneck", "barrel_bottlenecks"}, {"second_barrel_bottleneck", "barrel_bottlenecks"}, {"shoes_type", "shoes_type"},
                {"ear_phones_type", "ear_phones_types"}, {"ear_phones_tech", "ear_phones_techs"}, {"ear_phones_connectivity", "ear_phones_connectivities"},
                {"wearable_function", "wearable_functions"}, {"ammo_weight", "ammo_weights"}};
        for (String[] pick : picks) {
            String kind = pick[0], id = JsonStore.text(item, kind + "_id");
            if (!kind.equals("brand") && !item.has(kind + "_id")) continue; // only the kinds that pick from that list
            item.add("equipment_" + kind, JsonNull.INSTANCE);
            for (JsonElement b : copy(store.doc("equipmentConfigurations")).getAsJsonArray(pick[1])) {
                if (id != null && id.equals(JsonStore.text(b.getAsJsonObject(), "id"))) item.add("equipment_" + kind, b.getAsJsonObject().get("name"));
            }
        }
        return item;
    }

    private List<JsonObject> notes(Req r, String trainee, String trainer) {
        String page = r.params.get("page");
        List<JsonObject> notes = store.where("notes", "user_id", trainee);
        notes.removeIf(n -> !String.valueOf(trainer).equals(JsonStore.text(n, "trainerId")));
        return page != null && Integer.parseInt(page) > 1 ? new ArrayList<>() : notes;
    }

    private JsonObject note(Req r, String trainee, String trainer) {
        for (JsonObject n : notes(r, trainee, trainer)) {
            if (String.valueOf(r.get("note_id")).equals(JsonStore.text(n, "note_id"))) return resp("note", n);
        }
        return err("user_not_found");
    }

    private static JsonObject flip(JsonObject settings, String key) {
        settings.addProperty(key, !(settings.has(key) && settings.get(key).getAsBoolean()));
        return ok();
    }

    // ---------------------------------------------------------------------------------------------- pages

    private void pages() {
        page("GET privacy", "Privacy policy", "How the app keeps and uses your data.");
        page("GET ts", "Terms of service", "The terms of use of the app.");
        page("GET support", "Support", "Write to the support team for help.");
        on("GET app/version/android.json", r -> store.doc("versionDescriptor"));
        on("GET event/{id}/appWebPage/event", r -> {
            JsonObject event = store.find("events", "id", r.get("$1"));
            return html(event == null ? "Event" : JsonStore.text(event, "name"), event == null ? "" : JsonStore.text(event, "range"));
        });
        on("GET user/ajax/serie/compak/machineConfiguration/{id}", r -> html("Compak machine configuration", "Series " + r.get("$1")));
        on("GET trajectories/shots/{id}", r -> html("3D trajectory", "Shot " + r.get("$1")));
        on("GET profile/{name}", r -> image(new Color(0x3F51B5)));
        on("GET images/{name}", r -> image(r.get("$1").startsWith("banner") ? new Color(0xFF9800) : new Color(0x4CAF50)));
    }

    /** A plain placeholder picture: a solid disc on white. */
    private static byte[] image(Color color) throws IOException {
        BufferedImage picture = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 96, 96);
        g.setColor(color);
        g.fillOval(8, 8, 80, 80);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", out);
        return out.toByteArray();
    }

    private void page(String route, String title, String text) {
        on(route, r -> html(title, text));
    }

    private static String html(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title
                + "</h1><p>" + text + "</p></body></html>";
    }
}
