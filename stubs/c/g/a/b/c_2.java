// Stand-in for the image loader's display options (code name c.g.a.b.c_2).
package c.g.a.b;

public class c_2 {
    final int loadingRes;
    final int emptyRes;
    final int failRes;

    private c_2(b_2 builder) {
        loadingRes = builder.loadingRes;
        emptyRes = builder.emptyRes;
        failRes = builder.failRes;
    }

    public static class b_2 {
        private int loadingRes;
        private int emptyRes;
        private int failRes;

        public b_2 a(int loadingRes) {
            this.loadingRes = loadingRes;
            return this;
        }

        public b_2 b(int emptyRes) {
            this.emptyRes = emptyRes;
            return this;
        }

        public b_2 c(int failRes) {
            this.failRes = failRes;
            return this;
        }

        /** Accepted for the caller's sake: this stand-in keeps no memory cache. */
        public b_2 a(boolean cacheInMemory) {
            return this;
        }

        /** Accepted for the caller's sake: this stand-in keeps no disk cache. */
        public b_2 b(boolean cacheOnDisk) {
            return this;
        }

        public c_2 a() {
            return new c_2(this);
        }
    }
}
