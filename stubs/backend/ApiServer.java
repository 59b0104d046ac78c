// Stand-in for the app's backend API server (the *.example hosts, which can't be reached): a small JSON:API server keeping its data in memory.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * In-memory JSON:API backend for the media/TV portal app, serving everything under /api/v1 plus the image
 * files it holds. Seed data comes from the classpath resource /backend/seed.json (and /backend/images/...).
 * All request handling is synchronized on the server instance.
 */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern ID = Pattern.compile("\\d{1,9}");
    private static volatile boolean fileFallback; // set by main: also read seed files from stubs/backend/

    private final HttpServer http;
    private final Map<Integer, JsonObject> posts = new TreeMap<>();          // post id -> attributes (no favourite)
    private final Map<Integer, Integer> views = new HashMap<>(), shares = new HashMap<>();
    private final List<JsonObject> ads = new ArrayList<>();                  // seed entries {id,title,image,url}
    private final Map<String, JsonObject> pages = new LinkedHashMap<>();     // slug -> seed entry
    private final Map<Integer, User> users = new TreeMap<>();
    private final Map<Integer, Map<Integer, Integer>> favourites = new HashMap<>(); // user id -> post id -> favourite id
    private final Map<String, Blob> files = new HashMap<>();                 // relative path -> bytes
    private final Random random = new SecureRandom();
    private int nextUserId = 1, nextFavouriteId = 1, nextUpload = 1;

    private static final class User { int id; String password; JsonObject attrs; }
    private record Blob(byte[] bytes, String mime) {}
    private static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String detail) { super(detail); this.status = status; }
    }

    // ---------------------------------------------------------------- lifecycle

    private ApiServer(int port) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(resource("seed.json"), UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            int id = p.get("id").getAsInt();
            JsonObject a = p.getAsJsonObject("attributes").deepCopy();
            posts.put(id, a);
            views.put(id, p.has("views") ? p.get("views").getAsInt() : 0);
            loadImage(a.getAsJsonObject("featured-image").get("path").getAsString());
            for (JsonElement g : a.getAsJsonArray("gallery"))
                loadImage(g.getAsJsonObject().get("path").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("advertisings")) {
            ads.add(e.getAsJsonObject().deepCopy());
            loadImage(e.getAsJsonObject().get("image").getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("pages")) pages.put(str(e.getAsJsonObject(), "slug"), e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("app-users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.id = o.get("id").getAsInt();
            u.password = str(o, "password");
            u.attrs = o.getAsJsonObject("attributes").deepCopy();
            users.put(u.id, u);
            nextUserId = Math.max(nextUserId, u.id + 1);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port), with fresh seed data. */
    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    public static void main(String[] args) {
        fileFallback = true;
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/api/v1/");
    }

    private static byte[] resource(String rel) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/backend/" + rel)) {
            if (in != null) return in.readAllBytes();
        }
        Path f = Path.of("stubs", "backend", rel);
        if (fileFallback && Files.isRegularFile(f)) return Files.readAllBytes(f);
        throw new FileNotFoundException("backend resource not found: /backend/" + rel);
    }

    private void loadImage(String path) throws IOException {
        if (!files.containsKey(path)) files.put(path, new Blob(resource(path), mimeOf(path, "image/png")));
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Fail f) {
            error(ex, f.status, f.getMessage());
        } catch (JsonParseException e) {
            error(ex, 400, "Malformed JSON in the request body.");
        } catch (IllegalStateException | UnsupportedOperationException | IllegalArgumentException | ClassCastException e) {
            error(ex, 400, "Malformed request: " + e.getMessage());
        } catch (RuntimeException e) {
            error(ex, 500, "Server error: " + e);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath().replaceAll("/+$", "");
        if (!path.startsWith("/api/v1/")) {
            Blob b = method.equals("GET") ? files.get(path.replaceFirst("^/", "")) : null;
            if (b == null) throw new Fail(404, "Not found.");
            ex.getResponseHeaders().set("Content-Type", b.mime());
            ex.sendResponseHeaders(200, b.bytes().length);
            ex.getResponseBody().write(b.bytes());
            return;
        }
        String[] s = path.substring("/api/v1/".length()).split("/");
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        User me = caller(ex);
        if (method.equals("GET") && s.length == 2 && s[0].equals("pages")) {
            JsonObject p = pages.get(s[1]);
            if (p == null) throw new Fail(404, "Page not found.");
            JsonObject a = new JsonObject();
            for (String k : List.of("title", "content", "slug")) a.add(k, p.get(k));
            send(ex, 200, body(resource(p.get("id").getAsInt(), "pages", a), null));
            return;
        }
        StringBuilder key = new StringBuilder(method);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < s.length; i++) {
            boolean num = ID.matcher(s[i]).matches();
            if (num) ids.add(Integer.parseInt(s[i]));
            key.append(i == 0 ? " " : "/").append(num ? "{n}" : s[i]);
        }
        int id = ids.isEmpty() ? 0 : ids.get(0);
        switch (key.toString()) {
            case "GET posts" -> send(ex, 200, listPosts(ex, posts.keySet(), q, me, "/api/v1/posts"));
            case "POST posts/{n}/view", "POST posts/{n}/shared" -> {
                if (!posts.containsKey(id)) throw new Fail(404, "Post not found.");
                (s[2].equals("view") ? views : shares).merge(id, 1, Integer::sum);
                send(ex, 204, null);
            }
            case "GET advertisements/random" -> {
                if (ads.isEmpty()) throw new Fail(404, "No advertisements.");
                send(ex, 200, body(ad(ex, ads.get(random.nextInt(ads.size()))), null));
            }
            case "GET tv-show-posts" -> send(ex, 200, tvShows(q, me));
            case "GET favourites/{n}/posts" -> {
                User u = self(me, id);
                send(ex, 200, listPosts(ex, favs(u).keySet(), q, me, "/api/v1/favourites/" + u.id + "/posts"));
            }
            case "POST favourites" -> addFavourite(ex, requireUser(me));
            case "DELETE favourites/{n}" -> {
                if (favs(requireUser(me)).remove(id) == null) throw new Fail(422, "The post is not a favourite.");
                send(ex, 204, null);
            }
            case "POST app-users" -> register(ex);
            case "PATCH app-users/{n}" -> {
                User u = self(me, id);
                update(u, member(json(ex), "app-user"));
                send(ex, 200, body(user(u), null));
            }
            case "POST app-users/{n}/profile-picture" -> {
                User u = self(me, id);
                Blob b = multipartFile(ex);
                if (b == null || b.bytes().length == 0) throw new Fail(422, "The file field is required.");
                String ext = b.mime().equals("image/png") ? "png" : b.mime().equals("image/gif") ? "gif" : "jpg";
                String p = "uploads/profile-" + u.id + "-" + nextUpload++ + "." + ext;
                files.put(p, b);
                u.attrs.addProperty("profile-picture-url", p);
                send(ex, 200, body(user(u), null));
            }
            default -> throw new Fail(404, "No such endpoint: " + method + " " + path);
        }
    }

    // ---------------------------------------------------------------- endpoints

    private JsonObject listPosts(HttpExchange ex, Collection<Integer> candidates, Map<String, String> q, User me, String base) {
        String type = q.getOrDefault("postable-type", ""), title = q.getOrDefault("title", "").toLowerCase(Locale.ROOT);
        List<Integer> sel = new ArrayList<>();
        for (int id : candidates) {
            JsonObject a = posts.get(id);
            if (a == null || !type.isEmpty() && !type.equals(str(a, "postable-type"))) continue;
            if (!str(a, "title").toLowerCase(Locale.ROOT).contains(title)) continue;
            if ("true".equals(q.get("featured")) && !a.get("featured").getAsBoolean()) continue;
            sel.add(id);
        }
        Comparator<Integer> order = "-id".equals(q.get("sort")) ? Comparator.reverseOrder() : Comparator.naturalOrder();
        if ("true".equals(q.get("views"))) order = Comparator.<Integer>comparingInt(i -> -views.get(i)).thenComparing(order);
        sel.sort(order);
        int size = Math.max(1, intParam(q, "page[size]", 10)), number = Math.max(1, intParam(q, "page[number]", 1));
        long from = (long) (number - 1) * size;
        JsonArray data = new JsonArray();
        for (long i = from; i < Math.min(sel.size(), from + size); i++) data.add(post(sel.get((int) i), me));
        JsonObject links = new JsonObject();
        if (from + size < sel.size()) {
            StringBuilder next = new StringBuilder("http://").append(host(ex)).append(base).append('?');
            q.forEach((k, v) -> { if (!k.equals("page[number]")) next.append(enc(k)).append('=').append(enc(v)).append('&'); });
            links.addProperty("next", next.append(enc("page[number]")).append('=').append(number + 1).toString());
        }
        return body(data, links);
    }

    private JsonObject tvShows(Map<String, String> q, User me) {
        String d = q.getOrDefault("date", "");
        LocalDate date;
        try {
            date = d.isEmpty() ? LocalDate.now() : LocalDate.parse(d.substring(0, Math.min(10, d.length())));
        } catch (DateTimeParseException e) {
            throw new Fail(422, "The date is not a valid date (expected yyyy-MM-dd hh:mm:ss).");
        }
        String day = date.getDayOfWeek().name().toLowerCase(Locale.ROOT);
        List<Integer> sel = new ArrayList<>();
        posts.forEach((id, a) -> {
            if (!"TvShowPost".equals(str(a, "postable-type")) || !a.getAsJsonObject("days").get(day).getAsBoolean()) return;
            String from = str(a, "available-from"), until = str(a, "available-until");
            if (from != null && date.isBefore(LocalDate.parse(from)) || until != null && date.isAfter(LocalDate.parse(until))) return;
            sel.add(id);
        });
        sel.sort(Comparator.comparing((Integer i) -> str(posts.get(i), "hour")).thenComparing(i -> i));
        JsonArray data = new JsonArray();
        sel.forEach(i -> data.add(post(i, me)));
        return body(data, new JsonObject());
    }

    private void addFavourite(HttpExchange ex, User me) throws IOException {
        JsonObject f = member(json(ex), "favourite");
        if (!f.has("post-id") || f.get("post-id").isJsonNull()) throw new Fail(422, "The post-id field is required.");
        int postId = f.get("post-id").getAsInt();
        if (!posts.containsKey(postId)) throw new Fail(404, "Post not found.");
        if (favs(me).containsKey(postId)) throw new Fail(422, "The post is already a favourite.");
        int favId = nextFavouriteId++;
        favs(me).put(postId, favId);
        JsonObject a = new JsonObject();
        a.addProperty("post-id", postId);
        send(ex, 201, body(resource(favId, "favourites", a), null));
    }

    private void register(HttpExchange ex) throws IOException {
        JsonObject in = member(json(ex), "app-user");
        String email = str(in, "email");
        if (email == null || email.isBlank()) throw new Fail(422, "The email field is required.");
        if (emailTaken(email, -1)) throw new Fail(422, "The email has already been taken.");
        User u = new User();
        u.id = nextUserId++;
        u.attrs = new JsonObject();
        byte[] token = new byte[24];
        random.nextBytes(token);
        u.attrs.addProperty("auth-token", java.util.HexFormat.of().formatHex(token));
        u.attrs.addProperty("email", email.trim());
        u.attrs.addProperty("lastname", "");
        u.attrs.add("profile-picture-url", null);
        u.attrs.addProperty("locale", "en");
        u.attrs.addProperty("name", "");
        u.attrs.addProperty("birthday", "");
        u.attrs.addProperty("push-notifications", false);
        update(u, in);
        users.put(u.id, u);
        send(ex, 201, body(user(u), null));
    }

    /** Applies the user fields present in {@code in}; the auth-token never changes. */
    private void update(User u, JsonObject in) {
        String email = str(in, "email");
        if (in.has("email") && (email == null || email.isBlank())) throw new Fail(422, "The email field is required.");
        if (email != null && emailTaken(email, u.id)) throw new Fail(422, "The email has already been taken.");
        for (String k : List.of("name", "lastname", "email", "birthday", "locale"))
            if (str(in, k) != null) u.attrs.addProperty(k, str(in, k).trim());
        if (in.has("push-notifications") && !in.get("push-notifications").isJsonNull())
            u.attrs.addProperty("push-notifications", in.get("push-notifications").getAsBoolean());
        if (str(in, "password") != null) u.password = str(in, "password");
    }

    private boolean emailTaken(String email, int exceptId) {
        return users.values().stream().anyMatch(u -> u.id != exceptId && str(u.attrs, "email").equalsIgnoreCase(email.trim()));
    }

    // ---------------------------------------------------------------- auth and resources

    private User caller(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null || token.isBlank()) return null;
        String t = token.replaceFirst("(?i)^Bearer\\s+", "").trim();
        return users.values().stream().filter(u -> t.equals(str(u.attrs, "auth-token"))).findFirst().orElse(null);
    }

    private static User requireUser(User me) {
        if (me == null) throw new Fail(401, "Unauthenticated.");
        return me;
    }

    private static User self(User me, int userId) {
        if (requireUser(me).id != userId) throw new Fail(401, "This token does not belong to user " + userId + ".");
        return me;
    }

    private Map<Integer, Integer> favs(User u) { return favourites.computeIfAbsent(u.id, k -> new LinkedHashMap<>()); }

    private JsonObject post(int id, User me) {
        JsonObject a = posts.get(id).deepCopy();
        a.addProperty("favourite", me != null && favs(me).containsKey(id));
        return resource(id, "posts", a);
    }

    private JsonObject ad(HttpExchange ex, JsonObject seed) {
        JsonObject a = new JsonObject();
        a.add("title", seed.get("title"));
        a.addProperty("image-url", "http://" + host(ex) + "/" + str(seed, "image"));
        a.add("url", seed.get("url"));
        return resource(seed.get("id").getAsInt(), "advertisings", a);
    }

    private static JsonObject user(User u) { return resource(u.id, "app-users", u.attrs.deepCopy()); }

    private static JsonObject resource(int id, String type, JsonObject attributes) {
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("type", type);
        r.add("attributes", attributes);
        return r;
    }

    private static JsonObject body(JsonElement data, JsonObject links) {
        JsonObject b = new JsonObject();
        b.add("data", data);
        if (links != null) b.add("links", links);
        return b;
    }

    // ---------------------------------------------------------------- HTTP helpers

    private static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = GSON.toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void error(HttpExchange ex, int status, String detail) throws IOException {
        JsonObject e = new JsonObject();
        e.addProperty("detail", detail);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject b = new JsonObject();
        b.add("errors", errors);
        send(ex, status, b);
    }

    private String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isBlank() ? "127.0.0.1:" + port() : h;
    }

    /** The request body as a JSON object; an empty body counts as {}. */
    private static JsonObject json(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        if (text.isBlank()) return new JsonObject();
        JsonElement e = JsonParser.parseString(text);
        if (!e.isJsonObject()) throw new Fail(400, "The request body must be a JSON object.");
        return e.getAsJsonObject();
    }

    private static JsonObject member(JsonObject o, String name) {
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (!e.isJsonObject()) throw new Fail(400, "\"" + name + "\" must be a JSON object.");
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            q.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return q;
    }

    private static int intParam(Map<String, String> q, String k, int dflt) {
        String v = q.get(k);
        if (v == null || v.isBlank()) return dflt;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(400, k + " must be an integer.");
        }
    }

    private static String enc(String s) { return URLEncoder.encode(s, UTF_8).replace("+", "%20"); }

    private static String mimeOf(String name, String dflt) {
        String m = name == null ? null : URLConnection.guessContentTypeFromName(name.toLowerCase(Locale.ROOT));
        return m != null && m.startsWith("image/") ? m : dflt;
    }

    /** The part named "file" of a multipart/form-data body, or null. */
    private static Blob multipartFile(HttpExchange ex) throws IOException {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(ct);
        if (!ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") || !m.find()) return null;
        String raw = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1); // byte-preserving
        for (String part : raw.split(Pattern.quote("--" + m.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            if (!Pattern.compile("(?i)content-disposition:[^\r\n]*[;\\s]name=\"?file\"?(;|\\s|$)").matcher(head).find()) continue;
            String content = part.substring(h + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher type = Pattern.compile("(?im)^content-type:\\s*([^\\s;]+)").matcher(head);
            Matcher name = Pattern.compile("(?i)filename=\"([^\"]*)\"").matcher(head);
            String mime = type.find() && type.group(1).startsWith("image/") ? type.group(1).toLowerCase(Locale.ROOT)
                    : mimeOf(name.find() ? name.group(1) : null, "image/jpeg");
            return new Blob(content.getBytes(ISO_8859_1), mime);
        }
        return null;
    }
}
