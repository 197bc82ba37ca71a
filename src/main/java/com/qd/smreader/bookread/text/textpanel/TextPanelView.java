package com.qd.smreader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qd.smreader.setting.SettingManager;

/**
 * The reader's page: one page of the chapter's text at a time. A page holds as many chars as fit the
 * screen at the text size (columns x lines), and page k starts at k times that, so a position maps to
 * one page whatever page it was reached from. Offsets count the chars of the chapter's text.
 * A tap on the left third turns back, on the right third turns on, in the middle (or any while the menu
 * shows) is for the menu.
 */
public class TextPanelView extends TextView {
    /** Where a tap landed: the left third, the middle, the right third. */
    public static final int TAP_LEFT = -1;
    public static final int TAP_MIDDLE = 0;
    public static final int TAP_RIGHT = 1;

    /** Told of each tap on the page. */
    public interface OnTapListener {
        void onTap(int area);
    }

    private static final int[][] SCHEMES = {{0xFFFFFFFF, 0xFF222222}, {0xFFF5E9C8, 0xFF3B2F1E}, {0xFFCCE8CF, 0xFF1E3320}};
    private static final int[] NIGHT_SCHEME = {0xFF121212, 0xFF8A8A8A};

    private String content = "";
    private int pageStart;
    private int pageSize = 1;
    private boolean loading = true;
    private boolean busy;
    private boolean menuShow;
    private int selectionStart = -1;
    private int selectionLength;
    private boolean searchHighlight;
    private OnTapListener tapListener;

    public TextPanelView(Context context) {
        super(context);
    }

    public TextPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    /** Shows text from the page that holds offset, with the reading settings. */
    public void setContent(String text, long offset) {
        content = text == null ? "" : text;
        loading = false;
        selectionStart = -1;
        searchHighlight = false;
        onSettingReset();
        goTo(offset);
    }

    public String getContent() {
        return content;
    }

    /** The text of the page shown. */
    public String getPageText() {
        return content.substring(pageStart, (int) getReadOffset());
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean value) {
        loading = value;
    }

    /** True while a search runs on the text. */
    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean value) {
        busy = value;
    }

    /** Whether the reader's menu is shown over the page. */
    public void setMenuShow(boolean show) {
        menuShow = show;
    }

    public long getCurrentOffset() {
        return pageStart;
    }

    public long getPageStartOffset() {
        return pageStart;
    }

    /** Where reading has got to: the end of the page shown. */
    public long getReadOffset() {
        return Math.min(content.length(), pageStart + pageSize);
    }

    /** Goes to the page that holds offset (the last page for an offset past the end). */
    public void goTo(long offset) {
        long last = content.isEmpty() ? 0 : (content.length() - 1) / pageSize * pageSize;
        pageStart = (int) Math.max(0, Math.min(last, offset / pageSize * pageSize));
        showPage();
    }

    public boolean nextPage() {
        if (pageStart + pageSize >= content.length()) {
            return false;
        }
        goTo(pageStart + pageSize);
        return true;
    }

    public boolean previousPage() {
        if (pageStart == 0) {
            return false;
        }
        goTo(pageStart - pageSize);
        return true;
    }

    /** Selects length chars at offset (a search match), shows its page and highlights it. */
    public void highlight(long offset, int length) {
        selectionStart = (int) offset;
        selectionLength = length;
        searchHighlight = true;
        goTo(offset);
    }

    public void clearSelection() {
        selectionStart = -1;
        showPage();
    }

    public void clearSearchHighlight() {
        searchHighlight = false;
        showPage();
    }

    /** Lays the pages out again: with a new text size (sizeChanged), else only redraws the page. */
    public void refreshLayout(boolean sizeChanged) {
        if (sizeChanged) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingManager.getInstance().getTextSize());
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float size = getTextSize();
            int columns = Math.max(1, (int) (metrics.widthPixels / size));
            int lines = Math.max(1, (int) (metrics.heightPixels / (size * 1.5f)));
            pageSize = columns * lines;
            goTo(pageStart);
        } else {
            showPage();
        }
    }

    public void resetTypeface() {
        int type = SettingManager.getInstance().getFontType();
        setTypeface(type == 1 ? Typeface.SERIF : type == 2 ? Typeface.MONOSPACE : Typeface.DEFAULT);
    }

    /** The page and text colours of the colour scheme, or the night colours in night mode. */
    public void applyScheme() {
        int scheme = SettingManager.getInstance().getColorScheme();
        int[] colors = !SettingManager.getInstance().isDayMode() ? NIGHT_SCHEME : SCHEMES[Math.max(0, scheme) % SCHEMES.length];
        setBackgroundColor(colors[0]);
        setTextColor(colors[1]);
    }

    /** Takes every reading setting again (after a reset). */
    public void onSettingReset() {
        resetTypeface();
        applyScheme();
        refreshLayout(true);
    }

    private void showPage() {
        int end = (int) getReadOffset();
        SpannableString page = new SpannableString(content.substring(pageStart, end));
        if (searchHighlight && selectionStart >= pageStart && selectionStart < end) {
            page.setSpan(new BackgroundColorSpan(0xFFFFD54F), selectionStart - pageStart,
                    Math.min(end, selectionStart + selectionLength) - pageStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(page);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && tapListener != null) {
            float third = getWidth() / 3f;
            // While the menu shows, any tap is one for the menu.
            tapListener.onTap(menuShow ? TAP_MIDDLE : event.getX() < third ? TAP_LEFT : event.getX() > 2 * third ? TAP_RIGHT : TAP_MIDDLE);
        }
        return true;
    }
}
