/*
 * Checks under Robolectric that the launch intent for package com.qd.smreaderlt resolves to
 * ShuCheng. It then checks that building that activity sets the static ShuCheng.instance to it,
 * leaves it running, and leaves ApplicationInit.baseUrl set.
 */
package com.qd.smreader.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.content.pm.PackageManager;


import com.qd.smreader.ApplicationInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShuChengTest {

    @Test
    public void launcherIntentStartsShuCheng() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // If the manifest lists no launcher activity for this package, launch is null and the next
        // line fails with a NullPointerException rather than an assertion message.
        Intent launch = pm.getLaunchIntentForPackage("com.qd.smreaderlt");
        assertEquals(ShuCheng.class.getName(), launch.getComponent().getClassName());
        ActivityController<ShuCheng> controller = Robolectric.buildActivity(ShuCheng.class, launch).setup();
        assertSame(controller.get(), ShuCheng.instance);
        assertFalse(controller.get().isFinishing());
        assertNotNull(ApplicationInit.baseUrl);
    }
}
