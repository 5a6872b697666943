/*
 * Stand-in for Google sign-in (a service, not served). The signed-in account is kept in the app's
 * own preferences file "standin_signin", so it lasts until signOut or revokeAccess.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class GoogleSignIn {

    /** The application that asked for the sign-in screen last; the result signs it in. */
    static Context pending;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(prefs.getString("name", ""), prefs.getString("email", ""), id);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity.getApplicationContext());
    }

    static void store(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (account == null) {
            editor.clear();
        } else {
            editor.putString("name", account.getDisplayName()).putString("email", account.getEmail()).putString("id", account.getId());
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("standin_signin", Context.MODE_PRIVATE);
    }
}
