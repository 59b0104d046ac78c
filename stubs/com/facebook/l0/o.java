// Stand-in for the Facebook SDK's login result (code name com.facebook.l0.o).
package com.facebook.l0;

import com.facebook.a;

public class o {
    private final a token;

    public o(a token) {
        this.token = token;
    }

    public a a() {
        return token;
    }
}
