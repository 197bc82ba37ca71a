/*
 * Disables a button for 60 seconds while showing the remaining seconds after its label, then
 * restores the label and enables the button; init must be called before start.
 */
package com.elvedor.android.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/** Counts down 60 seconds on a button before it may be pressed again. */
public class CountDownButton {

    private Button mButton;
    private CharSequence mText;

    public void init(Context context, Button button) {
        mButton = button;
        // The label is saved once so that each tick rebuilds the text from it, e.g. "Get code
        // (42)", instead of piling counts onto the text.
        mText = button.getText();
    }

    public void start() {
        mButton.setEnabled(false);
        new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mButton.setText(mText + " (" + millisUntilFinished / 1000 + ")");
            }

            @Override
            public void onFinish() {
                mButton.setText(mText);
                mButton.setEnabled(true);
            }
        }.start();
    }
}
