/*
 * Stand-in for Google sign-in (a service, not served). A result intent signs in the one local
 * account: its name, email and id come from the system properties signin.name, signin.email and
 * signin.id (defaults Player, player@localhost, 1). No result intent (the screen was left)
 * fails.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || GoogleSignIn.pending == null) {
            return new GoogleSignInResult(null, new Status("Sign-in cancelled"));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(
                System.getProperty("signin.name", "Player"),
                System.getProperty("signin.email", "player@localhost"),
                System.getProperty("signin.id", "1"));
        GoogleSignIn.store(GoogleSignIn.pending, account);
        GoogleSignIn.pending = null;
        return new GoogleSignInResult(account, new Status(null));
    }
}
