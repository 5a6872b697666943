/* Stand-in for the Facebook SDK (a sign-in service, not served): only the type is named here. */
package com.facebook;

public interface CallbackManager {
}
