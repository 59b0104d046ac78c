// Stand-in for the HTTP request library's URL loader (code name c.e.b.s.o).
package c.e.b.s;

public interface o<T> {
    T a(String url);

    T c(String method, String url);
}
