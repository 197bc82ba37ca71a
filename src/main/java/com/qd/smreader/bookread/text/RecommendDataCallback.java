/*
 * Receives the result of the page 0 fetch started by EndRecommendAdapter and updates the views of
 * the cached page. onLoadStart shows the spinner. onDataLoaded then shows either the pager or the
 * empty message and clears the manager's pending flag.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

import com.qd.smreaderlt.R;

import java.util.ArrayList;

final class RecommendDataCallback implements DataLoadCallback
{

	final EndRecommendAdapter adapter;

	@Override
	public final void onDataLoaded(ArrayList<?> arraylist)
	{
		// A null result keeps whatever list the manager already held.
		if (arraylist != null)
		{
			adapter.owner.paperItems = (ArrayList<RecommendBook>)arraylist;
		}
		// paperPage must already exist; getView position 0 inflates it before any fetch starts.
		adapter.owner.paperPage.findViewById(R.id.loading).setVisibility(View.GONE);
		if (adapter.owner.paperItems != null && adapter.owner.paperItems.size() > 0)
		{
			// Visibility 0 is View.VISIBLE. The pager is shown first, and then the manager builds
			// its content.
			adapter.owner.paperPage.findViewById(R.id.pager_layout).setVisibility(0);
			adapter.owner.showPaperPager();
		} else
		{
			adapter.owner.paperPage.findViewById(R.id.layout_none).setVisibility(0);
		}
		adapter.owner.clearPending();
	}

	@Override
	public final void onLoadStart()
	{
		// Visibility 0 is View.VISIBLE. The pager is kept INVISIBLE rather than GONE, so it still
		// takes part in layout.
		adapter.owner.paperPage.findViewById(R.id.loading).setVisibility(0);
		adapter.owner.paperPage.findViewById(R.id.pager_layout).setVisibility(View.INVISIBLE);
		adapter.owner.paperPage.findViewById(R.id.layout_none).setVisibility(View.GONE);
	}

	RecommendDataCallback(EndRecommendAdapter endRecommendadapter)
	{
		adapter = endRecommendadapter;
	}
}
