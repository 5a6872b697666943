/* Stand-in for Google Play services (a service, not served): a sign-in scope, kept as its name. */
package com.google.android.gms.common.api;

public class Scope {

    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return uri;
    }
}
