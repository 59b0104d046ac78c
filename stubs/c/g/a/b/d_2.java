// Stand-in for the image loader (code name c.g.a.b.d_2).
package c.g.a.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import c.g.a.b.j.b_2;
import c.g.a.b.o.a_2;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Loads an image URI into an ImageView, showing the options' empty, loading or fail resource, or
 * clearing the view when none is set, and reports each stage to the listener. Only file, http and
 * https URIs load here, and http ones go through c.e.b.h.route. The public loader also reads
 * content, asset and drawable URIs.
 */
public class d_2 {
    private static d_2 instance;


    public static synchronized d_2 b() {
        if (instance == null) {
            instance = new d_2();
        }
        return instance;
    }

    public void a(String uri, ImageView view) {
        a(uri, view, null, null);
    }

    public void a(String uri, ImageView view, c_2 options) {
        a(uri, view, options, null);
    }

    public void a(String uri, ImageView view, a_2 listener) {
        a(uri, view, null, listener);
    }

    /** Loads synchronously: started, then complete or failed, before returning. */
    public void a(String uri, ImageView view, c_2 options, a_2 listener) {
        if (listener != null) {
            listener.a(uri, view);
        }
        if (uri == null || uri.isEmpty()) {
            show(view, options == null ? 0 : options.emptyRes);
            if (listener != null) {
                listener.a(uri, view, new b_2(new IllegalArgumentException("Empty image URI")));
            }
            return;
        }
        show(view, options == null ? 0 : options.loadingRes);
        Bitmap bitmap;
        try {
            byte[] bytes = load(uri);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                throw new IOException("Cannot decode image: " + uri);
            }
        } catch (Exception e) {
            show(view, options == null ? 0 : options.failRes);
            if (listener != null) {
                listener.a(uri, view, new b_2(e));
            }
            return;
        }
        view.setImageBitmap(bitmap);
        if (listener != null) {
            listener.a(uri, view, bitmap);
        }
    }

    private static void show(ImageView view, int res) {
        if (res != 0) {
            view.setImageResource(res);
        } else {
            view.setImageDrawable(null);
        }
    }

    private byte[] load(String uri) throws IOException, InterruptedException {
        String lower = uri.toLowerCase();
        if (lower.startsWith("file:")) {
            // "file:///" + "/abs/path" gives "file:////abs/path": keep a single leading slash.
            String path = uri.substring(5).replaceFirst("^/+", "/");
            return Files.readAllBytes(Paths.get(path));
        }
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) {
            throw new IOException("Unsupported image URI: " + uri);
        }
        HttpRequest request = HttpRequest.newBuilder(URI.create(c.e.b.h.route(uri)))
                .timeout(Duration.ofSeconds(30)).GET().build();
        HttpResponse<byte[]> response = c.e.b.h.client().send(request, HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() / 100 != 2) {
            throw new IOException("HTTP " + response.statusCode() + " for " + uri);
        }
        return response.body();
    }
}
