/* Stand-in for Google sign-in (a service, not served): a signed-in account. */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String displayName;
    private final String email;
    private final String id;

    GoogleSignInAccount(String displayName, String email, String id) {
        this.displayName = displayName;
        this.email = email;
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Always set here; real ones need requestEmail first.
     */
    public String getEmail() {
        return email;
    }

    public String getId() {
        return id;
    }
}
