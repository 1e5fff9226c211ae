// Stand-in for Play services' GoogleSignInAccount: an account known by its name.
package com.google.android.gms.auth.api.signin;

public final class GoogleSignInAccount {
    private final String name;

    GoogleSignInAccount(String name) { this.name = name; }

    public String getId() { return name; }
}
