/*
 * Builds Retrofit service proxies for the app's HTTP API. All proxies share one OkHttp client and
 * one pair of RxJava call adapter and Gson converter factories, all created once in the static
 * initializer. Each request passes through HeaderInterceptor, which reads the current UserSession
 * to attach credentials and then adds platform and app version headers before the request goes on.
 */
package com.tornetra.aoying.storewood.api;

import android.text.TextUtils;

import com.tornetra.aoying.storewood.manager.AppManager;
import com.tornetra.aoying.storewood.manager.UserSession;
import com.tornetra.aoying.storewood.util.LogUtils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Api客户端
 */
public class ApiClient {
    private static RxJavaCallAdapterFactory rxAdapterFactory;
    private static GsonConverterFactory gsonConverterFactory;
    private static OkHttpClient httpClient;

    static {
        rxAdapterFactory = RxJavaCallAdapterFactory.create();
        gsonConverterFactory = GsonConverterFactory.create();
        // 20000 ms gives each connection a 20-second connect limit; read and write timeouts keep
        // OkHttp's defaults.
        httpClient = createHttpClient(20000);
    }

    private static OkHttpClient createHttpClient(long connectTimeoutMillis) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(connectTimeoutMillis, TimeUnit.MILLISECONDS);
        builder.addInterceptor(new HeaderInterceptor());
        return builder.build();
    }

    public static <T> T createService(Class<T> service) {
        // The system property "storewood.api.url" points the app at another server, such as a local one.
        return buildService(System.getProperty("storewood.api.url", "http://www.shop.example:8001/"), httpClient, service);
    }

    /**
     * A new Retrofit instance is built on each call, but the client and factories are shared, so
     * every service gets the same timeout and headers.
     */
    private static <T> T buildService(String baseUrl, OkHttpClient httpClient, Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClient)
                .addCallAdapterFactory(rxAdapterFactory)
                .addConverterFactory(gsonConverterFactory)
                .build();
        return retrofit.create(service);
    }

    private static class HeaderInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            // Credentials are sent only while a session is logged in. An empty token, or a user id
            // of zero or less, is skipped on its own, so either header may be missing.
            if (UserSession.isLoggedIn()) {
                String token = UserSession.getToken();
                if (!TextUtils.isEmpty(token)) {
                    builder.addHeader("authorization", token);
                    LogUtils.logDebug("authorization", "token set");
                }

                int uid = UserSession.getUserId();
                if (uid > 0) {
                    builder.addHeader("id", "" + uid);
                    LogUtils.logDebug("id", "uid: " + uid);
                }
            }

            // These two headers are added whether or not a user is logged in.
            builder.addHeader("platform", "android");
            builder.addHeader("version", AppManager.getVersionName());
            return chain.proceed(builder.build());
        }
    }
}
