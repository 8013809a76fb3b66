/*
 * Stand-in for Play services' Api token (the Drive sign-in client is not served here): it names
 * an API that a client is built for.
 */
package com.google.android.gms.common.api;

public final class Api {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
