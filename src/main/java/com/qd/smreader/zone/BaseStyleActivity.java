package com.qd.smreader.zone;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.qd.smreader.BaseActivity;
import com.qd.smreader.home.ShuCheng;

/**
 * Base of the store screens: a fling to the right closes the screen unless disabled, skin and theme
 * hooks, and the content handed to the ShuCheng group when hosted there.
 */
public class BaseStyleActivity extends BaseActivity {
    /** Start of the store's page hrefs; the action number follows. */
    protected static String hrefPrefix = "/Service/Api.ashx?act=";

    private boolean flingExitEnabled = true;
    private GestureDetector flingDetector;

    public void disableFlingExit() {
        flingExitEnabled = false;
    }

    public boolean isInShuChengActivityGroup() {
        return getParent() instanceof ShuCheng;
    }

    /** Called on a fling to the right; true closes the screen. */
    public boolean onFlingExitExcute() {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (flingExitEnabled) {
            if (flingDetector == null) {
                flingDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        if (e1 != null && e2.getX() - e1.getX() > 2 * Math.abs(e2.getY() - e1.getY())
                                && velocityX > 1000 && onFlingExitExcute()) {
                            finish();
                            return true;
                        }
                        return false;
                    }
                });
            }
            flingDetector.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The screen's content; the ShuCheng group shows it. */
    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    public void onSkinChanged(boolean themeChanged) {
        notifySkinChanged();
    }

    /** Redraws the screen in the new skin. */
    public void notifySkinChanged() {
        getRootView().invalidate();
    }

    public void onThemeRefresh(boolean changeSkin, boolean changeFont, boolean changeLanguage) {
        if (changeSkin) {
            onSkinChanged(true);
        }
    }
}
