// Stand-in for the Facebook SDK's error (code name com.facebook.j).
package com.facebook;

public class j extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public j(String message) {
        super(message);
    }
}
