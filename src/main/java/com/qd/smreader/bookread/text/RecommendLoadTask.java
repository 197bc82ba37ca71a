/*
 * Runs the book scan for page 1 and fills EndRecommendManager.bookItems batch by batch.
 * onPreExecute finds the three state views and ensures a bookAdapter exists. Each batch hides the
 * spinner and reveals the pager, and onLoadFinished chooses between the pager and the empty
 * message. The pending flag is cleared in both outcomes.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

import com.qd.smreaderlt.R;

import com.qd.smreader.bookread.text.model.BookEntry;

/**
 * Loads the recommended books for page 1 and switches between the loading, pager and empty views
 * inside owner.bookPage.
 */
final class RecommendLoadTask extends BookScanTask
{

	private View loadingView;
	private View pagerView;
	final EndRecommendAdapter adapter;
	private View noneView;

	/**
	 * The path, name and type go to BookScanTask unchanged. EndRecommendAdapter passes the
	 * activity's bookSource, the extracted id and the action type.
	 */
	RecommendLoadTask(EndRecommendAdapter endRecommendadapter, String path, String name, int type)
	{
		super(path, name, type);
		adapter = endRecommendadapter;
	}

	@Override
	protected final void onBatchLoaded(BookEntry... entries)
	{
		// A null batch changes nothing. The first non-null batch reveals the pager before the scan
		// has finished.
		if (entries != null)
		{
			hideLoading();
			showPager();
			adapter.owner.appendBookItems(entries);
		}
	}

	@Override
	protected final void onLoadFinished()
	{
		hideLoading();
		if (adapter.owner.bookItems != null && adapter.owner.bookItems.size() > 0)
		{
			showPager();
			adapter.owner.showBookPager();
		} else
		{
			if (noneView != null && noneView.getVisibility() != View.VISIBLE)
			{
				noneView.setVisibility(View.VISIBLE);
			}
			// With nothing to show, a waiting request moves the manager to page 0 through show(0).
			if (adapter.owner.pending)
			{
				adapter.owner.show(0);
			}
		}
		adapter.owner.clearPending();
	}

	public final void onPreExecute()
	{
		super.onPreExecute();
		// Needs owner.bookPage to be inflated already; getView position 1 does this before
		// starting the task.
		loadingView = adapter.owner.bookPage.findViewById(R.id.loading);
		loadingView.setVisibility(View.VISIBLE);
		pagerView = adapter.owner.bookPage.findViewById(R.id.pager_layout);
		pagerView.setVisibility(View.INVISIBLE);
		noneView = adapter.owner.bookPage.findViewById(R.id.layout_none);
		noneView.setVisibility(View.GONE);
		// The adapter is created only once and then reused by later scans.
		if (adapter.owner.bookAdapter == null)
		{
			adapter.owner.bookAdapter = new RecommendPagerAdapter(adapter.owner.activity);
		}
	}

	private void showPager()
	{
		// The null check covers calls made before onPreExecute has stored the view. The visibility
		// check avoids setting a value that is already in place.
		if (pagerView != null && pagerView.getVisibility() != View.VISIBLE)
		{
			pagerView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading()
	{
		if (loadingView != null && loadingView.getVisibility() != View.GONE)
		{
			loadingView.setVisibility(View.GONE);
		}
	}
}
