/*
 * Stand-in for the Fast Android Networking library (not served): a request that got no reply.
 */
package com.androidnetworking.error;

import okhttp3.Response;

public class ANError extends Exception {

    public ANError(Throwable cause) {
        super(cause);
    }

    /** The failed requests here never got a reply, so there is no response. */
    public Response getResponse() {
        return null;
    }
}
