// Stand-in for the HTTP request library's multipart builder (code name c.e.b.s.q).
package c.e.b.s;

import java.io.File;

public interface q {
    h a(String name, String contentType, File file);
}
