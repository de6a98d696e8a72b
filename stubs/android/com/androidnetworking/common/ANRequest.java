/*
 * Stand-in for com.androidnetworking.common.ANRequest (see AndroidNetworking): sends the request
 * on OkHttp's threads and calls the listener on the main thread.
 */
package com.androidnetworking.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private final Request request;

    ANRequest(Request request) {
        this.request = request;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        final Context app = AndroidNetworking.app();
        AndroidNetworking.client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(main, app, listener, null, new ANError(0, null, "connectionError: " + e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                ANError error = null;
                JSONObject json = null;
                if (!response.isSuccessful()) {
                    error = new ANError(response.code(), body, "responseFromServerError");
                } else {
                    try {
                        json = new JSONObject(body);
                    } catch (Exception e) {
                        error = new ANError(response.code(), body, "parseError: " + e);
                    }
                }
                deliver(main, app, listener, json, error);
            }
        });
    }

    private static void deliver(Handler main, final Context app, final JSONObjectRequestListener listener,
                                final JSONObject json, final ANError error) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // A reply reaching a later app (the next test's) is not delivered: that app never asked.
                if (app != AndroidNetworking.app()) {
                    return;
                }
                if (error == null) {
                    listener.onResponse(json);
                } else {
                    listener.onError(error);
                }
            }
        });
    }

    public static class Builder {

        private final String url;
        private final String method;
        private JSONObject body;

        public Builder(String url, String method) {
            this.url = url;
            this.method = method;
        }

        public Builder addJSONObjectBody(JSONObject jsonObject) {
            body = jsonObject;
            return this;
        }

        /**
         * The tag is ignored in this stub; in the library, a tag lets requests be cancelled by it.
         */
        public Builder setTag(Object tag) {
            return this;
        }

        /**
         * Priority is ignored here; the library uses it to order queued requests.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public ANRequest build() {
            RequestBody requestBody = body == null ? null : RequestBody.create(JSON, body.toString());
            if (requestBody == null && method.equals("POST")) {
                requestBody = RequestBody.create(JSON, "{}");
            }
            return new ANRequest(new Request.Builder().url(url).method(method, requestBody).build());
        }
    }
}
