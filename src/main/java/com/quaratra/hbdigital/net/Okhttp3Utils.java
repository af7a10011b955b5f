package com.quaratra.hbdigital.net;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One OkHttpClient for the whole app. Both calls are asynchronous and call back on OkHttp's own
 * thread, so callers hand results to a Handler.
 */
public class Okhttp3Utils {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static volatile Okhttp3Utils instance;
    private final OkHttpClient client;

    private Okhttp3Utils() {
        client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static Okhttp3Utils getInstance() {
        if (instance == null) {
            synchronized (Okhttp3Utils.class) {
                if (instance == null) {
                    instance = new Okhttp3Utils();
                }
            }
        }
        return instance;
    }

    /**
     * POST with a JSON body (Content-Type application/json).
     */
    public void doPostJson(String url, String json, final MyNetCall myNetCall) {
        RequestBody body = RequestBody.create(json, JSON);
        enqueue(new Request.Builder().url(url).post(body).build(), myNetCall);
    }

    /**
     * POST with an empty form body; any parameters travel in the URL's query string.
     */
    public void postDataAsynToNet(String url, final MyNetCall myNetCall) {
        RequestBody body = new FormBody.Builder().build();
        enqueue(new Request.Builder().url(url).post(body).build(), myNetCall);
    }

    private void enqueue(Request request, final MyNetCall myNetCall) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                myNetCall.failed(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callee reads the body inside success(); the response is closed afterwards.
                try (Response r = response) {
                    myNetCall.success(call, r);
                }
            }
        });
    }

    /**
     * Result callback; both methods run on OkHttp's thread.
     */
    public interface MyNetCall {
        void success(Call call, Response response) throws IOException;

        void failed(Call call, IOException e);
    }
}
