// Replacement for Fast Android Networking 1.0.2 (not served here): requests go to OkHttp on a background pool, results come back on the main thread.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.internal.ANRequestQueue;

public class AndroidNetworking {
    private AndroidNetworking() {
    }

    /**
     * The context is ignored here, unlike the library, which uses it to set up its HTTP client.
     */
    public static void initialize(Context context) {
        ANRequestQueue.initialize();
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
