package com.allenia.lync.BusinessLayer.Services;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance that the screens create ApiService from.
 */
public class ApiClient {
    /** System property naming the API's base URL; it defaults to this machine. */
    public static final String BASE_URL_PROPERTY = "lync.api.url";

    private static Retrofit retrofit;

    /**
     * Built once, on the first call, so later changes to the base URL property have no effect.
     * This is not synchronized: two threads making the first call could each build one.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, "http://127.0.0.1:8080/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks touch views, so they come on the main thread.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
