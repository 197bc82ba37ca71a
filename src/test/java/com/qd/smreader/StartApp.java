/*
 * Runs one activity of the app the way a device would and reports what it shows. Two static
 * endpoints are pointed at local stub servers before the activity is built, so that any requests
 * made during its setup already reach them. After the activity is set up, the main looper is idled
 * for a fixed time. The decor view is then walked twice: once to print its visible texts, and once
 * to draw it into a bitmap saved as a PNG.
 */
package com.qd.smreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.StoreServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: starts the launcher (or the activity named by -Dapp.activity) under Robolectric,
 * prints the texts on its screen and writes target/screen.png. Run only by name (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StoreServer store = new StoreServer(0);
        store.setChatServer(new stubs.ChatServer(0));
        ApplicationInit.baseUrl = store.baseUrl();
        // With no -Dapp.activity given, the store's home screen is started.
        String name = System.getProperty("app.activity", "com.qd.smreader.home.ShuCheng");
        com.elvedor.android.protocol.base.PayConst.URL_SERVER = new stubs.PayServer(0).url();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), name);
        // The cast is not checked at run time. A class name that is not an Activity therefore
        // fails only when buildActivity is called.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // decor view exists and has been laid out before it is printed.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // This is a fixed wait with no condition: 50 rounds of idling plus 20 ms sleeps, about one
        // second. It lets background work post its results to the main looper, and it never fails,
        // unlike Screens.waitFor.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen of " + name + ":");
        printTexts(root);
        // Math.max keeps each side at least 1 pixel, because createBitmap rejects a zero size. A
        // decor view that was never laid out gives a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream constructor throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /**
     * Prints texts depth first, in layout order. An INVISIBLE or GONE view drops its whole
     * subtree, and empty texts are skipped.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
