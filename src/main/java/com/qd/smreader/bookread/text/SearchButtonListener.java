/*
 * Handles the search button: it validates the typed keyword and then starts or resumes a text
 * search in the open book. Nothing happens while the text view is busy. A keyword must be 1 to 10
 * characters, each an ASCII letter or digit or any char code of 128 or above; otherwise a toast
 * explains the rejection. A new keyword, or one submitted with forceNewSearch set, resets the
 * search state and positions the TextSearcher at the current offset. An unchanged keyword simply
 * resumes, and both paths end with onSearchSubmitted.
 */
package com.qd.smreader.bookread.text;

import android.view.View;
import android.widget.Toast;

import com.qd.smreader.util.CacheStore;
import com.qd.smreaderlib.util.ErrorLogger;
import com.qd.smreaderlib.search.TextSearcher;
import com.qd.smreaderlt.R;

import java.io.IOException;

/**
 *  搜索按钮的点击事件
 *
 */
final class SearchButtonListener implements View.OnClickListener
{
    final TextViewerActivity activity;

    SearchButtonListener(final TextViewerActivity activityz)
    {
        activity = activityz;
    }

    @Override
    public final void onClick(final View paramView)
    {
        if (!activity.textView.isBusy())
        {
            // Setting searchKeyword to null here makes the comparison below treat any input as a
            // new keyword.
            if (activity.searchHighlighted)
            {
                activity.searchKeyword = null;
                activity.textView.clearSelection();
                activity.textView.clearSearchHighlight();
                activity.textView.invalidate();
                activity.searchState = 0;
            }
            CacheStore.hideKeyboard(activity.searchInput);
            String keyword = activity.searchInput.getText().toString();
            boolean valid = false;
            if (keyword != null && !keyword.equals(""))
            {
                // The length is counted in chars, so the limit is 10 UTF-16 units.
                if (keyword.length() <= 10)// 输入栏不能超过10位
                {
                    for (int i = 0, length = keyword.length(); i < length; i++)
                    {
                        boolean isNumber = false;
                        char number = keyword.charAt(i);
                        // Every char at or above 128 passes, so non-ASCII text such as CJK is
                        // accepted, while spaces and ASCII punctuation are rejected. Example: "ab
                        // c" fails at the space, and "abc123" passes.
                        if ((number >= '0' && number <= '9') || (number >= 'a' && number <= 'z') || (number >= 'A' && number <= 'Z') || number >= 128)// 如果是数字或者字母直接搜
                        {
                            isNumber = true;
                        }
                        if (isNumber == false)
                        {
                            Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.keywordError), Toast.LENGTH_SHORT).show();
                            valid = false;
                            break;
                        }
                        // valid ends up true only when the loop checks the last char without
                        // breaking.
                        valid = true;
                    }
                }
                else
                {
                    Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.keywordLone), Toast.LENGTH_SHORT).show();
                    valid = false;
                }

            }

            // valid stays false for an empty or rejected keyword, so onSearchSubmitted is not called
            // either.
            if (valid)
            {

                // 关键字未变时沿用上次的搜索
                if (activity.forceNewSearch || activity.searchKeyword == null || !activity.searchKeyword.equals(keyword))
                {
                    // forceNewSearch is one-shot: it is cleared as soon as it triggers a fresh
                    // search.
                    activity.forceNewSearch = false;
                    activity.prepareSearch();
                    // Earlier results are cleared only when searchState is non-zero. The highlight
                    // branch above resets the state to 0 without calling clearSearchResult.
                    if (activity.searchState != 0)
                    {
                        activity.clearSearchResult();
                        activity.searchState = 0;
                    }
                    activity.searchKeyword = keyword.trim();

                    // The search starts from the reader's current offset. searchOrigin records the
                    // page start of the first search and is set only while it is 0, so later
                    // searches do not move it.
                    activity.searchStartOffset = activity.textView.getCurrentOffset();
                    if (activity.searchOrigin == 0)
                    {
                        activity.searchOrigin = activity.textView.getPageStartOffset();
                    }

                    // 创建搜索对象
                    if (activity.textSearcher == null)
                    {
                        // The searcher is created once and reused, and a later new keyword calls
                        // reset with the new start offset. An IO failure in init or reset is only
                        // logged, and the search still starts.
                        activity.textSearcher = new TextSearcher(activity.bookPath, activity.searchStartOffset);
                        try
                        {
                            activity.textSearcher.init();
                        }
                        catch (IOException e)
                        {
                            ErrorLogger.error(e);
                        }
                    }
                    else
                    {
                        try
                        {
                            activity.textSearcher.reset(activity.searchStartOffset, true);
                        }
                        catch (IOException e)
                        {
                            ErrorLogger.error(e);
                        }
                    }

                    if (!activity.searchKeyword.equals(""))
                    {
                        activity.searching = true;
                        activity.startSearch();
                    }
                }
                else
                {
                    // An unchanged keyword resumes searching without resetting the searcher or
                    // clearing earlier results.
                    activity.searching = true;
                    activity.startSearch();
                }

                // Called for both new and resumed searches, but never for empty or rejected input.
                activity.onSearchSubmitted();
            }
        }
    }
}
