package com.qd.smreader.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.TextView;

import com.qd.smreader.setting.SettingManager;

import java.util.ArrayList;

/**
 * The reader's page: one page of the chapter's text at a time. The text is laid out in lines of the
 * view's width; a page ends at the last line that fits the view's height and the next page starts
 * there, so a position maps to one page whatever page it was reached from. Offsets count the chars of
 * the chapter's text.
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
    /** The offset where each page starts. */
    private final ArrayList<Integer> pageStarts = new ArrayList<Integer>();
    private int pageStart;
    private int pageEnd;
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
        return pageEnd;
    }

    /** Goes to the page that holds offset (the last page for an offset past the end). */
    public void goTo(long offset) {
        // Until the view has its size there are no lines: the page starts at offset, which the layout then keeps.
        pageStart = getWidth() == 0 ? (int) Math.min(offset, content.length()) : 0;
        pageEnd = content.length();
        for (int start : pageStarts) {
            if (start > offset) {
                pageEnd = start;
                break;
            }
            pageStart = start;
        }
        showPage();
    }

    public boolean nextPage() {
        if (pageEnd >= content.length()) {
            return false;
        }
        goTo(pageEnd);
        return true;
    }

    public boolean previousPage() {
        if (pageStart == 0) {
            return false;
        }
        goTo(pageStart - 1);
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

    /**
     * Lays the pages out again: with a new text size or typeface (sizeChanged), else only redraws the page.
     * The lines are broken as the view breaks a page's text (simple breaks, no font padding: text_viewer.xml).
     */
    public void refreshLayout(boolean sizeChanged) {
        if (sizeChanged) {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, SettingManager.getInstance().getTextSize());
            pageStarts.clear();
            int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
            int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
            if (width > 0 && height > 0) {
                StaticLayout lines = StaticLayout.Builder.obtain(content, 0, content.length(), getPaint(), width)
                        .setIncludePad(false).setUseLineSpacingFromFallbacks(isFallbackLineSpacing()).build();
                for (int line = 1, top = 0; line < lines.getLineCount(); line++) {
                    if (lines.getLineBottom(line) - top > height) {
                        top = lines.getLineTop(line);
                        pageStarts.add(lines.getLineStart(line));
                    }
                }
            }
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

    /** A new screen size lays the pages out again. */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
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
