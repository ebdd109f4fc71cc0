/*
 * Stand-in for the app's back end: the REST server behind sg/qi/slick/retrofit/RetrofitApiService.kt and the SDK
 * bridge's SlickService (setting slick.api.url = baseUrl()), and the error-report webhook (setting
 * slick.report.url = reportUrl()). A small in-memory server on a loopback port (JDK HttpServer + Gson): users with
 * passwords, sessions with access/refresh tokens, vehicles and their state, shared drivers, key schedules, trips,
 * settings, FCM registrations, password-reset mails, OTA tokens and OTA keys. Answers use the envelopes the app's
 * response models read; refusals use the statuses and messages ApiErrorTransformer and the authenticators test.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class BackendServer {

    public static final String API = "/api/v1/";
    public static final String WEBHOOK = "/webhook/report";
    static final String UNAUTHORIZED = "Unauthorized access";

    public static final class User {
        public String id, email, password, name, mobile = "", image = "";
        /** The settings document as GET users/{id}/settings answers it under "data". */
        public final JsonObject settings = new JsonObject();
        /** FCM registrations: deviceIdentifier to token. */
        public final Map<String, String> fcm = new LinkedHashMap<>();
    }

    public static final class Vehicle {
        public String id, vin, name, plate = "", brand = "", model = "", year = "", image = "", engine = "",
                status = "ACTIVE", company = "", address = "", fuelUnit = "L", lastConnectionTime;
        public long otaId;
        public boolean keylessStart, engineRunning, doorsLocked = true;
        public double mileage, fuelLevel, batteryVoltage = 12.6, latitude, longitude;
        public User owner;
        public final List<User> drivers = new ArrayList<>();
    }

    public static final class Schedule {
        public String id;
        public Vehicle vehicle;
        public User driver;
        public long start, end;
    }

    public static final class Trip {
        public String id, startLocation, endLocation, keyId;
        public Vehicle vehicle;
        public User driver;
        public long start, end;
        public float mileage;
    }

    public static final class Session {
        public User user;
        public String accessToken, refreshToken, mobileDeviceId;
        /** Every access token of this session to the time it expires: a refresh adds one, the older stay good. */
        public final Map<String, Long> accessTokens = new LinkedHashMap<>();
    }

    public static final class OtaKey {
        public String id;
        public long otaId, vehicleOtaId, accessDeviceId;
        public String deviceId, beginDate, endDate;
        public Vehicle vehicle;
        public User user;
    }

    public static final class AccessDevice {
        public long id, extId;
        public String accessDeviceToken, otaToken;
        public User user;
    }

    public final List<User> users = new ArrayList<>();
    public final List<Vehicle> vehicles = new ArrayList<>();
    public final List<Schedule> schedules = new ArrayList<>();
    public final List<Trip> trips = new ArrayList<>();
    public final List<Session> sessions = new ArrayList<>();
    public final List<AccessDevice> accessDevices = new ArrayList<>();
    public final List<OtaKey> otaKeys = new ArrayList<>();
    /** Password-reset mails sent: e-mail address to the reset token it carries. */
    public final Map<String, String> resetMails = new LinkedHashMap<>();
    /** Bodies the error-report webhook received. */
    public final List<JsonObject> reports = new ArrayList<>();
    public long accessTokenLifetimeMs = 60 * 60 * 1000L;
    /**
     * The key server this back end works with, server to server, as the real one does: the SDK's access devices are
     * registered there (the device token it answers is the OTA token), OTA keys are issued there for the vehicle whose
     * key-server id is the vehicle's otaId (seed: {@code v.otaId = keyServer.addVehicle(vin, name, mac).id}), and a
     * vehicle's state is what the SDK last uploaded there. Null: this back end makes up its own ids and tokens.
     */
    public KeyServer keyServer;

    private static final Gson GSON = new Gson();
    private final AtomicLong ids = new AtomicLong(1000);
    private HttpServer http;

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + API;
    }

    public String reportUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + WEBHOOK;
    }

    // ---- seeding and reading back (tests, start harness) ----

    public synchronized User addUser(String email, String password, String name) {
        User u = new User();
        u.id = "u" + ids.incrementAndGet();
        u.email = email;
        u.password = password;
        u.name = name;
        JsonObject connectivity = new JsonObject();
        connectivity.add("auto_unlock", setting(false, JsonNull.INSTANCE));
        connectivity.add("auto_connect", setting(false, JsonNull.INSTANCE));
        u.settings.add("notification", new JsonObject());
        u.settings.add("vehicleConnectivity", connectivity);
        users.add(u);
        return u;
    }

    public synchronized Vehicle addVehicle(User owner, String name, String vin) {
        Vehicle v = new Vehicle();
        v.id = "v" + ids.incrementAndGet();
        v.otaId = ids.incrementAndGet();
        v.owner = owner;
        v.name = name;
        v.vin = vin;
        vehicles.add(v);
        return v;
    }

    public synchronized void share(Vehicle v, User driver) {
        if (!v.drivers.contains(driver)) v.drivers.add(driver);
    }

    public synchronized Schedule addSchedule(Vehicle v, User driver, long start, long end) {
        Schedule s = new Schedule();
        s.id = "s" + ids.incrementAndGet();
        s.vehicle = v;
        s.driver = driver;
        s.start = start;
        s.end = end;
        schedules.add(s);
        return s;
    }

    public synchronized Trip addTrip(Vehicle v, User driver, long start, long end, float km, String from, String to) {
        Trip t = new Trip();
        t.id = "t" + ids.incrementAndGet();
        t.vehicle = v;
        t.driver = driver;
        t.start = start;
        t.end = end;
        t.mileage = km;
        t.startLocation = from;
        t.endLocation = to;
        trips.add(t);
        return t;
    }

    public synchronized void addNotificationSetting(User u, String key, boolean enabled) {
        u.settings.getAsJsonObject("notification").add(key, setting(enabled, JsonNull.INSTANCE));
    }

    /** Makes every access token handed out so far stale, so the next call goes through sessions/refresh. */
    public synchronized void expireAccessTokens() {
        for (Session s : sessions) s.accessTokens.replaceAll((token, expiry) -> 0L);
    }

    public synchronized User user(String email) {
        for (User u : users) if (u.email.equalsIgnoreCase(email)) return u;
        return null;
    }

    public synchronized AccessDevice accessDeviceByOtaToken(String otaToken) {
        for (AccessDevice d : accessDevices) if (d.otaToken.equals(otaToken)) return d;
        return null;
    }

    // ---- HTTP ----

    /** An answer; thrown when refused from deep in a handler. */
    static final class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        final JsonElement body;

        Reply(int code, JsonElement body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String raw = read(ex.getRequestBody());
            JsonObject in = raw.trim().startsWith("{") ? JsonParser.parseString(raw).getAsJsonObject() : new JsonObject();
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                if (path.equals(WEBHOOK) && ex.getRequestMethod().equals("POST")) {
                    reports.add(in);
                    reply = new Reply(200, new JsonObject());
                } else if (path.startsWith(API)) {
                    reply = route(ex, ex.getRequestMethod(), path.substring(API.length()).split("/"), query(ex), in);
                } else {
                    reply = error(404, "Not found");
                }
            }
        } catch (Reply r) {
            reply = r;
        } catch (RuntimeException e) {
            reply = error(400, "Bad request: " + e);
        }
        byte[] out = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static final List<String> FIXED = java.util.Arrays.asList("sessions/refresh", "accounts/password",
            "accounts/password/reset/email", "user/reset-password", "fcm/register");

    /** Routes "METHOD path" with the ids (2nd and 4th segments of all but the FIXED paths) read as "*". */
    private Reply route(HttpExchange ex, String method, String[] a, Map<String, List<String>> q, JsonObject in) {
        String[] p = a.clone();
        if (!FIXED.contains(String.join("/", a))) {
            if (p.length > 1) p[1] = "*";
            if (p.length > 3) p[3] = "*";
        }
        String route = method + " " + String.join("/", p);
        switch (route) {
            case "POST sessions": return login(in);
            case "POST sessions/refresh": return refresh(ex);
            case "POST accounts/password/reset/email": return requestReset(in);
            case "POST user/reset-password": return resetPassword(ex, in);
            case "POST create_account": return createAccount(q);
            default:
        }
        User me = authenticated(ex);
        switch (route) {
            case "GET users": return okData(data("users", array(profile(me))));
            case "PUT users/*": return updateProfile(me, a[1], in);
            case "GET users/*/settings": return okData(mine(me, a[1]).settings.deepCopy());
            case "PUT users/*/settings": return patchSettings(mine(me, a[1]), in);
            case "PUT accounts/password": return changePassword(me, in);
            case "POST logout": return logout(me, in);
            case "POST fcm/register":
                me.fcm.put(str(in, "deviceIdentifier"), str(in, "token"));
                return ok();
            case "GET vehicles": return vehicleList(me);
            case "GET vehicles/*": return okData(data("vehicle", vehicleJson(visible(me, a[1]), me)));
            case "GET vehicles/*/state": return okData(stateJson(visible(me, a[1])));
            case "GET vehicles/*/drivers": return driverList(visible(me, a[1]));
            case "POST vehicles/*/drivers": return addDriver(owned(me, a[1]), in);
            case "DELETE vehicles/*/drivers/*": return deleteDriver(owned(me, a[1]), a[3]);
            case "GET vehicles/*/drivers/*/schedules": return scheduleList(ownedOrOwn(me, a[1], a[3]), a[3]);
            case "POST vehicles/*/drivers/*/schedules": return addSchedule(owned(me, a[1]), a[3], in);
            case "PUT schedules/*": return updateSchedule(me, a[1], in);
            case "DELETE schedules/*": return deleteSchedule(me, a[1]);
            case "GET trips": return tripList(me, q);
            case "POST otaTokens": return otaToken(me, in);
            case "POST vehicles/*/keys": return createOtaKey(me, visible(me, a[1]), q, in);
            default: return error(404, "Not found");
        }
    }

    // ---- sessions and accounts ----

    private Reply login(JsonObject in) {
        User u = user(str(in, "email"));
        if (u == null || !u.password.equals(str(in, "password")))
            throw error(401, "Invalid email or password");
        Session s = new Session();
        s.user = u;
        s.mobileDeviceId = str(in, "mobileDeviceId");
        s.refreshToken = token();
        sessions.add(s);
        newAccessToken(s);
        return okData(tokens(s));
    }

    private Reply refresh(HttpExchange ex) {
        String bearer = bearer(ex);
        for (Session s : sessions) {
            if (s.refreshToken.equals(bearer)) {
                newAccessToken(s);
                return okData(tokens(s));
            }
        }
        throw error(401, UNAUTHORIZED);
    }

    private Reply logout(User me, JsonObject in) {
        String refresh = str(in, "refreshToken");
        for (Session s : sessions) {
            if (s.user == me && s.refreshToken.equals(refresh)) {
                sessions.remove(s);
                return ok();
            }
        }
        throw error(404, "Session not found");
    }

    /** Answers the new user's id as a bare JSON string (the interface reads a String). */
    private Reply createAccount(Map<String, List<String>> q) {
        String email = first(q, "email", "");
        if (email.isEmpty() || user(email) != null) throw error(422, "Email already registered");
        checkPassword(first(q, "password", ""));
        User u = addUser(email, first(q, "password", ""), first(q, "username", ""));
        u.mobile = first(q, "phone", "");
        return new Reply(200, new JsonPrimitive(u.id));
    }

    private Reply requestReset(JsonObject in) {
        User u = user(str(in, "email"));
        if (u == null) throw error(404, "Email not registered");
        resetMails.put(u.email, token());
        return ok();
    }

    private Reply resetPassword(HttpExchange ex, JsonObject in) {
        String token = ex.getRequestHeaders().getFirst("token");
        for (Map.Entry<String, String> mail : resetMails.entrySet()) {
            if (mail.getValue().equals(token)) {
                checkPassword(str(in, "password"));
                user(mail.getKey()).password = str(in, "password");
                resetMails.remove(mail.getKey());
                return ok();
            }
        }
        throw error(400, "Invalid or expired token");
    }

    private Reply changePassword(User me, JsonObject in) {
        if (!me.password.equals(str(in, "currentPassword"))) throw error(422, "Invalid current password");
        if (!str(in, "newPassword").equals(str(in, "confirmPassword"))) throw error(422, "Passwords do not match");
        checkPassword(str(in, "newPassword"));
        me.password = str(in, "newPassword");
        return ok();
    }

    private void checkPassword(String password) {
        if (password.length() < 8) throw error(422, "Password must have at least 8 characters");
    }

    private Reply updateProfile(User me, String userId, JsonObject in) {
        mine(me, userId);
        if (in.has("name")) me.name = str(in, "name");
        if (in.has("mobile")) me.mobile = str(in, "mobile");
        return ok();
    }

    private Reply patchSettings(User u, JsonObject in) {
        for (String section : new String[]{"notification", "vehicleConnectivity"}) {
            if (in.has(section)) {
                for (Map.Entry<String, JsonElement> e : in.getAsJsonObject(section).entrySet())
                    u.settings.getAsJsonObject(section).add(e.getKey(), e.getValue());
            }
        }
        return ok();
    }

    // ---- vehicles, drivers, schedules, trips ----

    private Reply vehicleList(User me) {
        JsonArray list = new JsonArray();
        for (Vehicle v : vehicles) if (v.owner == me || v.drivers.contains(me)) list.add(vehicleJson(v, me));
        return okData(data("vehicles", list));
    }

    private Reply driverList(Vehicle v) {
        JsonArray list = new JsonArray();
        list.add(driverJson(v, v.owner));
        for (User d : v.drivers) list.add(driverJson(v, d));
        return okData(data("drivers", list));
    }

    private Reply addDriver(Vehicle v, JsonObject in) {
        User d = user(str(in, "email"));
        if (d == null) throw error(404, "User not found");
        if (d == v.owner || v.drivers.contains(d)) throw error(409, "Driver already added");
        v.drivers.add(d);
        return ok();
    }

    private Reply deleteDriver(Vehicle v, String driverId) {
        User d = driverOf(v, driverId);
        v.drivers.remove(d);
        schedules.removeIf(s -> s.vehicle == v && s.driver == d);
        for (OtaKey k : otaKeys) if (k.vehicle == v && k.user == d && keyServer != null) keyServer.closeKey(k.otaId);
        otaKeys.removeIf(k -> k.vehicle == v && k.user == d);
        return ok();
    }

    private Reply scheduleList(Vehicle v, String driverId) {
        return okWith("schedules", schedulesJson(v, driverOf(v, driverId)));
    }

    private Reply addSchedule(Vehicle v, String driverId, JsonObject in) {
        User d = driverOf(v, driverId);
        Schedule s = addSchedule(v, d, 0, 0);
        try {
            setTimes(s, in);
        } catch (Reply r) {
            schedules.remove(s);
            throw r;
        }
        return okWith("schedule", scheduleJson(s));
    }

    private Reply updateSchedule(User me, String id, JsonObject in) {
        Schedule s = schedule(me, id);
        setTimes(s, in);
        return okWith("schedule", scheduleJson(s));
    }

    private Reply deleteSchedule(User me, String id) {
        schedules.remove(schedule(me, id));
        return ok();
    }

    private void setTimes(Schedule s, JsonObject in) {
        long start = parseTime(str(in, "startTime")), end = parseTime(str(in, "endTime"));
        if (end <= start) throw error(422, "End time must be after start time");
        s.start = start;
        s.end = end;
    }

    private Reply tripList(User me, Map<String, List<String>> q) {
        List<String> vins = q.get("vinList");
        List<Trip> mine = new ArrayList<>();
        for (Trip t : trips) {
            if ((t.vehicle.owner == me || t.driver == me) && (vins == null || vins.contains(t.vehicle.vin))) mine.add(t);
        }
        mine.sort((a, b) -> Long.compare(b.start, a.start));
        int offset = Integer.parseInt(first(q, "offset", "0")), limit = Integer.parseInt(first(q, "limit", "20"));
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(mine.size(), offset + limit); i++) list.add(tripJson(mine.get(i)));
        return okData(data("trips", list));
    }

    // ---- OTA tokens and keys (the SDK bridge) ----

    private Reply otaToken(User me, JsonObject in) {
        String deviceToken = str(in, "accessDeviceToken");
        if (deviceToken.isEmpty()) throw error(422, "Invalid access device token");
        AccessDevice d = null;
        for (AccessDevice a : accessDevices) if (a.accessDeviceToken.equals(deviceToken) && a.user == me) d = a;
        if (d == null) {
            d = new AccessDevice();
            if (keyServer != null) {
                KeyServer.Device registered = keyServer.registerDevice(deviceToken);
                d.id = registered.id;
                d.otaToken = registered.deviceToken;
            } else {
                d.id = ids.incrementAndGet();
                d.otaToken = token();
            }
            d.extId = ids.incrementAndGet();
            d.accessDeviceToken = deviceToken;
            d.user = me;
            accessDevices.add(d);
        }
        return okData(obj("otaToken", d.otaToken, "accessDevice", obj("id", d.id, "extId", d.extId, "disconnected", false)));
    }

    private Reply createOtaKey(User me, Vehicle v, Map<String, List<String>> q, JsonObject in) {
        boolean refreshKnown = false;
        for (Session s : sessions) refreshKnown |= s.user == me && s.refreshToken.equals(first(q, "refreshToken", ""));
        if (!refreshKnown) throw error(401, UNAUTHORIZED);
        long deviceId = in.has("accessDeviceId") ? in.get("accessDeviceId").getAsLong() : 0;
        AccessDevice device = null;
        for (AccessDevice a : accessDevices) if (a.id == deviceId && a.user == me) device = a;
        if (device == null) throw error(422, "Unknown access device");
        long now = System.currentTimeMillis(), end = now + 24 * 3600 * 1000L;
        if (v.owner != me) {
            Schedule current = null;
            for (Schedule s : schedules) if (s.vehicle == v && s.driver == me && s.start <= now && now < s.end) current = s;
            if (current == null) throw error(403, "No active key schedule");
            end = current.end;
        }
        if (keyServer != null && !keyServer.vehicles.containsKey(v.otaId)) throw error(422, "Vehicle unknown to the key server");
        OtaKey k = new OtaKey();
        k.id = "k" + ids.incrementAndGet();
        k.otaId = keyServer != null
                ? keyServer.issueKey(device.id, v.otaId, Instant.ofEpochMilli(now), Instant.ofEpochMilli(end), false).id
                : ids.incrementAndGet();
        k.vehicleOtaId = v.otaId;
        k.accessDeviceId = device.id;
        k.deviceId = str(in, "deviceId");
        k.beginDate = iso(now);
        k.endDate = iso(end);
        k.vehicle = v;
        k.user = me;
        otaKeys.add(k);
        return okWith("key", obj("id", k.id, "otaId", k.otaId, "vehicleOtaId", k.vehicleOtaId, "beginDate", k.beginDate,
                "endDate", k.endDate));
    }

    // ---- JSON of the held data ----

    private static JsonObject profile(User u) {
        return obj("id", u.id, "email", u.email, "name", u.name, "phone", u.mobile, "imageUrl", u.image);
    }

    private JsonObject vehicleJson(Vehicle v, User me) {
        return obj("otaId", v.otaId, "id", v.id, "name", v.name, "plate", v.plate, "brand", v.brand, "image", v.image,
                "vin", v.vin, "engine", v.engine, "keylessStart", v.keylessStart, "model", v.model, "year", v.year,
                "status", v.status, "company", v.company, "ownership", v.owner == me ? "Owned" : "Shared",
                "schedules", schedulesJson(v, me));
    }

    private JsonObject stateJson(Vehicle v) {
        KeyServer.Vehicle known = keyServer == null ? null : keyServer.vehicles.get(v.otaId);
        if (known != null && known.lastCaptureDate != null) {
            synchronized (keyServer) {
                v.doorsLocked = "LOCKED".equals(known.doorsState);
                v.engineRunning = known.engineRunning;
                if (known.mileage != null) v.mileage = known.mileage;
                if (known.energyLevel != null) v.fuelLevel = known.energyLevel;
                if (known.gpsLatitude != null) v.latitude = known.gpsLatitude;
                if (known.gpsLongitude != null) v.longitude = known.gpsLongitude;
                v.lastConnectionTime = iso(known.lastCaptureDate.toEpochMilli());
            }
        }
        return obj("vehicleId", v.id, "isEngineRunning", v.engineRunning, "isDoorsLocked", v.doorsLocked,
                "address", v.address, "mileage", v.mileage, "fuelLevel", v.fuelLevel, "fuelUnit", v.fuelUnit,
                "batteryVoltage", v.batteryVoltage, "lastConnectionTime", v.lastConnectionTime,
                "latitude", v.latitude, "longitude", v.longitude);
    }

    private JsonObject driverJson(Vehicle v, User d) {
        return obj("id", d.id, "vin", v.vin, "email", d.email, "mobile", d.mobile,
                "ownership", d == v.owner ? "Owned" : "Shared", "name", d.name, "schedules", schedulesJson(v, d));
    }

    private JsonArray schedulesJson(Vehicle v, User d) {
        JsonArray list = new JsonArray();
        for (Schedule s : schedules) if (s.vehicle == v && s.driver == d) list.add(scheduleJson(s));
        return list;
    }

    private static JsonObject scheduleJson(Schedule s) {
        long now = System.currentTimeMillis();
        return obj("id", s.id, "startTime", iso(s.start), "endTime", iso(s.end),
                "active", now < s.start ? "INACTIVE" : now < s.end ? "ACTIVE" : "EXPIRED",
                "driver", obj("id", s.driver.id), "vehicle", obj("id", s.vehicle.id));
    }

    private static JsonObject tripJson(Trip t) {
        Vehicle v = t.vehicle;
        return obj("id", t.id, "startTime", iso(t.start), "endTime", iso(t.end), "startLocation", t.startLocation,
                "endLocation", t.endLocation, "mileage", t.mileage, "image", v.image, "keyId", t.keyId,
                "driver", obj("id", t.driver.id, "name", t.driver.name, "image", t.driver.image, "email", t.driver.email),
                "vehicle", obj("id", v.id, "name", v.name, "vin", v.vin, "plateNumber", v.plate, "brand", v.brand,
                        "model", v.model, "image", v.image));
    }

    private static JsonObject tokens(Session s) {
        return obj("accessToken", s.accessToken, "refreshToken", s.refreshToken);
    }

    private static JsonObject setting(boolean enabled, JsonElement data) {
        return obj("isEnabled", enabled, "data", data);
    }

    /** A JSON object of the given keys and values (a value is a JsonElement, or written as Gson writes it). */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    // ---- checks ----

    private User authenticated(HttpExchange ex) {
        String bearer = bearer(ex);
        long now = System.currentTimeMillis();
        for (Session s : sessions) if (s.accessTokens.getOrDefault(bearer, 0L) > now) return s.user;
        throw error(401, UNAUTHORIZED);
    }

    private User mine(User me, String userId) {
        if (!me.id.equals(userId)) throw error(403, "Access denied");
        return me;
    }

    private Vehicle visible(User me, String vehicleId) {
        for (Vehicle v : vehicles) if (v.id.equals(vehicleId) && (v.owner == me || v.drivers.contains(me))) return v;
        throw error(404, "Vehicle not found");
    }

    private Vehicle owned(User me, String vehicleId) {
        Vehicle v = visible(me, vehicleId);
        if (v.owner != me) throw error(403, "Access denied");
        return v;
    }

    /** The vehicle, for its owner or for the driver asking about himself (his own key schedules). */
    private Vehicle ownedOrOwn(User me, String vehicleId, String driverId) {
        return me.id.equals(driverId) ? visible(me, vehicleId) : owned(me, vehicleId);
    }

    private static User driverOf(Vehicle v, String driverId) {
        for (User d : v.drivers) if (d.id.equals(driverId)) return d;
        throw error(404, "Driver not found");
    }

    private Schedule schedule(User me, String id) {
        for (Schedule s : schedules) if (s.id.equals(id) && s.vehicle.owner == me) return s;
        throw error(404, "Schedule not found");
    }

    // ---- helpers ----

    private void newAccessToken(Session s) {
        s.accessToken = token();
        s.accessTokens.put(s.accessToken, System.currentTimeMillis() + accessTokenLifetimeMs);
    }

    private static String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.startsWith("Bearer ") ? h.substring(7) : "";
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static JsonObject data(String key, JsonElement value) {
        return obj(key, value);
    }

    private static JsonArray array(JsonElement e) {
        JsonArray a = new JsonArray();
        a.add(e);
        return a;
    }

    private static JsonObject message(int status, String message) {
        return obj("status", status, "message", message);
    }

    private static Reply error(int status, String message) {
        return new Reply(status, message(status, message));
    }

    /** A 200 answer: the StatusMessage fields (timestamp, message, status) and, at the top, the given member. */
    private static Reply okWith(String key, JsonElement value) {
        JsonObject o = message(200, "OK");
        o.addProperty("timestamp", System.currentTimeMillis());
        if (key != null) o.add(key, value);
        return new Reply(200, o);
    }

    private static Reply okData(JsonElement data) {
        return okWith("data", data);
    }

    private static Reply ok() {
        return okWith(null, null);
    }

    private static SimpleDateFormat isoFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f;
    }

    public static String iso(long ms) {
        return isoFormat().format(new Date(ms));
    }

    private static long parseTime(String s) {
        try {
            return isoFormat().parse(s).getTime();
        } catch (ParseException e) {
            throw error(422, "Invalid time: " + s);
        }
    }

    private static String first(Map<String, List<String>> q, String key, String fallback) {
        List<String> v = q.get(key);
        return v == null || v.isEmpty() ? fallback : v.get(0);
    }

    private static Map<String, List<String>> query(HttpExchange ex) throws IOException {
        Map<String, List<String>> q = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            q.computeIfAbsent(URLDecoder.decode(kv[0], "UTF-8"), k -> new ArrayList<>())
                    .add(kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return q;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
