// Stand-in for Play services' GoogleSignInClient: sign-in screen Intent, sign-out and silent sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
    public Intent getSignInIntent() { return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN"); }

    public Task<Void> signOut() {
        GoogleSignIn.current = null;
        return new Task<>(null, null);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount a = GoogleSignIn.current;
        // Plain Exception, unlike Play services' ApiException.
        return new Task<>(a, a == null ? new Exception("4: SIGN_IN_REQUIRED") : null);
    }
}
