// Stand-in for the Facebook SDK's callback manager (code name com.facebook.e_2).
package com.facebook;

import android.content.Intent;

public class e_2 {
    private e_2() {
    }

    /** Nothing is delivered through activity results here: login answers at once. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public static class a_2 {
        public static e_2 a() {
            return new e_2();
        }
    }
}
