// Stand-in for the HTTP request library's multipart request (code name c.e.b.s.h).
package c.e.b.s;

public interface h extends f {
}
