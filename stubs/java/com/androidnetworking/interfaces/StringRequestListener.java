// Replacement for Fast Android Networking 1.0.2 (not served here): requests go to OkHttp on a background pool, results come back on the main thread.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
