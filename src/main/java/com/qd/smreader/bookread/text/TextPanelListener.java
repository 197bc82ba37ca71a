/*
 * Callback from the reading text panel into TextViewerActivity. It applies setting changes to the
 * text view, jumps when the progress is changed, and reports whole-book and chapter progress. It
 * also holds the current and next chapter with their loading flags, which onReset clears.
 */
package com.qd.smreader.bookread.text;

import com.qd.smreader.bookread.text.textpanel.SettingChange;
import com.qd.smreader.bookread.text.textpanel.TextPanelCallback;
import com.qd.smreader.setting.SettingManager;
import com.qd.smreaderlib.util.ErrorLogger;

import java.io.IOException;

final class TextPanelListener implements TextPanelCallback
{
    public Chapter currentChapter;
    public Chapter nextChapter;
    final TextViewerActivity activity;
    /**
     * Both flags are cleared by the constructor and by onReset; nothing in this class sets them.
     */
    public boolean loadingCurrent, loadingNext;
    private float lastProgress;

    TextPanelListener(TextViewerActivity textViewerActivityz)
    {
        activity = textViewerActivityz;
        loadingCurrent = false;
        loadingNext = false;
        lastProgress = -1;
    }

    @Override
    public final void onSettingChanged(SettingChange change)
    {
        // Setting changes are dropped while there is no text view or while it is still loading.
        if (activity.textView != null && !activity.textView.isLoading())
        {
            switch (change)
            {
            // Text size and font changes re-layout with true, and a font change resets the
            // typeface first. A scheme change reapplies the scheme through the activity with no
            // layout call. Every other change re-layouts with false.
            case textSizeChange:
                activity.textView.refreshLayout(true);
                break;

            case fontTypeChange:
                activity.textView.resetTypeface();
                activity.textView.refreshLayout(true);
                break;

            case schemeChange:
                activity.applyScheme();
                break;

            default:
                activity.textView.refreshLayout(false);
                break;
            }
        }
    }

    @Override
    public final void onReset()
    {
        if (activity.textView != null)
        {
            activity.textView.onSettingReset();
        }
        currentChapter = null;
        nextChapter = null;
        loadingCurrent = false;
        loadingNext = false;
        // Marks the settings as unchanged once the reset is done.
        SettingManager.getInstance().setChanged(false);
    }

    @Override
    public final boolean onProgressChanged(float per)
    {
        // A change of less than 0.001 from a positive lastProgress is ignored; any other value
        // makes the activity jump. The method returns true in both cases.
        if (lastProgress > 0 && Math.abs(per - lastProgress) < 0.001)
        {
            ;
        }
        else
        {
            activity.jumpToProgress(per);
        }
        return true;
    }

    @Override
    public final float getProgress()
    {
        float per = 0;
        if (activity.textView != null && activity.textReader != null)
        {
            try
            {
                // Example: read offset 1234 out of length 5000 gives 0.2468, then round(2468) /
                // 100 = 24.68, a percentage with two decimals. Any exception, such as a failing
                // length read, leaves the result at 0.
                per = (float) activity.textView.getReadOffset() / activity.textReader.getLength();
                per = Math.round(per * 100 * 100) / 100f;
            }
            catch (Exception e)
            {

            }
        }
        return per;
    }

    @Override
    public final float getCurrentChapterProgress()
    {
        return chapterProgress(currentChapter);
    }

    @Override
    public final float getNextChapterProgress()
    {
        return chapterProgress(nextChapter);
    }

    /**
     * Returns the chapter's end offset over the book length as a plain fraction, unlike
     * getProgress's percentage, or -1 for a null chapter or an IO failure. Example: end 2500 out
     * of 5000 gives 0.5.
     */
    private float chapterProgress(Chapter chapter)
    {
        if (chapter != null)
        {
            if (activity.handler != null)
            {
                // Each query for a non-null chapter also posts message 114, carrying the chapter,
                // to the activity handler after 500 ms, provided the handler exists.
                activity.handler.sendMessageDelayed(activity.handler.obtainMessage(114, chapter), 500);
            }
            float end = chapter.getEndOffset();
            try
            {
                return end / activity.textReader.getLength();
            }
            catch (IOException e)
            {
                ErrorLogger.error(e);
            }
        }
        return -1;
    }
}
