// Stand-in for the Facebook SDK's HTTP method enum (code name com.facebook.u).
package com.facebook;

public enum u {
    GET
}
