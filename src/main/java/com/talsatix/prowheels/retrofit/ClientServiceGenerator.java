package com.talsatix.prowheels.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.talsatix.prowheels.AppController;
import com.talsatix.prowheels.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/*
 * Builds the Retrofit client for APIMethod. The server's address is the base_url string.
 */
public class ClientServiceGenerator {

    private static Retrofit retrofit;

    public static synchronized Retrofit getUrlClient() {
        if (retrofit == null) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppController.getInstance().getString(R.string.base_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, where they touch the views.
                    .callbackExecutor(mainHandler::post)
                    .build();
        }
        return retrofit;
    }
}
