// Stand-in for Play services' GoogleSignInApi: reads a sign-in screen's result Intent; a name in
// GoogleSignIn.EXTRA_ACCOUNT_NAME signs that account in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(GoogleSignIn.EXTRA_ACCOUNT_NAME);
        if (name == null || name.isEmpty()) return new GoogleSignInResult(null, new Status(null));
        GoogleSignIn.current = new GoogleSignInAccount(name);
        return new GoogleSignInResult(GoogleSignIn.current, new Status("Success"));
    }
}
