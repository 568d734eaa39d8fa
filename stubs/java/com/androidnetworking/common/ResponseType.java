// Replacement for Fast Android Networking 1.0.2 (not served here): requests go to OkHttp on a background pool, results come back on the main thread.
package com.androidnetworking.common;

public enum ResponseType {
    STRING, JSON_OBJECT, OK_HTTP_RESPONSE
}
