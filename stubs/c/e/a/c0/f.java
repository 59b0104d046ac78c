// Stand-in for the async library's completion callback (code name c.e.a.c0.f).
package c.e.a.c0;

public interface f<T> {
    void a(Exception e, T result);
}
