// Stand-in for the HTTP request library's ready-to-run request (code name c.e.b.s.f).
package c.e.b.s;

import c.e.b.p;
import com.google.gson.JsonObject;

public interface f {
    /** asJsonObject() / withResponse(): both hand back the same request. */
    f a();

    /** Runs the request synchronously and calls the callback before returning. */
    void b(c.e.a.c0.f<p<JsonObject>> callback);
}
