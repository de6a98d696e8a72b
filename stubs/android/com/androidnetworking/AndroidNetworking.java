/*
 * Stand-in for the Fast Android Networking library (com.androidnetworking), which no registry
 * here serves: only the members that the app calls. The HTTP work is handed to OkHttp.
 */
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    static OkHttpClient client = new OkHttpClient();
    static Context app;

    public static void initialize(Context context) {
        app = context.getApplicationContext();
        client = new OkHttpClient();
    }

    public static OkHttpClient client() {
        return client;
    }

    /** The application last initialized with: replies to requests made under an earlier one are dropped. */
    public static Context app() {
        return app;
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, "POST");
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, "GET");
    }
}
