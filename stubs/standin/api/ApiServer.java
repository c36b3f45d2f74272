/*
 * Each exchange is parsed into a RecordedRequest, then logged and answered while holding the
 * server's lock, so handlers touch the in-memory maps one request at a time. answer() first tries
 * a queued forced status, then Directions, then files under /storage/ and then receipts. After
 * that it finds the caller by Bearer token and replays the stored body for a repeated token, path
 * and Idempotency-Key. Handlers return an envelope or throw Refusal, whose body is then answered
 * just like a returned one; a body with a "status" field becomes that HTTP error. One counter,
 * nextId, numbers tickets, bookings, trips, cards and stored uploads.
 */
package standin.api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's HTTP backend: every endpoint of app.api.ApiService (under /api/...) and
 * the Google Directions request of the map's walking route (Directions), on 127.0.0.1. State is
 * kept in memory and starts from a seed JSON file (default: standin/api/seed.json). Answers use
 * the app's envelope {"success", "message", "errors", "error_code", "data"} with the field names
 * of the app's Gson models. Sign-in codes are made per request (codeFor), each user has a token
 * (tokenFor) checked on every call that needs a user (401 otherwise). A run can make the next
 * call of a path answer an HTTP status (failNext) and read what arrived (requests). It also serves
 * the images under /storage/ and the trips' receipts (/receipts/<id>).
 */
public class ApiServer {
    public static final int DEFAULT_PORT = 8089;
    public static final String DEFAULT_SEED = "standin/api/seed.json";

    private static final Pattern TRANSPORT = Pattern.compile("/api/transport/([^/]+)(/parking)?");
    private static final Pattern PARKING = Pattern.compile("/api/parkings/(\\d+)");
    private static final Pattern TRACK = Pattern.compile("/storage/trips_tracks/track(\\d+)\\.png");
    private static final Pattern RECEIPT = Pattern.compile("/receipts/(\\d+)");
    private static final double CO2_KG_PER_KM = 0.15;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final SimpleDateFormat dates = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private HttpServer http;
    private ExecutorService executor;

    private JsonObject seed;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Veh> vehicles = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> tariffs = new HashMap<>();
    private final Map<Integer, JsonObject> models = new HashMap<>();
    private final Map<Long, JsonObject> parkings = new LinkedHashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> pendingEmails = new HashMap<>();
    private final Map<String, String> idempotent = new HashMap<>();
    private final Map<String, Deque<Integer>> failures = new HashMap<>();
    private final Map<String, RecordedRequest.FilePart> storage = new HashMap<>();
    private final List<RecordedRequest> received = new ArrayList<>();
    private long nextId = 1000;

    private static class User {
        String phone, token, fcm, info, pendingCard;
        JsonObject profile;
        long ticket;
        boolean referred;
        final List<JsonObject> cards = new ArrayList<>(), promos = new ArrayList<>(), messages = new ArrayList<>();
        final List<Trip> trips = new ArrayList<>();
        final Map<Integer, String> verifications = new HashMap<>();
    }

    private static class Veh {
        String serial, station, rack;
        JsonObject model;
        double lat, lng;
        Integer voltage;
        long parking;
        Booking booking;
        Trip trip;
    }

    private static class Booking {
        long id, start, end;
        User user;
        Veh veh;
        JsonObject tariff;
    }

    private static class Trip {
        long id, start, end, bookStart, bookEnd;
        User user;
        Veh veh;
        JsonObject tariff, card;
        final List<long[]> waits = new ArrayList<>();
        final List<double[]> track = new ArrayList<>();
        boolean favorite, business, freeUnlock, withoutDetails;
        int rating;
        double bonuses, percent, price;
        String code;
    }

    private static class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Thrown by a handler to answer at once (missing field, refusal). */
    private static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final JsonObject body;

        Refusal(JsonObject body) {
            super(null, null, false, false);
            this.body = body;
        }
    }

    // ---------------------------------------------------------------- public API

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed file at seedPath (null = default). */
    public static ApiServer start(int port, String seedPath) throws IOException {
        ApiServer server = new ApiServer();
        server.load(readSeed(seedPath));
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-api");
            t.setDaemon(true);
            return t;
        });
        server.http.setExecutor(server.executor);
        server.http.createContext("/", server::handle);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the base URL the app's setting should name. */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The last sign-in code made for that phone (any format: only digits count), or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(digits(phone));
    }

    /** The token of a registered user, or null. */
    public synchronized String tokenFor(String phone) {
        User u = users.get(digits(phone));
        return u == null ? null : u.token;
    }

    /** The next call of this path (e.g. "/api/trip/start") answers this HTTP status, unprocessed. */
    public synchronized void failNext(String path, int status) {
        failures.computeIfAbsent(path, k -> new ArrayDeque<>()).add(status);
    }

    /** Every request received so far, oldest first. */
    public synchronized List<RecordedRequest> requests() {
        return new ArrayList<>(received);
    }

    /** The user as GET /api/client serves it, or null. */
    public synchronized JsonObject user(String phone) {
        User u = users.get(digits(phone));
        return u == null ? null : userJson(u);
    }

    /** All ended trips of the user, newest first, as the history serves them. */
    public synchronized JsonArray history(String phone) {
        JsonArray a = new JsonArray();
        User u = users.get(digits(phone));
        if (u != null) for (Trip t : ended(u, false)) a.add(tripJson(t));
        return a;
    }

    public synchronized JsonArray cards(String phone) {
        User u = users.get(digits(phone));
        return u == null ? new JsonArray() : cardsJson(u);
    }

    public synchronized JsonArray messages(String phone) {
        JsonArray a = new JsonArray();
        User u = users.get(digits(phone));
        if (u != null) for (JsonObject m : u.messages) a.add(m.deepCopy());
        return a;
    }

    /** The transport with its booking or trip, as GET /api/active serves it, or null. */
    public synchronized JsonObject transport(String serial) {
        Veh v = vehicles.get(serial.toUpperCase(Locale.ROOT));
        return v == null ? null : transportJson(v, true);
    }

    /** Usage: ApiServer [port [seed.json]] */
    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT, args.length > 1 ? args[1] : null);
        System.out.println("stand-in API on " + s.baseUrl() + ", users " + s.users.keySet());
    }

    // ---------------------------------------------------------------- seed

    private static JsonObject readSeed(String path) throws IOException {
        InputStream in;
        if (path != null) {
            in = Files.newInputStream(new File(path).toPath());
        } else {
            in = ApiServer.class.getClassLoader().getResourceAsStream(DEFAULT_SEED);
            if (in == null) in = Files.newInputStream(new File("stubs/" + DEFAULT_SEED).toPath());
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private void load(JsonObject s) {
        seed = s;
        for (JsonElement e : s.getAsJsonArray("tariffs")) tariffs.put(e.getAsJsonObject().get("tariff_id").getAsInt(), e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("models")) {
            JsonObject m = e.getAsJsonObject().deepCopy();
            JsonArray full = new JsonArray();
            for (JsonElement id : m.getAsJsonArray("tariffs")) full.add(tariffs.get(id.getAsInt()));
            m.add("tariffs", full);
            models.put(m.get("model_id").getAsInt(), m);
        }
        for (JsonElement e : s.getAsJsonArray("parkings")) parkings.put(e.getAsJsonObject().get("parking_id").getAsLong(), e.getAsJsonObject());
        for (JsonElement e : s.getAsJsonArray("transports")) {
            JsonObject t = e.getAsJsonObject();
            Veh v = new Veh();
            v.serial = t.get("serial_num").getAsString().toUpperCase(Locale.ROOT);
            v.model = models.get(t.get("model_id").getAsInt());
            v.lat = t.get("latitude").getAsDouble();
            v.lng = t.get("longitude").getAsDouble();
            v.voltage = t.has("voltage") ? t.get("voltage").getAsInt() : null;
            v.parking = t.has("parking_id") ? t.get("parking_id").getAsLong() : 0;
            v.station = str(t, "station_num");
            v.rack = str(t, "rack_id");
            vehicles.put(v.serial, v);
        }
        for (JsonElement e : s.getAsJsonArray("users")) loadUser(e.getAsJsonObject());
    }

    private void loadUser(JsonObject s) {
        User u = newUser(s.get("phone").getAsString());
        for (String k : s.keySet()) {
            if (!k.equals("cards") && !k.equals("trips") && !k.equals("promocodes") && !k.equals("messages") && !k.equals("verifications")) {
                u.profile.add(k, s.get(k));
            }
        }
        for (JsonElement c : arr(s, "cards")) u.cards.add(c.getAsJsonObject().deepCopy());
        for (JsonElement p : arr(s, "promocodes")) {
            JsonObject promo = promo(p.getAsJsonObject().get("code").getAsString());
            promo.add("used_at", p.getAsJsonObject().get("used_at"));
            u.promos.add(promo);
        }
        for (JsonElement v : arr(s, "verifications")) {
            JsonObject o = v.getAsJsonObject();
            u.verifications.put(o.get("type_id").getAsInt(), o.has("done") && o.get("done").getAsBoolean() ? "done" : "processing");
        }
        for (JsonElement m : arr(s, "messages")) {
            JsonObject o = m.getAsJsonObject();
            JsonObject made = message(u, o.get("text").getAsString(), null, o.get("is_admin").getAsBoolean(), parseDate(o.get("created_at").getAsString()));
            if (o.has("buttons")) made.add("buttons", o.get("buttons"));
            u.messages.add(made);
        }
        for (JsonElement e : arr(s, "trips")) {
            JsonObject o = e.getAsJsonObject();
            Trip t = new Trip();
            t.id = o.get("trip_id").getAsLong();
            t.user = u;
            t.veh = vehicles.get(o.get("serial_num").getAsString());
            t.tariff = tariffs.get(o.get("tariff_id").getAsInt());
            t.start = parseDate(o.get("start_time").getAsString());
            long minutes = o.get("minutes").getAsLong(), waiting = num(o, "waiting_minutes"), booking = num(o, "booking_minutes");
            t.end = t.start + (minutes + waiting) * 60000;
            if (booking > 0) {
                t.bookStart = t.start - booking * 60000;
                t.bookEnd = t.start;
            }
            if (waiting > 0) t.waits.add(new long[]{t.start + minutes * 30000, t.start + minutes * 30000 + waiting * 60000});
            for (JsonElement p : o.getAsJsonArray("track")) t.track.add(new double[]{p.getAsJsonArray().get(0).getAsDouble(), p.getAsJsonArray().get(1).getAsDouble()});
            t.favorite = o.has("favorite") && o.get("favorite").getAsBoolean();
            t.business = o.has("business") && o.get("business").getAsBoolean();
            // "details": false serves the trip without its details object, as the app allows
            t.withoutDetails = o.has("details") && !o.get("details").getAsBoolean();
            t.rating = (int) num(o, "rating");
            t.card = u.cards.isEmpty() ? null : u.cards.get(0);
            settle(t, o.has("free_unlock") && o.get("free_unlock").getAsBoolean(), num(o, "discount_percent"), num(o, "bonuses"));
            u.trips.add(t);
            nextId = Math.max(nextId, t.id + 1);
        }
    }

    private User newUser(String phone) {
        User u = new User();
        u.phone = phone;
        u.token = hex(20);
        u.ticket = nextId++;
        u.profile = new JsonObject();
        users.put(digits(phone), u);
        return u;
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        Answer a;
        try {
            RecordedRequest r = RecordedRequest.read(ex);
            synchronized (this) {
                received.add(r);
                a = answer(r);
                r.status = a.status;
            }
        } catch (Throwable t) {
            t.printStackTrace();
            a = json(500, obj("success", false, "message", "Ошибка сервера: " + t));
        }
        ex.getResponseHeaders().set("Content-Type", a.type);
        ex.sendResponseHeaders(a.status, a.body.length == 0 ? -1 : a.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(a.body);
        }
    }

    private Answer answer(RecordedRequest r) throws IOException {
        Deque<Integer> fail = failures.get(r.path);
        if (fail != null && !fail.isEmpty()) {
            int status = fail.poll();
            return json(status, obj("success", false, "message", "HTTP " + status));
        }
        if (r.path.equals("/maps/api/directions/json")) {
            return json(200, Directions.route(r.param("origin"), r.param("destination")));
        }
        if (r.method.equals("GET") && r.path.startsWith("/storage/")) return file(r.path);
        Matcher receipt = RECEIPT.matcher(r.path);
        if (r.method.equals("GET") && receipt.matches()) return receipt(Long.parseLong(receipt.group(1)));
        String key = r.header("Idempotency-Key");
        User u = users.values().stream().filter(x -> ("Bearer " + x.token).equals(r.header("Authorization"))).findFirst().orElse(null);
        String memo = u == null || key == null ? null : u.token + " " + r.path + " " + key;
        if (memo != null && idempotent.containsKey(memo)) {
            return new Answer(200, "application/json; charset=utf-8", idempotent.get(memo).getBytes(StandardCharsets.UTF_8));
        }
        JsonObject body;
        try {
            body = route(r, u);
        } catch (Refusal refusal) {
            body = refusal.body;
        }
        if (body == null) return json(404, obj("success", false, "message", "Not found: " + r.method + " " + r.path));
        if (body.has("status")) return json(body.get("status").getAsInt(), obj("success", false, "message", body.get("message").getAsString()));
        if (memo != null) idempotent.put(memo, gson.toJson(body));
        return json(200, body);
    }

    /** The answer body for an endpoint, null for an unknown one. */
    private JsonObject route(RecordedRequest r, User u) {
        String call = r.method + " " + r.path;
        switch (call) {
            case "POST /api/auth/phone":
                return sendCode(r, true);
            case "POST /api/auth/sms":
                return sendCode(r, false);
            case "POST /api/auth/email":
                return sendEmailCode(r);
            case "POST /api/auth/login":
                return login(r);
            case "POST /api/auth/register":
                return register(r);
            case "GET /api/agreements":
                return ok(seed.get("agreements"), null);
            case "GET /api/parkings":
                JsonArray list = new JsonArray();
                for (JsonObject p : parkings.values()) list.add(parkingJson(p, null));
                return ok(list, null);
            case "GET /api/cities":
                return ok(seed.get("cities"), null);
            case "GET /api/media":
                JsonArray stories = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("stories")) {
                    JsonObject s = e.getAsJsonObject().deepCopy();
                    s.addProperty("thumbnail", url(str(s, "thumbnail")));
                    s.addProperty("url", url(str(s, "url")));
                    stories.add(s);
                }
                return ok(stories, null);
            case "GET /api/start_message":
                String text = str(seed, "start_message");
                return ok(text == null || text.isEmpty() ? null : obj("active", true, "message", text), null);
            default:
        }
        Matcher m = PARKING.matcher(r.path);
        if (r.method.equals("GET") && m.matches()) {
            JsonObject p = parkings.get(Long.parseLong(m.group(1)));
            if (p == null) return fail(0, "Парковка не найдена");
            return ok(parkingJson(p, null), null);
        }
        m = TRANSPORT.matcher(r.path);
        if (r.method.equals("GET") && m.matches()) {
            Veh v = vehicles.get(m.group(1).toUpperCase(Locale.ROOT));
            if (v == null) return fail(0, "Транспорт с номером " + m.group(1) + " не найден");
            if (m.group(2) == null) return ok(transportJson(v, isOwn(v, u)), null);
            if (v.parking == 0 || !parkings.containsKey(v.parking)) return fail(0, "Транспорт " + v.serial + " не стоит на парковке");
            if (!isFree(v) && !isOwn(v, u)) return fail(0, "Транспорт " + v.serial + " уже занят");
            return ok(parkingJson(parkings.get(v.parking), v), null);
        }
        if (!r.path.startsWith("/api/")) return null;
        if (u == null) return obj("status", 401, "message", "Unauthenticated.");
        return userRoute(call, r, u);
    }

    private JsonObject userRoute(String call, RecordedRequest r, User u) {
        switch (call) {
            case "GET /api/client":
                return ok(userJson(u), null);
            case "POST /api/client":
                return updateClient(r, u);
            case "POST /api/client/info":
                u.info = need(r, "info");
                return ok(null, "Информация об устройстве сохранена");
            case "POST /api/client/debt/charge":
                return chargeDebt(u);
            case "POST /api/fcm_token":
                u.fcm = need(r, "fcm_token");
                return ok(null, null);
            case "DELETE /api/fcm_token":
                u.fcm = null;
                return ok(null, "Вы вышли из аккаунта");
            case "POST /api/agreements":
                u.profile.addProperty("actual_agreement", true);
                return ok(null, null);
            case "GET /api/areas":
                JsonArray areas = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("areas")) {
                    JsonObject a = e.getAsJsonObject();
                    JsonArray rings = new JsonArray();
                    rings.add(a.get("coordinates"));
                    areas.add(obj("area_id", a.get("area_id"), "is_parking", a.get("is_parking"), "is_renting", a.get("is_renting"),
                            "type", a.get("type"), "area", obj("type", "Polygon", "coordinates", rings)));
                }
                return ok(areas, null);
            case "GET /api/active":
                JsonArray active = new JsonArray();
                for (Veh v : vehicles.values()) if (isOwn(v, u)) active.add(transportJson(v, true));
                return ok(active, null);
            case "POST /api/booking/start":
                return startBooking(r, u);
            case "POST /api/booking/beep":
                Booking b = booking(r, u);
                return ok(null, "Транспорт " + b.veh.serial + " подаёт сигнал");
            case "POST /api/booking/end":
                b = booking(r, u);
                b.end = now();
                b.veh.booking = null;
                return ok(bookingJson(b), "Бронирование завершено");
            case "POST /api/trip/start":
                return startTrip(r, u, vehicleOf(need(r, "serial_num")), (int) number(r, "tariff_id"));
            case "POST /api/trip/station":
                return stationTrip(r, u);
            case "POST /api/trip/unlock":
                Trip t = activeTrip(r, u);
                return ok(null, t.veh.model.get("has_lock").getAsBoolean() ? "Замок открыт" : "Транспорт " + t.veh.serial + " активирован");
            case "POST /api/trip/end":
                return endTrip(r, u);
            case "POST /api/waiting/start":
                t = activeTrip(r, u);
                if (waiting(t) != null) return fail(0, "Ожидание уже включено");
                t.waits.add(new long[]{now(), 0});
                return ok(tripJson(t), "Ожидание включено");
            case "POST /api/waiting/end":
                t = activeTrip(r, u);
                long[] w = waiting(t);
                if (w == null) return fail(0, "Ожидание не включено");
                w[1] = now();
                return ok(tripJson(t), "Ожидание завершено");
            case "POST /api/trip/estimate":
                t = ownTrip(u, number(r, "trip_id"));
                if (r.param("rating") != null) t.rating = (int) number(r, "rating");
                if (r.param("business") != null) t.business = number(r, "business") == 1;
                if (r.param("favorite") != null) t.favorite = number(r, "favorite") == 1;
                return ok(null, r.param("rating") != null ? "Спасибо за оценку!" : t.favorite ? "Поездка добавлена в избранное" : "Поездка убрана из избранного");
            case "GET /api/history":
                return history(r, u);
            case "GET /api/cards":
                return ok(cardsJson(u), null);
            case "POST /api/cards":
                return addCard(need(r, "token"), u);
            case "POST /api/cards/3ds":
                String md = need(r, "md");
                need(r, "pares");
                if (u.pendingCard == null || !md.equals(u.pendingCard.split(" ")[0])) return fail(0, "Не удалось подтвердить карту");
                String[] card = u.pendingCard.split(" ");
                u.pendingCard = null;
                return ok(addCard(u, card[1], card[2]), "Карта привязана");
            case "POST /api/cards/active":
                JsonObject c = card(r, u);
                for (JsonObject o : u.cards) o.addProperty("active", o == c);
                return ok(null, "Карта •••• " + str(c, "last_four") + " выбрана для оплаты");
            case "POST /api/cards/delete":
                c = card(r, u);
                u.cards.remove(c);
                if (c.get("active").getAsBoolean() && !u.cards.isEmpty()) u.cards.get(0).addProperty("active", true);
                return ok(null, "Карта удалена");
            case "GET /api/promo":
                JsonArray promos = new JsonArray();
                for (JsonObject p : u.promos) promos.add(p);
                return ok(promos, null);
            case "POST /api/promo":
                return applyPromo(need(r, "code").trim(), u);
            case "POST /api/referral_code":
                return referral(need(r, "code").trim(), u);
            case "GET /api/messages":
                JsonArray messages = new JsonArray();
                for (JsonObject o : u.messages) {
                    messages.add(o.deepCopy());
                    if (o.get("is_admin").getAsBoolean()) o.addProperty("viewed", true);
                }
                return ok(messages, null);
            case "POST /api/messages":
                return sendMessage(r, u);
            case "GET /api/verifications":
                JsonArray types = new JsonArray();
                for (JsonElement e : seed.getAsJsonArray("verification_types")) {
                    JsonObject v = e.getAsJsonObject().deepCopy();
                    String state = u.verifications.get(v.get("type_id").getAsInt());
                    v.addProperty("done", "done".equals(state));
                    v.addProperty("processing", "processing".equals(state));
                    types.add(v);
                }
                return ok(obj("types", types, "cities", seed.get("cities")), null);
            case "POST /api/verifications":
                return verify(r, u);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- sign-in

    private JsonObject sendCode(RecordedRequest r, boolean registeredOnly) {
        String phone = need(r, "phone");
        if (digits(phone).length() < 10) return invalid("phone", "Некорректный номер телефона");
        if (registeredOnly && !users.containsKey(digits(phone))) return fail(0, "Номер " + phone + " не зарегистрирован");
        codes.put(digits(phone), code());
        return ok(null, "Код отправлен на номер " + phone);
    }

    private JsonObject sendEmailCode(RecordedRequest r) {
        String phone = need(r, "phone"), email = need(r, "email").trim();
        if (users.containsKey(digits(phone))) return fail(0, "Номер " + phone + " уже зарегистрирован");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return invalid("email", "Некорректный e-mail");
        for (User other : users.values()) {
            if (email.equalsIgnoreCase(str(other.profile, "email"))) return invalid("email", "Этот e-mail уже используется");
        }
        pendingEmails.put(digits(phone), email);
        codes.put(digits(phone), code());
        return ok(null, "Код отправлен на номер " + phone);
    }

    private JsonObject login(RecordedRequest r) {
        String phone = need(r, "phone");
        User u = users.get(digits(phone));
        if (u == null) return fail(0, "Номер " + phone + " не зарегистрирован");
        checkCode(phone, need(r, "code"));
        return ok(u.token, "Добро пожаловать!");
    }

    private JsonObject register(RecordedRequest r) {
        String phone = need(r, "phone"), email = r.param("email");
        if (users.containsKey(digits(phone))) return fail(0, "Номер " + phone + " уже зарегистрирован");
        checkCode(phone, need(r, "code"));
        if (email == null || !email.contains("@")) email = pendingEmails.get(digits(phone));
        User u = newUser(phone);
        u.profile.addProperty("email", email);
        u.profile.addProperty("email_verified", false);
        u.profile.addProperty("balance", 0);
        u.profile.addProperty("discount", 0);
        u.profile.addProperty("unlocks", 0);
        u.profile.addProperty("debt", 0);
        u.profile.addProperty("report_mail", false);
        u.profile.addProperty("actual_agreement", true);
        u.profile.addProperty("status", "Новый");
        u.profile.addProperty("referral_code", hex(3).toUpperCase(Locale.ROOT));
        u.profile.addProperty("created_at", date(now()));
        pendingEmails.remove(digits(phone));
        return ok(u.token, "Регистрация завершена");
    }

    private void checkCode(String phone, String code) {
        String expected = codes.get(digits(phone));
        if (expected == null) throw new Refusal(fail(0, "Сначала запросите код"));
        if (!expected.equals(code.trim())) throw new Refusal(invalid("code", "Неверный код"));
        codes.remove(digits(phone));
    }

    // ---------------------------------------------------------------- profile, cards, promo

    private JsonObject updateClient(RecordedRequest r, User u) {
        String[] fields = {"name", "surname", "email", "growth", "weight", "birthday"};
        for (String f : fields) {
            String v = r.param(f);
            if (v == null) continue;
            if (f.equals("email") && !v.equalsIgnoreCase(str(u.profile, "email"))) {
                if (!v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return invalid("email", "Некорректный e-mail");
                u.profile.addProperty("email_verified", false);
            }
            if (f.equals("birthday") && !v.matches("\\d{4}-\\d{2}-\\d{2}")) return invalid("birthday", "Дата рождения в формате ГГГГ-ММ-ДД");
            u.profile.addProperty(f, v);
        }
        if (r.param("sex_id") != null) u.profile.addProperty("sex_id", number(r, "sex_id"));
        if (r.param("report_mail") != null) u.profile.addProperty("report_mail", number(r, "report_mail") == 1);
        RecordedRequest.FilePart photo = r.file("photo");
        if (photo != null) u.profile.addProperty("photo", url(store("users", photo)));
        return ok(userJson(u), "Данные сохранены");
    }

    private JsonObject chargeDebt(User u) {
        double debt = u.profile.get("debt").getAsDouble();
        if (debt <= 0) return ok(null, "Задолженности нет");
        if (activeCard(u) == null) return fail(1, "Привяжите банковскую карту, чтобы оплатить задолженность");
        u.profile.addProperty("debt", 0);
        return ok(null, "Задолженность " + money(debt) + " ₽ списана с карты •••• " + str(activeCard(u), "last_four"));
    }

    /**
     * The token is the card SDK's cryptogram (Base64 of "number@expiry@cvc@publicId", as the
     * gateway would decrypt it) or a Google Pay token; the card's type and last four digits come
     * from the number it carries.
     */
    private JsonObject addCard(String token, User u) {
        String first6 = "", last4;
        String[] fields = cryptogramFields(token);
        if (fields != null && fields[0].matches("\\d{12,19}")) {
            first6 = fields[0].substring(0, 6);
            last4 = fields[0].substring(fields[0].length() - 4);
        } else {
            String d = token.replaceAll("\\D", "");
            last4 = d.length() >= 4 ? d.substring(d.length() - 4) : String.format(Locale.US, "%04d", Math.abs(token.hashCode()) % 10000);
        }
        String type = first6.startsWith("4") ? "Visa" : first6.matches("220[0-4].*") ? "Mir" : first6.matches("(5|2[2-7]).*") ? "Mastercard" : token.startsWith("{") ? "Google Pay" : "Visa";
        if (seed.has("require_3ds") && seed.get("require_3ds").getAsBoolean()) {
            String id = String.valueOf(nextId++);
            u.pendingCard = id + " " + type.replace(' ', '_') + " " + last4;
            return ok(obj("AcsUrl", url("/3ds/acs"), "PaReq", hex(24), "TransactionId", id), "Подтвердите карту");
        }
        addCard(u, type, last4);
        return ok(null, "Карта •••• " + last4 + " привязана");
    }

    private static String[] cryptogramFields(String token) {
        try {
            String[] fields = new String(java.util.Base64.getDecoder().decode(token), StandardCharsets.UTF_8).split("@");
            return fields.length == 4 ? fields : null;
        } catch (IllegalArgumentException notBase64) {
            return null;
        }
    }

    private JsonObject addCard(User u, String type, String last4) {
        for (JsonObject c : u.cards) c.addProperty("active", false);
        JsonObject card = obj("card_id", nextId++, "type", type.replace('_', ' '), "last_four", last4, "active", true);
        u.cards.add(card);
        return card;
    }

    private JsonObject card(RecordedRequest r, User u) {
        long id = number(r, "card_id");
        for (JsonObject c : u.cards) if (c.get("card_id").getAsLong() == id) return c;
        throw new Refusal(fail(0, "Карта не найдена"));
    }

    private JsonObject applyPromo(String code, User u) {
        JsonObject promo = promo(code);
        if (promo == null) return fail(0, "Промокод «" + code + "» не найден");
        for (JsonObject p : u.promos) if (str(p, "code").equalsIgnoreCase(code)) return fail(0, "Промокод «" + code + "» уже активирован");
        promo.addProperty("used_at", date(now()));
        u.promos.add(0, promo);
        u.profile.addProperty("balance", u.profile.get("balance").getAsDouble() + promo.get("amount").getAsDouble());
        u.profile.addProperty("unlocks", u.profile.get("unlocks").getAsInt() + promo.get("unlocks").getAsInt());
        return ok(promo, "Промокод активирован");
    }

    private JsonObject promo(String code) {
        for (JsonElement e : seed.getAsJsonArray("promocodes")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code)) return e.getAsJsonObject().deepCopy();
        }
        return null;
    }

    private JsonObject referral(String code, User u) {
        if (u.referred) return fail(0, "Вы уже ввели код приглашения");
        for (User other : users.values()) {
            if (other != u && code.equalsIgnoreCase(str(other.profile, "referral_code"))) {
                JsonObject bonus = seed.getAsJsonObject("referral_bonus");
                u.referred = true;
                u.profile.addProperty("unlocks", u.profile.get("unlocks").getAsInt() + bonus.get("unlocks").getAsInt());
                u.profile.addProperty("balance", u.profile.get("balance").getAsDouble() + bonus.get("amount").getAsDouble());
                return ok(null, "Код принят! Бонус начислен");
            }
        }
        return fail(0, "Код приглашения «" + code + "» не найден");
    }

    // ---------------------------------------------------------------- support, verification

    private JsonObject sendMessage(RecordedRequest r, User u) {
        String text = r.param("text") == null ? "" : r.param("text").trim();
        RecordedRequest.FilePart photo = r.file("photo");
        if (text.isEmpty() && photo == null) return invalid("text", "Введите сообщение");
        JsonObject mine = message(u, text, photo == null ? null : url(store("messages", photo)), false, now());
        u.messages.add(mine);
        String name = str(u.profile, "name");
        String quote = text.length() > 60 ? text.substring(0, 60) + "…" : text;
        String reply = "Здравствуйте" + (name == null ? "" : ", " + name) + "! "
                + (quote.isEmpty() ? "Мы получили ваше фото." : "Мы получили ваше сообщение «" + quote + "»" + (photo != null ? " и фото." : "."))
                + (activeTrips(u) > 0 ? " Видим вашу текущую аренду, проверим её в первую очередь." : "")
                + " Оператор ответит в течение 15 минут.";
        u.messages.add(message(u, reply, null, true, now() + 1000));
        return ok(mine, null);
    }

    private JsonObject message(User u, String text, String photo, boolean admin, long time) {
        return obj("text", text, "photo", photo, "is_admin", admin, "viewed", !admin, "is_sending", false,
                "created_at", date(time), "ticket_id", u.ticket);
    }

    private JsonObject verify(RecordedRequest r, User u) {
        int type = (int) number(r, "type_id");
        boolean known = false;
        for (JsonElement e : seed.getAsJsonArray("verification_types")) known |= e.getAsJsonObject().get("type_id").getAsInt() == type;
        if (!known) return invalid("type_id", "Неизвестный тип подтверждения");
        if (r.files.isEmpty()) return invalid("photos", "Приложите фото документов");
        if ("done".equals(u.verifications.get(type))) return fail(0, "Статус уже подтверждён");
        for (RecordedRequest.FilePart f : r.files) store("verifications", f);
        u.verifications.put(type, "processing");
        return ok(null, "Документы отправлены на проверку (" + r.files.size() + " фото)");
    }

    // ---------------------------------------------------------------- rent

    private JsonObject startBooking(RecordedRequest r, User u) {
        Veh v = vehicleOf(need(r, "serial_num"));
        JsonObject tariff = tariffOf(v, (int) number(r, "tariff_id"));
        if (!isFree(v)) return fail(0, "Транспорт " + v.serial + " уже занят");
        checkRentAllowed(u, v);
        Booking b = new Booking();
        b.id = nextId++;
        b.start = now();
        b.user = u;
        b.veh = v;
        b.tariff = tariff;
        v.booking = b;
        return ok(bookingJson(b), "Транспорт забронирован");
    }

    private JsonObject startTrip(RecordedRequest r, User u, Veh v, int tariffId) {
        JsonObject tariff = tariffOf(v, tariffId);
        boolean booked = v.booking != null && v.booking.user == u;
        if (!isFree(v) && !booked) return fail(0, "Транспорт " + v.serial + " уже занят");
        checkRentAllowed(u, v);
        Trip t = new Trip();
        t.id = nextId++;
        t.user = u;
        t.veh = v;
        t.tariff = tariff;
        t.start = now();
        if (booked) {
            t.bookStart = v.booking.start;
            t.bookEnd = t.start;
            v.booking.end = t.start;
            v.booking = null;
        }
        if (v.model.get("has_lock").getAsBoolean()) t.code = String.format(Locale.US, "%04d", random.nextInt(10000));
        t.track.add(new double[]{v.lat, v.lng});
        v.trip = t;
        v.parking = 0;
        u.trips.add(t);
        return ok(tripJson(t), "Поездка началась");
    }

    private JsonObject stationTrip(RecordedRequest r, User u) {
        String station = need(r, "station_num"), rack = need(r, "rack_id");
        for (Veh v : vehicles.values()) {
            if (station.equals(v.station) && rack.equals(v.rack)) {
                JsonObject answer = startTrip(r, u, v, v.model.getAsJsonArray("tariffs").get(0).getAsJsonObject().get("tariff_id").getAsInt());
                if (answer.get("success").getAsBoolean()) {
                    // The transport has left its rack.
                    v.station = null;
                    v.rack = null;
                }
                return answer;
            }
        }
        return fail(0, "На станции " + station + " в ячейке " + rack + " нет транспорта");
    }

    /** Refusals with the error codes the app knows: 1 no card, 2 debt, 3 documents updated. */
    private void checkRentAllowed(User u, Veh v) {
        if (activeCard(u) == null) throw new Refusal(fail(1, "Привяжите банковскую карту, чтобы начать аренду"));
        double debt = u.profile.get("debt").getAsDouble();
        if (debt > 0) throw new Refusal(fail(2, "У вас задолженность " + money(debt) + " ₽"));
        if (!u.profile.get("actual_agreement").getAsBoolean()) throw new Refusal(fail(3, "Мы обновили документы"));
        if (v.voltage != null && v.voltage < 10) throw new Refusal(fail(0, "Низкий заряд батареи (" + v.voltage + "%), выберите другой транспорт"));
    }

    private JsonObject endTrip(RecordedRequest r, User u) {
        Trip t = activeTrip(r, u);
        double[] at = {decimal(r, "latitude"), decimal(r, "longitude")};
        if (!mayPark(at)) return fail(0, "Здесь нельзя завершить аренду. Припаркуйте транспорт в разрешённой зоне");
        long end = now();
        long[] w = waiting(t);
        if (w != null) w[1] = end;
        double[] last = t.track.get(t.track.size() - 1);
        int steps = (int) Math.max(1, Math.ceil(Directions.haversine(last, at) / 150));
        for (int i = 1; i <= steps; i++) t.track.add(new double[]{last[0] + (at[0] - last[0]) * i / steps, last[1] + (at[1] - last[1]) * i / steps});
        t.end = end;
        t.card = activeCard(u);
        RecordedRequest.FilePart photo = r.file("photo");
        if (photo != null) store("trips", photo);
        Veh v = t.veh;
        v.trip = null;
        v.lat = at[0];
        v.lng = at[1];
        Integer range = v.model.has("range_km") ? v.model.get("range_km").getAsInt() : null;
        if (v.voltage != null && range != null) v.voltage = (int) Math.max(0, Math.round(v.voltage - distance(t) * 100 / range));
        v.parking = 0;
        double best = 150;
        for (JsonObject p : parkings.values()) {
            double d = Directions.haversine(at, new double[]{p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble()});
            if (d <= best) {
                best = d;
                v.parking = p.get("parking_id").getAsLong();
            }
        }
        JsonObject p = u.profile;
        double balance = p.get("balance").getAsDouble();
        boolean freeUnlock = p.get("unlocks").getAsInt() > 0 && t.tariff.get("start_price").getAsDouble() > 0;
        settle(t, freeUnlock, p.get("discount").getAsDouble(), balance);
        if (freeUnlock) p.addProperty("unlocks", p.get("unlocks").getAsInt() - 1);
        p.addProperty("balance", round(balance - t.bonuses));
        return ok(tripJson(t), "Поездка завершена");
    }

    /** A point where a trip may end: inside a parking zone (if any zone is one) and no banned zone. */
    private boolean mayPark(double[] at) {
        boolean zones = false, inZone = false;
        for (JsonElement e : seed.getAsJsonArray("areas")) {
            JsonObject a = e.getAsJsonObject();
            boolean inside = inside(at, a.getAsJsonArray("coordinates"));
            if ("banned".equals(str(a, "type")) && inside) return false;
            if (a.get("is_parking").getAsBoolean()) {
                zones = true;
                inZone |= inside;
            }
        }
        return !zones || inZone;
    }

    /** Ray casting over a ring of [lng, lat] points. */
    private static boolean inside(double[] at, JsonArray ring) {
        boolean in = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double xi = ring.get(i).getAsJsonArray().get(0).getAsDouble(), yi = ring.get(i).getAsJsonArray().get(1).getAsDouble();
            double xj = ring.get(j).getAsJsonArray().get(0).getAsDouble(), yj = ring.get(j).getAsJsonArray().get(1).getAsDouble();
            if ((yi > at[0]) != (yj > at[0]) && at[1] < (xj - xi) * (at[0] - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    private JsonObject history(RecordedRequest r, User u) {
        int page = r.param("page") == null ? 1 : (int) Math.max(1, number(r, "page"));
        boolean favorite = r.param("favorite") != null && number(r, "favorite") == 1;
        List<Trip> all = ended(u, favorite);
        JsonArray trips = new JsonArray();
        double km = 0;
        for (int i = 0; i < all.size(); i++) {
            if (i >= (page - 1) * 10 && i < page * 10) trips.add(tripJson(all.get(i)));
            km += distance(all.get(i));
        }
        return ok(obj("count", all.size(), "trips", trips, "full_distance", round(km), "full_co2", round(km * CO2_KG_PER_KM)), null);
    }

    private List<Trip> ended(User u, boolean favoriteOnly) {
        List<Trip> list = new ArrayList<>();
        for (Trip t : u.trips) if (t.end != 0 && (!favoriteOnly || t.favorite)) list.add(t);
        list.sort(Comparator.comparingLong((Trip t) -> t.start).reversed());
        return list;
    }

    // ---------------------------------------------------------------- prices

    /**
     * {booking minutes, booking price, unlock price, renting minutes, renting price, waiting
     * minutes, waiting price, full price} of a trip until its end (or now).
     */
    private double[] cost(Trip t) {
        long end = t.end != 0 ? t.end : now();
        JsonObject f = t.tariff;
        double bookMin = t.bookStart == 0 ? 0 : Math.ceil((t.bookEnd - t.bookStart) / 60000.0);
        double bookPrice = Math.max(0, bookMin - f.get("booking_free_minutes").getAsDouble()) * f.get("booking_price").getAsDouble();
        double waitMin = Math.ceil(waitMillis(t, end) / 60000.0);
        double rentMin = Math.ceil((end - t.start - waitMillis(t, end)) / 60000.0);
        double paid = Math.max(0, rentMin - f.get("rent_free_minutes").getAsDouble());
        double period = Math.max(1, f.get("periodicity").getAsDouble()), rentPrice;
        if (paid == 0) rentPrice = 0;
        else if (f.has("minute_price") && !f.get("minute_price").isJsonNull()) rentPrice = f.get("rent_price").getAsDouble() + Math.max(0, paid - period) * f.get("minute_price").getAsDouble();
        else rentPrice = Math.ceil(paid / period) * f.get("rent_price").getAsDouble();
        double waitPrice = waitMin * f.get("wait_price").getAsDouble();
        double unlock = f.get("start_price").getAsDouble();
        return new double[]{bookMin, bookPrice, unlock, rentMin, rentPrice, waitMin, waitPrice, bookPrice + unlock + rentPrice + waitPrice};
    }

    /** Final price: free unlock, then the percent discount, then bonuses up to what is left. */
    private void settle(Trip t, boolean freeUnlock, double percent, double bonusesAvailable) {
        double[] c = cost(t);
        double left = c[7];
        t.freeUnlock = freeUnlock && c[2] > 0;
        if (t.freeUnlock) left -= c[2];
        t.percent = percent;
        left -= round(left * percent / 100);
        t.bonuses = round(Math.max(0, Math.min(bonusesAvailable, left)));
        t.price = round(left - t.bonuses);
    }

    private static long waitMillis(Trip t, long end) {
        long sum = 0;
        for (long[] w : t.waits) sum += (w[1] == 0 ? end : w[1]) - w[0];
        return sum;
    }

    private static double distance(Trip t) {
        double m = 0;
        for (int i = 1; i < t.track.size(); i++) m += Directions.haversine(t.track.get(i - 1), t.track.get(i));
        return m / 1000;
    }

    // ---------------------------------------------------------------- JSON of the models

    private JsonObject userJson(User u) {
        JsonObject o = u.profile.deepCopy();
        o.addProperty("phone", u.phone);
        o.add("active_card", activeCard(u));
        return o;
    }

    private JsonArray cardsJson(User u) {
        JsonArray a = new JsonArray();
        for (JsonObject c : u.cards) a.add(c.deepCopy());
        return a;
    }

    private JsonObject parkingJson(JsonObject p, Veh also) {
        JsonObject o = p.deepCopy();
        JsonArray photos = new JsonArray();
        for (JsonElement e : arr(p, "photos")) photos.add(url(e.getAsString()));
        o.add("photos", photos);
        JsonArray list = new JsonArray();
        for (Veh v : vehicles.values()) {
            if (v.parking == p.get("parking_id").getAsLong() && (isFree(v) || v == also)) list.add(transportJson(v, false));
        }
        o.add("transport", list);
        return o;
    }

    /** withState adds the booking or trip (each carrying a copy of the transport without them). */
    private JsonObject transportJson(Veh v, boolean withState) {
        double km = 0;
        if (v.voltage != null && v.model.has("range_km")) km = round(v.model.get("range_km").getAsDouble() * v.voltage / 100);
        double minutes = v.model.has("speed_kmh") ? Math.round(km / v.model.get("speed_kmh").getAsDouble() * 60) : 0;
        JsonObject model = v.model.deepCopy();
        model.remove("range_km");
        model.remove("speed_kmh");
        JsonObject o = obj("serial_num", v.serial, "model", model, "latitude", v.lat, "longitude", v.lng, "voltage", v.voltage,
                "type_id", model.get("type_id"), "kilometers", km, "minutes", minutes);
        if (v.trip != null) o.addProperty("code", v.trip.code);
        if (withState && v.booking != null) o.add("booking", bookingJson(v.booking));
        if (withState && v.trip != null) o.add("trip", tripJson(v.trip));
        return o;
    }

    private JsonObject bookingJson(Booking b) {
        long end = b.end != 0 ? b.end : now();
        double minutes = Math.ceil((end - b.start) / 60000.0);
        double price = Math.max(0, minutes - b.tariff.get("booking_free_minutes").getAsDouble()) * b.tariff.get("booking_price").getAsDouble();
        return obj("booking_id", b.id, "transport", transportJson(b.veh, false), "tariff", b.tariff, "time", (end - b.start) / 1000,
                "price", round(price), "start_time", date(b.start), "end_time", b.end != 0 ? date(b.end) : null);
    }

    private JsonObject tripJson(Trip t) {
        long end = t.end != 0 ? t.end : now();
        double[] c = cost(t);
        JsonArray waits = new JsonArray();
        JsonObject current = null;
        for (long[] w : t.waits) {
            long until = w[1] == 0 ? end : w[1];
            JsonObject o = obj("time", (until - w[0]) / 1000, "price", Math.ceil((until - w[0]) / 60000.0) * t.tariff.get("wait_price").getAsDouble());
            waits.add(o);
            if (w[1] == 0) current = o;
        }
        JsonArray track = new JsonArray();
        for (double[] p : t.track) track.add(obj("lat", p[0], "lng", p[1]));
        JsonObject details = obj("booking", t.bookStart == 0 ? null : obj("minutes", (long) c[0], "price", c[1]),
                "waiting", t.waits.isEmpty() ? null : obj("minutes", (long) c[5], "price", c[6]),
                "renting", obj("minutes", (long) c[3], "price", c[4]), "unlock_price", c[2]);
        double percentAmount = round((c[7] - (t.freeUnlock ? c[2] : 0)) * t.percent / 100);
        JsonObject discounts = obj("free_unlock", t.freeUnlock, "bonuses", t.bonuses,
                "discount", t.percent > 0 ? obj("percent", t.percent, "amount", percentAmount) : null);
        JsonObject transport = transportJson(t.veh, false);
        transport.addProperty("code", t.code);
        int number = ended(t.user, false).size() - ended(t.user, false).indexOf(t);
        double km = round(distance(t));
        return obj("trip_id", t.id, "start_time", date(t.start), "end_time", t.end != 0 ? date(t.end) : null, "transport", transport,
                "price", t.end != 0 ? t.price : round(c[7]), "full_price", round(c[7]),
                "time", (end - t.start - waitMillis(t, end)) / 1000, "full_time", (end - t.start) / 1000,
                "distance", km, "co2", round(km * CO2_KG_PER_KM), "waitings", waits, "waiting", current,
                "favorite", t.favorite, "business", t.business, "rating", t.rating, "count", t.user.trips.size(), "number", t.end != 0 ? number : 0,
                "track", track, "tariff", t.tariff, "receipt_url", t.end != 0 ? url("/receipts/" + t.id) : null,
                "card", t.card, "discounts", t.end != 0 ? discounts : null, "details", t.withoutDetails ? null : details);
    }

    // ---------------------------------------------------------------- lookups

    private Veh vehicleOf(String serial) {
        Veh v = vehicles.get(serial.trim().toUpperCase(Locale.ROOT));
        if (v == null) throw new Refusal(fail(0, "Транспорт с номером " + serial + " не найден"));
        return v;
    }

    private JsonObject tariffOf(Veh v, int id) {
        for (JsonElement e : v.model.getAsJsonArray("tariffs")) if (e.getAsJsonObject().get("tariff_id").getAsInt() == id) return e.getAsJsonObject();
        throw new Refusal(invalid("tariff_id", "Тариф недоступен для этого транспорта"));
    }

    private Booking booking(RecordedRequest r, User u) {
        long id = number(r, "booking_id");
        for (Veh v : vehicles.values()) if (v.booking != null && v.booking.id == id && v.booking.user == u) return v.booking;
        throw new Refusal(fail(0, "Бронирование не найдено или уже завершено"));
    }

    private Trip activeTrip(RecordedRequest r, User u) {
        Trip t = ownTrip(u, number(r, "trip_id"));
        if (t.end != 0) throw new Refusal(fail(0, "Поездка уже завершена"));
        return t;
    }

    private Trip ownTrip(User u, long id) {
        for (Trip t : u.trips) if (t.id == id) return t;
        throw new Refusal(fail(0, "Поездка не найдена"));
    }

    private Trip tripById(long id) {
        for (User u : users.values()) for (Trip t : u.trips) if (t.id == id) return t;
        return null;
    }

    private static long[] waiting(Trip t) {
        for (long[] w : t.waits) if (w[1] == 0) return w;
        return null;
    }

    private static boolean isFree(Veh v) {
        return v.booking == null && v.trip == null;
    }

    private static boolean isOwn(Veh v, User u) {
        return u != null && (v.booking != null && v.booking.user == u || v.trip != null && v.trip.user == u);
    }

    private int activeTrips(User u) {
        int n = 0;
        for (Trip t : u.trips) if (t.end == 0) n++;
        return n;
    }

    private static JsonObject activeCard(User u) {
        for (JsonObject c : u.cards) if (c.get("active").getAsBoolean()) return c;
        return null;
    }

    // ---------------------------------------------------------------- files

    private String store(String folder, RecordedRequest.FilePart f) {
        String path = "/storage/" + folder + "/" + (nextId++) + "_" + f.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        storage.put(path, f);
        return path;
    }

    /**
     * An uploaded file, a trip's track image (its track drawn as a line), or for a seed image path
     * a small PNG coloured after its name.
     */
    private Answer file(String path) throws IOException {
        RecordedRequest.FilePart f = storage.get(path);
        if (f != null) return new Answer(200, f.isJpeg() ? "image/jpeg" : "application/octet-stream", f.bytes);
        Matcher track = TRACK.matcher(path);
        Trip trip = track.matches() ? tripById(Long.parseLong(track.group(1))) : null;
        if (!path.endsWith(".png") || track.matches() && trip == null) return json(404, obj("success", false, "message", "Not found: " + path));
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
        for (int x = 0; x < 240; x++) for (int y = 0; y < 160; y++) image.setRGB(x, y, trip != null ? 0xEEF2F5 : y > 120 ? rgb & 0x7f7f7f : rgb);
        if (trip != null) drawTrack(image.createGraphics(), trip.track);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Answer(200, "image/png", out.toByteArray());
    }

    /** The track as a line fitted into the 240x160 image with a 20 px margin. */
    private static void drawTrack(Graphics2D g, List<double[]> track) {
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (double[] p : track) {
            minLat = Math.min(minLat, p[0]); maxLat = Math.max(maxLat, p[0]);
            minLng = Math.min(minLng, p[1]); maxLng = Math.max(maxLng, p[1]);
        }
        double kx = Math.cos(Math.toRadians(minLat)), scale = Math.min(200 / Math.max((maxLng - minLng) * kx, 1e-6), 120 / Math.max(maxLat - minLat, 1e-6));
        Path2D line = new Path2D.Double();
        for (double[] p : track) {
            double x = 120 + ((p[1] - (minLng + maxLng) / 2) * kx) * scale, y = 80 - (p[0] - (minLat + maxLat) / 2) * scale;
            if (line.getCurrentPoint() == null) line.moveTo(x, y); else line.lineTo(x, y);
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0x1E88E5));
        g.setStroke(new BasicStroke(4, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
        g.draw(line);
        g.dispose();
    }

    /** A small HTML receipt of an ended trip: number, date, tariff, the price lines and the total. */
    private Answer receipt(long id) {
        Trip t = tripById(id);
        if (t == null || t.end == 0) return json(404, obj("success", false, "message", "Not found: /receipts/" + id));
        JsonObject j = tripJson(t);
        double[] c = cost(t);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Чек</title></head><body><h3>Поездка № ")
                .append(j.get("number").getAsInt()).append("</h3><p>").append(date(t.start)).append("<br>Тариф «").append(str(t.tariff, "name")).append("»</p><table>");
        line(html, "Бронирование, " + (long) c[0] + " мин", t.bookStart == 0 ? null : c[1]);
        line(html, "Разблокировка", c[2]);
        line(html, "Аренда, " + (long) c[3] + " мин", c[4]);
        line(html, "Ожидание, " + (long) c[5] + " мин", t.waits.isEmpty() ? null : c[6]);
        line(html, "Бесплатная разблокировка", t.freeUnlock ? -c[2] : null);
        line(html, "Скидка " + money(t.percent) + "%", t.percent > 0 ? -j.getAsJsonObject("discounts").getAsJsonObject("discount").get("amount").getAsDouble() : null);
        line(html, "Бонусы", t.bonuses > 0 ? -t.bonuses : null);
        line(html, "<b>Итого</b>", t.price);
        return new Answer(200, "text/html; charset=utf-8", html.append("</table></body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void line(StringBuilder html, String name, Double price) {
        if (price != null) html.append("<tr><td>").append(name).append("</td><td>").append(money(price)).append(" ₽</td></tr>");
    }

    // ---------------------------------------------------------------- small helpers

    private String url(String path) {
        return path != null && path.startsWith("/") ? baseUrl() + path : path;
    }

    private Answer json(int status, JsonObject body) {
        return new Answer(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject ok(Object data, String message) {
        return obj("success", true, "message", message, "data", data);
    }

    private static JsonObject fail(int errorCode, String message) {
        return obj("success", false, "message", message, "error_code", errorCode);
    }

    private static JsonObject invalid(String field, String text) {
        JsonArray list = new JsonArray();
        list.add(text);
        return obj("success", false, "message", text, "errors", obj(field, list));
    }

    private static String need(RecordedRequest r, String name) {
        String v = r.param(name);
        if (v == null || v.trim().isEmpty()) throw new Refusal(invalid(name, "Поле " + name + " обязательно"));
        return v;
    }

    private static long number(RecordedRequest r, String name) {
        try {
            return Long.parseLong(need(r, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(invalid(name, "Поле " + name + " должно быть числом"));
        }
    }

    private static double decimal(RecordedRequest r, String name) {
        try {
            return Double.parseDouble(need(r, name).trim());
        } catch (NumberFormatException e) {
            throw new Refusal(invalid(name, "Поле " + name + " должно быть числом"));
        }
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    private static JsonArray arr(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonArray() ? o.getAsJsonArray(name) : new JsonArray();
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }

    private static long num(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsLong() : 0;
    }

    private static String digits(String phone) {
        return phone == null ? "" : phone.replaceAll("\\D", "");
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.US, "%.2f", v);
    }

    private String code() {
        return String.format(Locale.US, "%04d", random.nextInt(10000));
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String date(long millis) {
        return dates.format(millis);
    }

    private long parseDate(String s) {
        try {
            return dates.parse(s).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("seed date " + s, e);
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
