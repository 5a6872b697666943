/*
 * Stand-in for the Fast Android Networking library (not served by the registry): only the members
 * this app calls. Requests are posted for real through OkHttp; see ANRequest.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
