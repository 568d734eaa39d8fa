// Replacement for Fast Android Networking 1.0.2 (not served here): requests go to OkHttp on a background pool, results come back on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

import okhttp3.Response;

public interface OkHttpResponseListener {
    void onResponse(Response response);

    void onError(ANError anError);
}
