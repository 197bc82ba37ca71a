package com.elvedor.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.util.PayConfigReader;
import com.qd.smreaderlt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.PayServer;

/** The pay SDK's start, login, registration, passwords and settings, against PayServer. */
@RunWith(RobolectricTestRunner.class)
public class PaySdkTest {

    PayServer server;

    @Before
    public void startServer() throws Exception {
        server = new PayServer(0);
        PayConst.URL_SERVER = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, at most about 10 s. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    @Test
    public void entryFetchesConfigThenShowsLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent loading = shadowOf(main).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        LoadingActivity load = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        waitFor(() -> shadowOf(load).peekNextStartedActivity() != null);
        assertEquals(Pay91LoginActivity.class.getName(),
                shadowOf(load).getNextStartedActivity().getComponent().getClassName());
        assertEquals(48, PayConfigReader.getInstance().getPayConfigs().LocalKey.length());
        assertEquals("Network error, try again later", load.getString(R.id.sortbyaddshelftime_tv));
    }
}
