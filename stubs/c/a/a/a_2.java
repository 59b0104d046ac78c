// Stand-in for the blur helper library (code name c.a.a.a_2).
package c.a.a;

import android.graphics.Bitmap;

public class a_2 {
    /** Returns a box-blurred ARGB_8888 copy of the source, or null for a null source. */
    public static Bitmap a(Bitmap source, int radius) {
        if (source == null) {
            return null;
        }
        Bitmap copy = source.copy(Bitmap.Config.ARGB_8888, true);
        if (copy == null || radius < 1) {
            return copy;
        }
        int w = copy.getWidth();
        int h = copy.getHeight();
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        copy.getPixels(pixels, 0, w, 0, 0, w, h);
        pass(pixels, temp, h, w, w, 1, radius);
        pass(temp, pixels, w, h, 1, w, radius);
        copy.setPixels(pixels, 0, w, 0, 0, w, h);
        return copy;
    }

    /** Averages each of `lines` lines of `length` pixels over a window of 2*radius+1 clipped at the ends. */
    private static void pass(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int[] sum = new int[4];
            int lo = 0;
            int hi = -1;
            for (int i = 0; i < length; i++) {
                while (hi < Math.min(length - 1, i + radius)) {
                    hi++;
                    add(sum, in[base + hi * step], 1);
                }
                while (lo < i - radius) {
                    add(sum, in[base + lo * step], -1);
                    lo++;
                }
                int n = hi - lo + 1;
                out[base + i * step] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
            }
        }
    }

    private static void add(int[] sum, int color, int sign) {
        sum[0] += sign * (color >>> 24);
        sum[1] += sign * (color >> 16 & 0xff);
        sum[2] += sign * (color >> 8 & 0xff);
        sum[3] += sign * (color & 0xff);
    }
}
