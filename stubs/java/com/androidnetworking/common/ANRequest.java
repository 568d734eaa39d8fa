// Replacement for Fast Android Networking 1.0.2 (not served here): requests go to OkHttp on a background pool, results come back on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseAndJSONObjectRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseAndStringRequestListener;
import com.androidnetworking.interfaces.OkHttpResponseListener;
import com.androidnetworking.interfaces.StringRequestListener;
import com.androidnetworking.internal.ANRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest<T extends ANRequest> {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String url;
    private final Map<String, String> headers;
    private final Map<String, String> bodyParameters; // null for a GET
    private ResponseType responseType;
    private Object listener;

    public ANRequest(GetRequestBuilder builder) {
        url = builder.url;
        headers = builder.headers;
        bodyParameters = null;
    }

    public ANRequest(PostRequestBuilder builder) {
        url = builder.url;
        headers = builder.headers;
        bodyParameters = builder.bodyParameters;
    }

    public void getAsString(StringRequestListener listener) {
        submit(ResponseType.STRING, listener);
    }

    public void getAsOkHttpResponse(OkHttpResponseListener listener) {
        submit(ResponseType.OK_HTTP_RESPONSE, listener);
    }

    public void getAsOkHttpResponseAndString(OkHttpResponseAndStringRequestListener listener) {
        submit(ResponseType.STRING, listener);
    }

    public void getAsOkHttpResponseAndJSONObject(OkHttpResponseAndJSONObjectRequestListener listener) {
        submit(ResponseType.JSON_OBJECT, listener);
    }

    private void submit(ResponseType type, Object listener) {
        this.responseType = type;
        this.listener = listener;
        ANRequestQueue.getInstance().addRequest(this);
    }

    /** Stand-in only, called by ANRequestQueue: runs the request (on a pool thread); the result goes to the listener on the main thread. */
    public void execute(OkHttpClient client) {
        Request.Builder rb = new Request.Builder().url(url);
        for (Map.Entry<String, String> h : headers.entrySet()) rb.addHeader(h.getKey(), h.getValue());
        if (bodyParameters != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : bodyParameters.entrySet()) form.add(p.getKey(), p.getValue());
            rb.post(form.build());
        }
        Response response;
        try {
            response = client.newCall(rb.build()).execute();
        } catch (IOException | RuntimeException e) {
            deliverError(new ANError(0, null, "connectionError", e));
            return;
        }
        if (responseType == ResponseType.OK_HTTP_RESPONSE) {
            MAIN.post(() -> ((OkHttpResponseListener) listener).onResponse(response));
            return;
        }
        String body;
        try {
            body = response.body() == null ? "" : response.body().string();
        } catch (IOException e) {
            deliverError(new ANError(0, null, "connectionError", e));
            return;
        }
        if (response.code() >= 400) {
            deliverError(new ANError(response.code(), body, "responseFromServerError", null));
            return;
        }
        if (responseType == ResponseType.STRING) {
            MAIN.post(() -> {
                if (listener instanceof StringRequestListener) ((StringRequestListener) listener).onResponse(body);
                else ((OkHttpResponseAndStringRequestListener) listener).onResponse(response, body);
            });
            return;
        }
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            deliverError(new ANError(response.code(), body, "parseError", e));
            return;
        }
        MAIN.post(() -> ((OkHttpResponseAndJSONObjectRequestListener) listener).onResponse(response, json));
    }

    private void deliverError(final ANError error) {
        MAIN.post(() -> {
            if (listener instanceof StringRequestListener) ((StringRequestListener) listener).onError(error);
            else if (listener instanceof OkHttpResponseListener) ((OkHttpResponseListener) listener).onError(error);
            else if (listener instanceof OkHttpResponseAndStringRequestListener) ((OkHttpResponseAndStringRequestListener) listener).onError(error);
            else ((OkHttpResponseAndJSONObjectRequestListener) listener).onError(error);
        });
    }

    public static class GetRequestBuilder<T extends GetRequestBuilder> {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();

        public GetRequestBuilder(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        public T addHeaders(String key, String value) {
            headers.put(key, value);
            return (T) this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }

    public static class PostRequestBuilder<T extends PostRequestBuilder> {
        private final String url;
        private final Map<String, String> headers = new LinkedHashMap<>();
        private final Map<String, String> bodyParameters = new HashMap<>();

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        @SuppressWarnings("unchecked")
        public T addHeaders(String key, String value) {
            headers.put(key, value);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addBodyParameter(Map<String, String> bodyParameterMap) {
            if (bodyParameterMap != null) bodyParameters.putAll(bodyParameterMap);
            return (T) this;
        }

        public ANRequest build() {
            return new ANRequest(this);
        }
    }
}
