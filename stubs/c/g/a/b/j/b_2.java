// Stand-in for the image loader's fail reason (code name c.g.a.b.j.b_2).
package c.g.a.b.j;

public class b_2 {
    private final Throwable cause;

    public b_2(Throwable cause) {
        this.cause = cause;
    }

    public Throwable a() {
        return cause;
    }
}
