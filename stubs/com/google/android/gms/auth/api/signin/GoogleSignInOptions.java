// Stand-in for Play services' GoogleSignInOptions: the scopes a sign-in asks for.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN =
            new GoogleSignInOptions(new Scope("https://www.googleapis.com/auth/games_lite"));

    private final Scope[] scopes;

    GoogleSignInOptions(Scope... scopes) { this.scopes = scopes; }

    public Scope[] getScopeArray() { return scopes.clone(); }

    public static final class Builder {
        private final Scope[] scopes;

        public Builder(GoogleSignInOptions o) { scopes = o.scopes; }

        public GoogleSignInOptions build() { return new GoogleSignInOptions(scopes.clone()); }
    }
}
