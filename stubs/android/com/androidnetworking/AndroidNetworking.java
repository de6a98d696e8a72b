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

    public static void initialize(Context context) {
        client = new OkHttpClient();
    }

    public static OkHttpClient client() {
        return client;
    }

    public static ANRequest.Builder post(String url) {
        return new ANRequest.Builder(url, "POST");
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, "GET");
    }
}
