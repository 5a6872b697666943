/*
 * Stand-in for the Fast Android Networking library (not served): a form POST sent with OkHttp.
 * The reply body is read on OkHttp's thread, and the listener is called on the main thread with a
 * response whose body is already in memory.
 */
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final Request request;

    private ANRequest(PostRequestBuilder builder) {
        request = new Request.Builder().url(builder.url).post(builder.form.build()).build();
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final Response read;
                try (ResponseBody body = response.body()) {
                    read = response.newBuilder().body(ResponseBody.create(body.bytes(), body.contentType())).build();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(read);
                    }
                });
            }
        });
    }

    public static class PostRequestBuilder {
        private final String url;
        private final FormBody.Builder form = new FormBody.Builder();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        /** A null value is left out of the form. */
        public PostRequestBuilder addBodyParameter(String key, String value) {
            if (value != null) form.add(key, value);
            return this;
        }

        /**
         * The priority is ignored here; the library uses it to order its queued requests.
         */
        public PostRequestBuilder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
