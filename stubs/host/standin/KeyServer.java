/*
 * Stand-in for the key server the SDK talks to (com/callebex/sdk/api/ApiServices.java through
 * KeyManager/AbstractApi), which can't be had here. A small working server on this machine's
 * loopback: access devices, sessions, vehicles, keys with their virtual keys (tokens), syntheses and
 * action logs are kept in memory and every answer is computed from them. It answers in the envelope
 * the SDK reads (result, serverInformation.serverTime, serverError) and checks the auth-signature
 * header the way AbstractApi.SignatureInterceptor computes it.
 * Runs and tests point the SDK at it with the setting callebex.api.url (see Url.getUrl).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class KeyServer {
    /** Path under which the SDK's endpoints live; the base URL ends with it, as Url's values do. */
    public static final String BASE_PATH = "/rest/sdk/v3/";
    /** How far auth-timestamp may be from the server clock before ERROR_INVALID_AUTH_TIME_DELAY. */
    static final long TIME_DELAY_MS = 60_000;
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

    // ApiCode values the SDK knows (service/api/enumerator/ApiCode)
    static final int NO_ERROR = 0, ACCESS_DENIED = 1, INVALID_PARAMETER = 102, INVALID_JSON = 103,
            INVALID_AUTH_TIMESTAMP = 111, INVALID_AUTH_TOKEN = 112, INVALID_AUTH_SIGNATURE = 113,
            INVALID_AUTH_TIME_DELAY = 114, INVALID_AUTH_APP_ID = 120, SAME_ACTIVATION_STATUS = 800,
            INVALID_VEHICLE_ID = 1202, PARSING_DATE = 2000, KEY_END_BEFORE_START = 2601, KEY_INVALID_ID = 2621,
            KEY_INVALID_TOKEN_NBR = 2654, KEY_IS_CLOSED = 2655;

    /** An access device: registered from the SDK's access-device credentials, then authenticated. */
    public static final class Device {
        public final long id;
        public final String credentials;
        public final String deviceToken;
        public String appId, identifier, sessionToken, pushDeviceId, locale;

        Device(long id, String credentials, String deviceToken) {
            this.id = id;
            this.credentials = credentials;
            this.deviceToken = deviceToken;
        }
    }

    public static final class Vehicle {
        public final long id;
        public final String vin, bluetoothName, bluetoothMacAddress;
        public String extId, brand = "", model = "", plate = "";
        public boolean enabled = true;
        /** Last state known from the syntheses uploaded for it; null until one arrives. */
        public String doorsState;
        public boolean engineRunning;
        public Float mileage, energyLevel, gpsLatitude, gpsLongitude;
        public Instant lastCaptureDate;

        Vehicle(long id, String vin, String bluetoothName, String bluetoothMacAddress) {
            this.id = id;
            this.vin = vin;
            this.bluetoothName = bluetoothName;
            this.bluetoothMacAddress = bluetoothMacAddress;
        }
    }

    public static final class Token {
        public final int index;
        public final String tokenPart1, tokenPart2, random, t2;

        Token(int index, String tokenPart1, String tokenPart2, String random, String t2) {
            this.index = index;
            this.tokenPart1 = tokenPart1;
            this.tokenPart2 = tokenPart2;
            this.random = random;
            this.t2 = t2;
        }
    }

    public static final class Key {
        public final long id;
        public final long deviceId;
        public final Vehicle vehicle;
        public String extId, security, keyArgs, keySensitiveArgs;
        public Instant beginDate, endDate;
        public boolean singleShotSecurity, ended;
        public int mileageLimit;
        /** The batch of tokens last issued; empty while the key is not enabled. */
        public List<Token> tokens = new ArrayList<>();
        public int tokensIssued;

        Key(long id, long deviceId, Vehicle vehicle) {
            this.id = id;
            this.deviceId = deviceId;
            this.vehicle = vehicle;
        }

        public boolean isEnabled() {
            return !tokens.isEmpty();
        }
    }

    /** A synthesis (OperationEvent) as uploaded, with the key it came for. */
    public static final class Synthesis {
        public final long keyId;
        public final JsonObject event;

        Synthesis(long keyId, JsonObject event) {
            this.keyId = keyId;
            this.event = event;
        }
    }

    /** A refusal: the ApiCode sent back in serverError. */
    static final class Refusal extends Exception {
        final int code;
        final boolean authenticated;

        Refusal(int code, String message, boolean authenticated) {
            super(message);
            this.code = code;
            this.authenticated = authenticated;
        }
    }

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private long nextId = 1, pushCounter;
    public final Map<Long, Device> devices = new LinkedHashMap<>();
    public final Map<Long, Vehicle> vehicles = new LinkedHashMap<>();
    public final Map<Long, Key> keys = new LinkedHashMap<>();
    public final List<Synthesis> syntheses = new ArrayList<>();
    /** The action logs (ApiCallLog objects) the devices uploaded, in arrival order. */
    public final List<JsonObject> logs = new ArrayList<>();

    private KeyServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext(BASE_PATH, this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "key-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on the given port of the loopback address (0: any free port). */
    public static KeyServer start(int port) throws IOException {
        return new KeyServer(port);
    }

    public void stop() {
        http.stop(0);
    }

    /** The base URL to give the SDK through the setting callebex.api.url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE_PATH;
    }

    // ---- what an integrator (the app's back end, a test) does on the server ----

    /** Registers the access-device credentials the SDK gives out; the device token it answers is what openSession takes. */
    public synchronized Device registerDevice(String accessDeviceCredentials) {
        Device device = new Device(nextId++, accessDeviceCredentials, hex(16));
        devices.put(device.id, device);
        return device;
    }

    public synchronized Vehicle addVehicle(String vin, String bluetoothName, String bluetoothMacAddress) {
        Vehicle vehicle = new Vehicle(nextId++, vin, bluetoothName, bluetoothMacAddress);
        vehicles.put(vehicle.id, vehicle);
        return vehicle;
    }

    /** Creates a key of a vehicle for a device, as the integrator does before the SDK enables it. */
    public synchronized Key issueKey(long deviceId, long vehicleId, Instant begin, Instant end, boolean singleShot) {
        Key key = new Key(nextId++, deviceId, vehicles.get(vehicleId));
        key.beginDate = begin;
        key.endDate = end;
        key.singleShotSecurity = singleShot;
        keys.put(key.id, key);
        return key;
    }

    /** Ends a key on the server side (booking over): it leaves the device's key list. */
    public synchronized void closeKey(long keyId) {
        keys.get(keyId).ended = true;
    }

    /**
     * The data of the push message the server sends a device when one of its keys changes (FCM
     * is not here: the caller hands it to the device's messaging service). The message is the
     * quoted, backslash-escaped JSON of {keyId, messageAction, counter}.
     */
    public synchronized Map<String, String> pushData(String action, Long keyId) {
        JsonObject message = new JsonObject();
        if (keyId != null) message.addProperty("keyId", keyId);
        message.addProperty("messageAction", action);
        message.addProperty("counter", ++pushCounter);
        Map<String, String> data = new HashMap<>();
        data.put("messageAction", action);
        data.put("messageIdentifier", "CALLEBEX_KEYRAMISU");
        data.put("isEncrypted", "false");
        data.put("message", gson.toJson(gson.toJson(message)));
        return data;
    }

    public synchronized Device deviceByToken(String deviceToken) {
        for (Device device : devices.values()) {
            if (device.deviceToken.equals(deviceToken)) return device;
        }
        return null;
    }

    public synchronized List<Synthesis> synthesesOf(long keyId) {
        List<Synthesis> list = new ArrayList<>();
        for (Synthesis synthesis : syntheses) {
            if (synthesis.keyId == keyId) list.add(synthesis);
        }
        return list;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getRawPath().substring(BASE_PATH.length());
        String method = exchange.getRequestMethod();
        long now = System.currentTimeMillis();
        String answer;
        if (method.equals("GET") && path.equals("authenticate/time")) {
            answer = Long.toString(now);
        } else {
            JsonObject envelope = new JsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("serverTime", now);
            envelope.add("serverInformation", info);
            JsonObject error = new JsonObject();
            error.addProperty("disconnectDevice", false);
            try {
                JsonElement result;
                synchronized (this) {
                    result = answer(exchange, method, path, body, now);
                }
                if (result != null) envelope.add("result", result);
                error.addProperty("authenticated", true);
                error.addProperty("error", NO_ERROR);
                error.addProperty("message", "");
            } catch (Refusal refusal) {
                error.addProperty("authenticated", refusal.authenticated);
                error.addProperty("error", refusal.code);
                error.addProperty("message", refusal.getMessage());
            } catch (RuntimeException e) {
                error.addProperty("authenticated", true);
                error.addProperty("error", INVALID_JSON);
                error.addProperty("message", String.valueOf(e.getMessage()));
            }
            envelope.add("serverError", error);
            answer = gson.toJson(envelope);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonElement answer(HttpExchange exchange, String method, String path, String body, long now) throws Refusal {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        JsonObject json = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        if (method.equals("POST") && path.startsWith("authenticate/")) {
            return authenticate(exchange, path.substring("authenticate/".length()), body, json, now);
        }
        Device device = checkSession(exchange, body, now);
        switch (method + " " + path) {
            case "GET time": return rtcTime(query);
            case "GET keys": return keyList(device);
            case "GET key": return wrapKey(findKey(device, query.get("id"), query.get("extId")));
            case "POST key/create": return wrapKey(createKey(device, json, now));
            case "POST key/enable": return wrapKey(enableKey(device, json));
            case "POST key/update": return wrapKey(updateKey(device, json));
            case "POST key/generateToken": return wrapKey(generateTokens(device, json));
            case "POST key/restitute": return wrapKey(restituteKey(device, json, now));
            case "GET vehicle/list": return vehicleList(query);
            case "POST synthesis": return storeSyntheses(device, json, now);
            case "POST report/log": return storeLogs(json);
            default: throw new Refusal(INVALID_PARAMETER, "No such endpoint: " + method + " " + path, true);
        }
    }

    // ---- authentication and signature ----

    private JsonElement authenticate(HttpExchange exchange, String userType, String body, JsonObject json, long now) throws Refusal {
        if (!userType.equals("accessDevice")) throw new Refusal(INVALID_PARAMETER, "Unknown user type " + userType, false);
        Device device = deviceByToken(string(json, "deviceToken"));
        String appId = exchange.getRequestHeaders().getFirst("auth-appId");
        // The credentials are Base64(appId + separator + identifier): the app id heads them.
        String credentials = device == null ? "" : new String(Base64.getDecoder().decode(device.credentials), StandardCharsets.UTF_8);
        if (device == null || appId == null || !credentials.startsWith(appId) || credentials.length() <= appId.length() + 1) {
            throw new Refusal(ACCESS_DENIED, "Unknown access device", false);
        }
        checkSignature(exchange, body, credentials.substring(appId.length() + 1), device.deviceToken, now);
        device.appId = appId;
        device.identifier = credentials.substring(appId.length() + 1);
        device.sessionToken = hex(16);
        device.pushDeviceId = string(json, "pushDeviceId");
        device.locale = string(json, "locale");
        JsonObject result = new JsonObject();
        result.addProperty("token", device.sessionToken);
        JsonObject accessDevice = new JsonObject();
        accessDevice.addProperty("id", device.id);
        result.add("accessDevice", accessDevice);
        return result;
    }

    private Device checkSession(HttpExchange exchange, String body, long now) throws Refusal {
        String appId = exchange.getRequestHeaders().getFirst("auth-appId");
        for (Device device : devices.values()) {
            if (appId != null && appId.equals(device.appId)) {
                if (device.sessionToken == null) throw new Refusal(INVALID_AUTH_TOKEN, "No session", false);
                checkSignature(exchange, body, device.identifier, device.sessionToken, now);
                return device;
            }
        }
        throw new Refusal(INVALID_AUTH_APP_ID, "Unknown app id", false);
    }

    /** hex(SHA-512(deviceId + key + METHOD + full URL + body + timestamp)), joined by "+", as the SDK signs. */
    private static void checkSignature(HttpExchange exchange, String body, String deviceId, String key, long now) throws Refusal {
        String timestamp = exchange.getRequestHeaders().getFirst("auth-timestamp");
        String signature = exchange.getRequestHeaders().getFirst("auth-signature");
        long time;
        try {
            time = Long.parseLong(timestamp);
        } catch (NumberFormatException e) {
            throw new Refusal(INVALID_AUTH_TIMESTAMP, "Bad timestamp", false);
        }
        String uri = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        String url = "http://" + exchange.getRequestHeaders().getFirst("Host") + uri;
        String expected = sha512(deviceId + "+" + key + "+" + exchange.getRequestMethod() + "+" + url + "+" + body + "+" + timestamp);
        if (!expected.equals(signature)) throw new Refusal(INVALID_AUTH_SIGNATURE, "Wrong signature", false);
        if (Math.abs(time - now) > TIME_DELAY_MS) throw new Refusal(INVALID_AUTH_TIME_DELAY, "Clock too far off", true);
    }

    // ---- keys ----

    private Key findKey(Device device, String id, String extId) throws Refusal {
        for (Key key : keys.values()) {
            boolean match = id != null ? String.valueOf(key.id).equals(id) : extId != null && extId.equals(key.extId);
            if (match && key.deviceId == device.id) {
                if (key.ended) throw new Refusal(KEY_IS_CLOSED, "Key " + key.id + " is closed", true);
                return key;
            }
        }
        throw new Refusal(KEY_INVALID_ID, "No key " + id + "/" + extId, true);
    }

    private Key payloadKey(Device device, JsonObject payload) throws Refusal {
        JsonElement id = payload.get("id");
        return findKey(device, id == null || id.isJsonNull() ? null : id.getAsString(), string(payload, "extId"));
    }

    private JsonElement keyList(Device device) {
        JsonArray list = new JsonArray();
        for (Key key : keys.values()) {
            if (key.deviceId == device.id && !key.ended) list.add(keyJson(key));
        }
        JsonObject result = new JsonObject();
        result.add("keys", list);
        return result;
    }

    private Key createKey(Device device, JsonObject payload, long now) throws Refusal {
        Vehicle vehicle = null;
        for (Vehicle candidate : vehicles.values()) {
            JsonElement vehicleId = payload.get("vehicleId");
            if (vehicleId != null && !vehicleId.isJsonNull() ? candidate.id == vehicleId.getAsLong()
                    : candidate.extId != null && candidate.extId.equals(string(payload, "vehicleExtId"))) {
                vehicle = candidate;
            }
        }
        if (vehicle == null) throw new Refusal(INVALID_VEHICLE_ID, "Unknown vehicle", true);
        Instant begin = date(payload.get("beginDate")), end = date(payload.get("endDate"));
        if (end == null) throw new Refusal(INVALID_PARAMETER, "No end date", true);
        if (begin == null) begin = Instant.ofEpochMilli(now);
        if (!end.isAfter(begin)) throw new Refusal(KEY_END_BEFORE_START, "End before start", true);
        Key key = issueKey(device.id, vehicle.id, begin, end, bool(payload, "singleShotSecurity"));
        key.extId = string(payload, "extId");
        key.security = string(payload, "security");
        if (bool(payload, "enableNow")) issueTokens(key, payload);
        return key;
    }

    private Key enableKey(Device device, JsonObject payload) throws Refusal {
        Key key = payloadKey(device, payload);
        if (key.isEnabled()) throw new Refusal(SAME_ACTIVATION_STATUS, "Key already enabled", true);
        if (payload.has("security") && !payload.get("security").isJsonNull()) key.security = string(payload, "security");
        issueTokens(key, payload);
        return key;
    }

    private Key updateKey(Device device, JsonObject payload) throws Refusal {
        Key key = payloadKey(device, payload);
        Instant begin = date(payload.get("beginDate")), end = date(payload.get("endDate"));
        if (begin == null) begin = key.beginDate;
        if (end == null) end = key.endDate;
        if (!end.isAfter(begin)) throw new Refusal(KEY_END_BEFORE_START, "End before start", true);
        key.beginDate = begin;
        key.endDate = end;
        if (payload.has("singleShotSecurity") && !payload.get("singleShotSecurity").isJsonNull()) {
            key.singleShotSecurity = bool(payload, "singleShotSecurity");
        }
        return key;
    }

    private Key generateTokens(Device device, JsonObject payload) throws Refusal {
        Key key = payloadKey(device, payload);
        issueTokens(key, payload);
        return key;
    }

    private Key restituteKey(Device device, JsonObject payload, long now) throws Refusal {
        Key key = payloadKey(device, payload);
        addSyntheses(key, payload.get("syntheses"), now);
        key.ended = true;
        key.tokens = new ArrayList<>();
        return key;
    }

    /** A new batch of tokenNbr tokens (one when absent); the last batch is the key's virtual keys. */
    private void issueTokens(Key key, JsonObject payload) throws Refusal {
        JsonElement count = payload.get("tokenNbr");
        int n = count == null || count.isJsonNull() ? 1 : count.getAsInt();
        if (n < 1) throw new Refusal(KEY_INVALID_TOKEN_NBR, "Token number " + n, true);
        List<Token> batch = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            batch.add(new Token(key.tokensIssued++, hex(16), hex(16), hex(8), hex(4)));
        }
        key.tokens = batch;
    }

    private JsonObject wrapKey(Key key) {
        JsonObject result = new JsonObject();
        result.add("key", keyJson(key));
        return result;
    }

    private JsonObject keyJson(Key key) {
        JsonObject json = new JsonObject();
        json.addProperty("id", key.id);
        json.addProperty("extId", key.extId);
        json.addProperty("beginDate", DATE.format(key.beginDate));
        json.addProperty("endDate", DATE.format(key.endDate));
        json.addProperty("keyArgs", key.keyArgs);
        json.addProperty("keySensitiveArgs", key.keySensitiveArgs);
        json.addProperty("mileageLimit", key.mileageLimit);
        json.addProperty("singleShotSecurity", key.singleShotSecurity);
        json.add("vehicle", vehicleJson(key.vehicle));
        if (key.vehicle.lastCaptureDate != null) json.add("vehicleSynthesis", statusJson(key.vehicle));
        JsonArray tokens = new JsonArray();
        for (Token token : key.tokens) tokens.add(tokenJson(key, token));
        json.add("virtualKeys", tokens);
        if (!key.tokens.isEmpty()) json.add("virtualKey", tokenJson(key, key.tokens.get(0)));
        return json;
    }

    private static JsonObject tokenJson(Key key, Token token) {
        JsonObject json = new JsonObject();
        json.addProperty("index", token.index);
        json.addProperty("tokenPart1", token.tokenPart1);
        json.addProperty("tokenPart2", token.tokenPart2);
        json.addProperty("random", token.random);
        json.addProperty("t2", token.t2);
        json.addProperty("bluetoothName", key.vehicle.bluetoothName);
        json.addProperty("bluetoothMacAddress", key.vehicle.bluetoothMacAddress);
        return json;
    }

    // ---- vehicles, syntheses, logs, secure time ----

    private JsonElement vehicleList(Map<String, String> query) throws Refusal {
        int page, size;
        try {
            page = Integer.parseInt(query.get("page"));
            size = Integer.parseInt(query.get("size"));
        } catch (NumberFormatException e) {
            throw new Refusal(INVALID_PARAMETER, "page and size", true);
        }
        if (page < 0 || size < 1) throw new Refusal(INVALID_PARAMETER, "page and size", true);
        List<Vehicle> all = new ArrayList<>(vehicles.values());
        JsonArray list = new JsonArray();
        for (int i = page * size; i < Math.min(all.size(), (page + 1) * size); i++) list.add(vehicleJson(all.get(i)));
        JsonArray used = new JsonArray();
        for (Vehicle vehicle : all) {
            for (Key key : keys.values()) {
                if (key.vehicle == vehicle && !key.ended) {
                    used.add(vehicle.id);
                    break;
                }
            }
        }
        JsonObject result = new JsonObject();
        result.add("vehicleList", list);
        result.add("usedVehicleList", used);
        return result;
    }

    private JsonObject vehicleJson(Vehicle vehicle) {
        JsonObject json = new JsonObject();
        json.addProperty("id", vehicle.id);
        json.addProperty("extId", vehicle.extId);
        json.addProperty("vin", vehicle.vin);
        json.addProperty("brand", vehicle.brand);
        json.addProperty("model", vehicle.model);
        json.addProperty("plate", vehicle.plate);
        json.addProperty("enabled", vehicle.enabled);
        if (vehicle.lastCaptureDate != null) json.add("vehicleSynthesis", statusJson(vehicle));
        return json;
    }

    private static JsonObject statusJson(Vehicle vehicle) {
        String date = DATE.format(vehicle.lastCaptureDate);
        JsonObject json = new JsonObject();
        json.addProperty("doorsState", vehicle.doorsState);
        json.addProperty("engineRunning", vehicle.engineRunning);
        json.addProperty("mileage", vehicle.mileage);
        json.addProperty("energyLevel", vehicle.energyLevel);
        json.addProperty("lastCaptureDate", date);
        json.addProperty("lastMileageCaptureDate", date);
        json.addProperty("lastEnergyCaptureDate", date);
        if (vehicle.gpsLatitude != null) {
            JsonObject gps = new JsonObject();
            gps.addProperty("latitude", vehicle.gpsLatitude);
            gps.addProperty("longitude", vehicle.gpsLongitude);
            gps.addProperty("lastCaptureDate", date);
            json.add("gpsCoordinates", gps);
        }
        return json;
    }

    private JsonElement storeSyntheses(Device device, JsonObject body, long now) throws Refusal {
        addSyntheses(payloadKey(device, body), body.get("syntheses"), now);
        return null;
    }

    /** Keeps the uploaded OperationEvents and takes the vehicle's last state from them. */
    private void addSyntheses(Key key, JsonElement events, long now) {
        if (events == null || !events.isJsonArray()) return;
        Vehicle vehicle = key.vehicle;
        for (JsonElement element : events.getAsJsonArray()) {
            JsonObject event = element.getAsJsonObject();
            syntheses.add(new Synthesis(key.id, event));
            String code = string(event, "operationCode"), state = string(event, "operationState");
            if ("DOORS".equals(code)) vehicle.doorsState = "CLOSE".equals(state) ? "LOCKED" : "ALL_UNLOCKED";
            if ("ENGINE".equals(code)) vehicle.engineRunning = "START".equals(state);
            // Synthesis bytes 1-3: mileage (0xFFFFFF: none); byte 4 bits 0-6: energy (0x7F: none)
            String raw = string(event, "rawSynthesis");
            if (raw != null && raw.length() >= 10) {
                int mileage = Integer.parseInt(raw.substring(2, 8), 16), energy = Integer.parseInt(raw.substring(8, 10), 16) & 0x7F;
                if (mileage != 0xFFFFFF) vehicle.mileage = (float) mileage;
                if (energy != 0x7F) vehicle.energyLevel = (float) energy;
            }
            if (event.has("gpsLatitude") && event.get("gpsLatitude").getAsFloat() != 0f) {
                vehicle.gpsLatitude = event.get("gpsLatitude").getAsFloat();
                vehicle.gpsLongitude = event.get("gpsLongitude").getAsFloat();
            }
            vehicle.lastCaptureDate = Instant.ofEpochMilli(now - now % 1000);
        }
    }

    private JsonElement storeLogs(JsonObject body) {
        JsonElement actions = body.get("actions");
        if (actions != null && actions.isJsonArray()) {
            for (JsonElement action : actions.getAsJsonArray()) logs.add(action.getAsJsonObject());
        }
        return null;
    }

    /**
     * The secured clock for a vehicle box's challenge: 4 bytes of server epoch seconds and the
     * box's 4-byte random, hex.
     */
    private JsonElement rtcTime(Map<String, String> query) throws Refusal {
        String moduleRandom = query.get("moduleRandom");
        Vehicle vehicle = null;
        try {
            vehicle = vehicles.get(Long.parseLong(query.get("vehicleId")));
        } catch (NumberFormatException e) {
            // no vehicle named
        }
        if (vehicle == null) throw new Refusal(INVALID_VEHICLE_ID, "Unknown vehicle", true);
        if (moduleRandom == null || !moduleRandom.matches("[0-9a-fA-F]{8}")) throw new Refusal(INVALID_PARAMETER, "moduleRandom", true);
        JsonObject result = new JsonObject();
        result.addProperty("time", String.format("%08x", System.currentTimeMillis() / 1000) + moduleRandom.toLowerCase());
        return result;
    }

    // ---- helpers ----

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x & 0xff));
        return s.toString();
    }

    static String sha512(String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8))) {
                s.append(String.format("%02x", x & 0xff));
            }
            return s.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A date as the SDK sends it: epoch millis, or an ISO-8601 date-time (UTC when it names no offset). */
    private static Instant date(JsonElement value) throws Refusal {
        if (value == null || value.isJsonNull()) return null;
        if (value.getAsJsonPrimitive().isNumber()) return Instant.ofEpochMilli(value.getAsLong());
        String text = value.getAsString();
        try {
            return OffsetDateTime.parse(text).toInstant();
        } catch (RuntimeException e) {
            try {
                return LocalDateTime.parse(text.replace("Z", "")).toInstant(ZoneOffset.UTC);
            } catch (RuntimeException e2) {
                throw new Refusal(PARSING_DATE, "Bad date " + text, true);
            }
        }
    }

    private static String string(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static boolean bool(JsonObject json, String name) {
        JsonElement value = json.get(name);
        return value != null && !value.isJsonNull() && value.getAsBoolean();
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) return map;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
