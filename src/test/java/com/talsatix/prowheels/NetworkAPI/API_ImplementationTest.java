package com.talsatix.prowheels.NetworkAPI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.talsatix.prowheels.AppDriver;
import com.talsatix.prowheels.R;
import com.talsatix.prowheels.retrofit.ClientServiceGenerator;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** Job 15: API_Implementation.getCarListAPI(activity). */
public class API_ImplementationTest extends AppDriver {

    @Test
    public void carListLoadsWithoutAMessage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        API_Implementation.getCarListAPI(activity);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil("the answer", () -> !progress.isShowing());
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void networkFailureShowsNetworkIssue() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Field retrofit = ClientServiceGenerator.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        Handler main = new Handler(Looper.getMainLooper());
        retrofit.set(null, new Retrofit.Builder().baseUrl("http://127.0.0.1:" + closedPort + "/")
                .addConverterFactory(GsonConverterFactory.create()).callbackExecutor(main::post).build());
        try {
            API_Implementation.getCarListAPI(Robolectric.buildActivity(Activity.class).setup().get());
            assertEquals(context().getString(R.string.NETWORK_ISSUE), awaitMessage());
        } finally {
            retrofit.set(null, null);
        }
    }
}
