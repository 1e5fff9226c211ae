// Stand-in for Play services' Scope: a named OAuth permission asked for at sign-in.
package com.google.android.gms.common.api;

public final class Scope {
    private final String uri;

    public Scope(String uri) { this.uri = uri; }
}
