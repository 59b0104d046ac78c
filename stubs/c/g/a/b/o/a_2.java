// Stand-in for the image loader's loading listener (code name c.g.a.b.o.a_2).
package c.g.a.b.o;

import android.graphics.Bitmap;
import android.view.View;

import c.g.a.b.j.b_2;

public interface a_2 {
    /** Loading started. */
    void a(String uri, View view);

    /** Loading cancelled. */
    void b(String uri, View view);

    /** Loading failed. */
    void a(String uri, View view, b_2 failReason);

    /** Loading complete. */
    void a(String uri, View view, Bitmap bitmap);
}
