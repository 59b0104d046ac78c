// Stand-in for the Facebook SDK's result callback (code name com.facebook.h).
package com.facebook;

public interface h<T> {
    void a(T result);

    void onCancel();

    void a(j error);
}
