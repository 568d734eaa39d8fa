// Replacement for Fast Android Networking 1.0.2 (not served here): requests go to OkHttp on a background pool, results come back on the main thread.
package com.androidnetworking.internal;

import com.androidnetworking.common.ANRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class ANRequestQueue {
    private static ANRequestQueue instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private final ExecutorService executor = Executors.newFixedThreadPool(
            Runtime.getRuntime().availableProcessors() * 2 + 1, r -> {
                Thread t = new Thread(r, "ANRequestQueue");
                t.setDaemon(true);
                return t;
            });

    private ANRequestQueue() {
    }

    public static synchronized void initialize() {
        if (instance == null) instance = new ANRequestQueue();
    }

    public static synchronized ANRequestQueue getInstance() {
        initialize();
        return instance;
    }

    public void addRequest(final ANRequest request) {
        executor.execute(() -> request.execute(client));
    }
}
