package com.qd.smreader;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowTabActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Host shims (robolectric.properties) that let ShuCheng's LocalActivityManager, and the pay SDK's TabHost,
 * start their child activities under Robolectric as on a device.
 */
public final class HostShadows {
    private HostShadows() {
    }

    /** Robolectric's package manager cannot answer this check of startActivityNow; nothing here is sandboxed. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class SdkSandbox {
        @Implementation
        public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }

    /** Robolectric keeps its own parent; a child started by a LocalActivityManager has the real one. */
    @Implements(Activity.class)
    public static class ChildActivity extends ShadowActivity {
        @RealObject
        private Activity real;

        @Implementation
        @Override
        protected Activity getParent() {
            Activity parent = super.getParent();
            return parent != null ? parent : (Activity) ReflectionHelpers.getField(real, "mParent");
        }
    }

    /** Robolectric's TabHost, TabSpec and TabActivity only record the tabs; these let the platform's own code run. */
    @Implements(TabHost.class)
    public static class Tabs extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class TabSpec {
    }

    /** Extends Robolectric's own so that shadowOf still answers, and calls through its two methods. */
    @Implements(TabActivity.class)
    public static class Tabbed extends ShadowTabActivity {
        @RealObject
        private TabActivity real;

        @Implementation
        @Override
        protected TabHost getTabHost() {
            return reflector(TabbedReflector.class, real).getTabHost();
        }

        @Implementation
        @Override
        protected TabWidget getTabWidget() {
            return reflector(TabbedReflector.class, real).getTabWidget();
        }
    }

    @ForType(TabActivity.class)
    interface TabbedReflector {
        @Direct
        TabHost getTabHost();

        @Direct
        TabWidget getTabWidget();
    }
}
