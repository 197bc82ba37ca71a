package com.qd.smreader.setting.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.qd.smreader.bookread.text.textpanel.SettingChange;
import com.qd.smreader.bookread.text.textpanel.TextPanelCallback;
import com.qd.smreader.setting.SettingManager;
import com.qd.smreaderlt.R;

import java.util.Locale;

/**
 * The reading settings: text size, typeface, colour scheme, a jump to a percent of the book, and a
 * reset. SettingManager keeps each setting; the callback applies it to the text.
 */
public class ReadSettingDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private static final int MIN_SIZE = 12;
    private static final int MAX_SIZE = 32;

    private final TextPanelCallback callback;
    private final SeekBar progressBar;
    private final TextView progressText;

    public ReadSettingDialog(Activity activity, TextPanelCallback callback) {
        super(activity);
        this.callback = callback;
        setContentView(R.layout.dialog_read_setting);
        // The app's theme gives a dialog a narrow window; the settings take the screen's width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setTitle(R.string.read_setting_title);
        findViewById(R.id.setting_size_down).setOnClickListener(this);
        findViewById(R.id.setting_size_up).setOnClickListener(this);
        findViewById(R.id.setting_font).setOnClickListener(this);
        findViewById(R.id.setting_scheme).setOnClickListener(this);
        findViewById(R.id.setting_reset).setOnClickListener(this);
        progressText = (TextView) findViewById(R.id.setting_progress_text);
        progressBar = (SeekBar) findViewById(R.id.setting_progress);
        progressBar.setOnSeekBarChangeListener(this);
    }

    /** Shows the dialog with the book's progress (a percent with two decimals, the bar in hundredths). */
    @Override
    public void show() {
        float per = callback.getProgress();
        progressBar.setProgress(Math.round(per * 100));
        // The bar's second mark is where the current chapter ends (a 0-1 fraction of the book).
        progressBar.setSecondaryProgress(Math.round(Math.max(0, callback.getCurrentChapterProgress()) * 10000));
        progressText.setText(String.format(Locale.ROOT, "%.2f%%", per));
        super.show();
    }

    @Override
    public void onClick(View view) {
        SettingManager settings = SettingManager.getInstance();
        int id = view.getId();
        if (id == R.id.setting_reset) {
            settings.resetReadSettings();
            callback.onReset();
            return;
        }
        if (id == R.id.setting_size_down || id == R.id.setting_size_up) {
            int size = settings.getTextSize() + (id == R.id.setting_size_up ? 2 : -2);
            settings.setTextSize(Math.max(MIN_SIZE, Math.min(MAX_SIZE, size)));
            callback.onSettingChanged(SettingChange.textSizeChange);
        } else if (id == R.id.setting_font) {
            settings.setFontType((settings.getFontType() + 1) % 3);
            callback.onSettingChanged(SettingChange.fontTypeChange);
        } else if (id == R.id.setting_scheme) {
            settings.setColorScheme((settings.getColorScheme() + 1) % 3);
            callback.onSettingChanged(SettingChange.schemeChange);
        }
        settings.setChanged(true);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressText.setText(String.format(Locale.ROOT, "%.2f%%", progress / 100f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /** Jumps when the user lets go of the bar. */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        callback.onProgressChanged(seekBar.getProgress() / 100f);
    }
}
