// Stand-in for the HTTP request library's header/body builder (code name c.e.b.s.r).
package c.e.b.s;

import com.google.gson.JsonObject;

public interface r {
    r b(String header, String value);

    f a(JsonObject body);
}
