// Stand-in for the HTTP request library's full request builder (code name c.e.b.s.d_2).
package c.e.b.s;

public interface d_2 extends r, q, f, h {
    @Override
    d_2 b(String header, String value);

    /** Adds a URL-encoded query parameter. */
    d_2 a(String name, String value);
}
