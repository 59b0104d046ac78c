// Stand-in for the HTTP request library's request builder (code name c.e.b.h).
package c.e.b;

import android.content.Context;
import android.support.v4.app.Fragment;

import c.e.b.s.d_2;
import c.e.b.s.f;
import c.e.b.s.o;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Builds one HTTP request from chained calls (URL, method, headers, query parameters, a JSON body
 * or file parts) and, on b, sends it through one java.net.http client shared with the image
 * loader. The caller gets a p holding the sent URL, the status code, and either the parsed JSON
 * object or the parse error. Unlike the public library, route first points every URL at the scheme
 * and authority in the zalrevel.api system property when that is set. The callback also runs on
 * the calling thread before b returns, not on a background thread.
 */
public class h implements o<d_2>, d_2 {
    /** System property naming the server every request goes to, e.g. http://127.0.0.1:8080. */
    private static final String API_PROPERTY = "zalrevel.api";

    private static HttpClient client;

    private String method;
    private String url;
    private final StringBuilder query = new StringBuilder();
    private final List<String[]> headers = new ArrayList<>();
    private JsonObject json;
    private final List<Object[]> parts = new ArrayList<>();

    public static o<d_2> b(Fragment fragment) {
        return new h();
    }

    public static o<d_2> c(Context context) {
        return new h();
    }

    /**
     * Sends the URL to the scheme, host and port of the system property "zalrevel.api" (when set),
     * keeping its path and query; drops any fragment and percent-encodes what java.net.URI refuses.
     */
    public static String route(String url) {
        int hash = url.indexOf('#');
        if (hash >= 0) {
            url = url.substring(0, hash);
        }
        int scheme = url.indexOf("://");
        if (scheme <= 0) {
            throw new IllegalArgumentException("Not an absolute URL: " + url);
        }
        int end = scheme + 3;
        while (end < url.length() && url.charAt(end) != '/' && url.charAt(end) != '?') {
            end++;
        }
        String origin = url.substring(0, end);
        String rest = url.substring(end);
        // The public library sends each request to the host named in its URL. Here this property
        // overrides the scheme, host and port of every call, image loads included.
        String api = System.getProperty(API_PROPERTY);
        if (api != null && !api.trim().isEmpty()) {
            URI base = URI.create(api.trim());
            origin = base.getScheme() + "://" + base.getRawAuthority();
        }
        if (rest.isEmpty() || rest.charAt(0) == '?') {
            rest = "/" + rest;
        }
        StringBuilder out = new StringBuilder(origin);
        byte[] bytes = rest.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            boolean validEscape = b == '%' && i + 2 < bytes.length
                    && Character.digit(bytes[i + 1], 16) >= 0 && Character.digit(bytes[i + 2], 16) >= 0;
            if (validEscape || (b < 0x80 && b != '%' && (Character.isLetterOrDigit(b)
                    || "-._~!$&'()*+,;=:@/?".indexOf(b) >= 0))) {
                out.append((char) b);
            } else {
                out.append('%').append(String.format("%02X", b));
            }
        }
        return out.toString();
    }

    @Override
    public d_2 a(String url) {
        this.url = url;
        return this;
    }

    @Override
    public d_2 c(String method, String url) {
        this.method = method;
        this.url = url;
        return this;
    }

    @Override
    public d_2 b(String header, String value) {
        if (value != null) {
            headers.add(new String[] {header, value});
        }
        return this;
    }

    @Override
    public d_2 a(String name, String value) {
        query.append(query.length() == 0 ? "" : "&").append(encode(name)).append('=').append(encode(value));
        return this;
    }

    @Override
    public f a(JsonObject body) {
        json = body;
        return this;
    }

    @Override
    public c.e.b.s.h a(String name, String contentType, File file) {
        parts.add(new Object[] {name, contentType, file});
        return this;
    }

    @Override
    public f a() {
        return this;
    }

    @Override
    public void b(c.e.a.c0.f<p<JsonObject>> callback) {
        String sent;
        HttpResponse<byte[]> response;
        try {
            String full = url;
            if (query.length() > 0) {
                int hash = full.indexOf('#');
                full = (hash >= 0 ? full.substring(0, hash) : full) + (full.indexOf('?') >= 0 ? "&" : "?") + query;
            }
            sent = route(full);
            response = client().send(build(URI.create(sent)), HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            callback.a(e, null);
            return;
        } catch (Exception e) {
            callback.a(e, null);
            return;
        }
        JsonObject result = null;
        Exception error = null;
        String text = new String(response.body(), StandardCharsets.UTF_8);
        try {
            JsonElement parsed = JsonParser.parseString(text);
            if (parsed.isJsonObject()) {
                result = parsed.getAsJsonObject();
            } else {
                error = new JsonParseException(text.trim().isEmpty()
                        ? "Empty response body" : "Response body is not a JSON object");
            }
        } catch (JsonParseException e) {
            error = e;
        }
        callback.a(null, new p<>(new p.Request(sent), new p.Headers(response.statusCode()), result, error));
    }

    private HttpRequest build(URI uri) throws IOException {
        HttpRequest.Builder request = HttpRequest.newBuilder(uri).timeout(Duration.ofSeconds(30));
        boolean typed = false;
        for (String[] header : headers) {
            request.header(header[0], header[1]);
            typed |= header[0].equalsIgnoreCase("Content-Type");
        }
        HttpRequest.BodyPublisher body;
        if (!parts.isEmpty()) {
            String boundary = "----zalrevel" + UUID.randomUUID().toString().replace("-", "");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (Object[] part : parts) {
                File file = (File) part[2];
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part[0]
                        + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + part[1] + "\r\n\r\n")
                        .getBytes(StandardCharsets.UTF_8));
                out.write(Files.readAllBytes(file.toPath()));
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            body = HttpRequest.BodyPublishers.ofByteArray(out.toByteArray());
            if (!typed) {
                request.header("Content-Type", "multipart/form-data; boundary=" + boundary);
            }
        } else if (json != null) {
            body = HttpRequest.BodyPublishers.ofString(json.toString(), StandardCharsets.UTF_8);
            if (!typed) {
                request.header("Content-Type", "application/json");
            }
        } else {
            body = HttpRequest.BodyPublishers.noBody();
        }
        boolean hasBody = !parts.isEmpty() || json != null;
        String verb = method != null ? method : hasBody ? "POST" : "GET";
        return (verb.equals("GET") && !hasBody ? request.GET() : request.method(verb, body)).build();
    }

    /** The one HTTP client, shared with the image loader. */
    public static synchronized HttpClient client() {
        if (client == null) {
            client = HttpClient.newBuilder()
                    .version(HttpClient.Version.HTTP_1_1)
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .connectTimeout(Duration.ofSeconds(30))
                    .build();
        }
        return client;
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
    }
}
