// Stand-in for Play services' GoogleSignIn: remembers the signed-in account in memory for the process.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import com.google.android.gms.common.api.Scope;

public final class GoogleSignIn {
    /** Extra of a sign-in result Intent holding the account name to sign in. */
    public static final String EXTRA_ACCOUNT_NAME = "accountName";

    static GoogleSignInAccount current;

    public static GoogleSignInAccount getLastSignedInAccount(Context c) { return current; }

    public static GoogleSignInClient getClient(Context c, GoogleSignInOptions options) { return new GoogleSignInClient(); }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        // Scopes ignored here; Play services checks them.
        return account != null && account == current;
    }
}
