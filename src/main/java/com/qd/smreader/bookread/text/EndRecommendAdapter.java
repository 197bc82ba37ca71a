/*
 * Builds the two pages shown after the end of a book. Page 0 lists items fetched by
 * RecommendFetchTask and page 1 lists books scanned by RecommendLoadTask. Each page is inflated
 * once and cached on the EndRecommendManager, and RecommendDataCallback and RecommendLoadTask read
 * and write the same manager fields. A getView call either shows the items already held and
 * refreshes their adapter, or starts a load whose callbacks switch the page between its loading,
 * pager and empty views. The page must be inflated before the load starts, because those callbacks
 * look up views inside the cached page.
 */
package com.qd.smreader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qd.smreader.common.view.PagerLayout;
import com.qd.smreader.common.widget.pagedview.PagedViewAdapter;
import com.qd.smreaderlt.R;

import java.util.Locale;

final class EndRecommendAdapter extends PagedViewAdapter
{
	private EndRecommendAdapter(EndRecommendManager endRecommendManager)
	{
		owner = endRecommendManager;
	}

	EndRecommendAdapter(EndRecommendManager endRecommendManager, byte b)
	{
		this(endRecommendManager);
	}

	/**
	 * There are always exactly two pages: 0 holds the fetched items and 1 holds the scanned books.
	 */
	public final int getCount()
	{
		return 2;
	}

	public final Object getItem(int position)
	{
		return null;
	}

	public final long getItemId(int position)
	{
		return 0L;
	}

	/**
	 * For positions 0 and 1 the recycled view is ignored and the cached page is returned. Any
	 * other position returns the passed view unchanged. While a page's list is null or empty,
	 * every call starts a new load, so repeated layout passes can start more than one request.
	 */
	public final View getView(int position, View view, ViewGroup parent)
	{
		switch (position)
		{
		case 0:
			if (owner.paperPage == null)
			{
				owner.paperPage = owner.activity.getLayoutInflater().inflate(R.layout.text_endrecommend_pageview_item, parent, false);
				((TextView)owner.paperPage.findViewById(R.id.layout_none)).setText(R.string.common_message_netConnectFail);
			}
			if (owner.paperItems != null && owner.paperItems.size() != 0)
			{
				owner.paperPage.findViewById(R.id.loading).setVisibility(View.GONE);
				owner.paperPage.findViewById(R.id.layout_none).setVisibility(View.GONE);
				owner.paperPage.findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
				if (owner.paperAdapter != null)
				{
					owner.paperAdapter.notifyDataSetChanged();
				}
				// Items are already present, so nothing is waiting on a load for this page.
				owner.clearPending();
			} else
			{
				// The fetch id stays empty unless the source url contains "restype=5". In that
				// case it is taken from the action part of the url.
				RecommendFetchTask fetchTask = new RecommendFetchTask(new RecommendDataCallback(this));
				String resId = "";
				String url = owner.activity.getIntent().getStringExtra("key_primeval_url");
				if (!TextUtils.isEmpty(url))
				{
					// The default locale lowercases the url, so the extracted id is lowercase too.
					String lowerUrl = url.toLowerCase(Locale.getDefault());
					if (lowerUrl.contains("restype=5"))
					{
						resId = TextViewerActivity.extractResId(TextViewerActivity.extractActionUrl(lowerUrl));
					}
				}
				fetchTask.execute(new String[] {
					resId
				});
			}
			view = owner.paperPage;
			break;

		case 1:
			if (owner.bookPage == null)
			{
				owner.bookPage = owner.activity.getLayoutInflater().inflate(R.layout.text_endrecommend_pageview_item, parent, false);
				owner.bookPager = (PagerLayout)owner.bookPage.findViewById(R.id.pager_layout);
				((TextView)owner.bookPage.findViewById(R.id.layout_none)).setText(R.string.label_unfinish_none);
			}
			if (owner.bookItems != null && owner.bookItems.size() != 0)
			{
				owner.bookPage.findViewById(R.id.loading).setVisibility(View.GONE);
				owner.bookPage.findViewById(R.id.layout_none).setVisibility(View.GONE);
				owner.bookPage.findViewById(R.id.pager_layout).setVisibility(View.VISIBLE);
				if (owner.bookAdapter != null)
				{
					owner.bookAdapter.notifyDataSetChanged();
				}
				owner.clearPending();
			} else
			{
				// The type is chosen from the action in the url. readonline or listenonline gives
				// 0, readcomic gives 1, readbook or listenbook gives 2, readmag gives 3, and
				// anything else stays -1. For example, a url containing "ndaction:readcomic" gives
				// 1.
				int type = -1;
				String resId;
				String url = owner.activity.getIntent().getStringExtra("key_primeval_url");
				if (!TextUtils.isEmpty(url))
				{
					String lowerUrl = url.toLowerCase(Locale.getDefault());
					// Resource type taken from the action of the source url
					if (!lowerUrl.contains("ndaction:readonline") && !lowerUrl.contains("ndaction:listenonline"))
					{
						if (lowerUrl.contains("ndaction:readcomic"))
						{
							type = 1;
						} else
						if (!lowerUrl.contains("ndaction:readbook") && !lowerUrl.contains("ndaction:listenbook"))
						{
							if (lowerUrl.contains("ndaction:readmag"))
							{
								type = 3;
							}
						} else
						{
							type = 2;
						}
					} else
					{
						type = 0;
					}
					resId = TextViewerActivity.extractResId(TextViewerActivity.extractActionUrl(lowerUrl));
				} else
				{
					// With no source url, the scan gets a null id and type -1.
					type = -1;
					resId = null;
				}
				// The activity's bookSource is passed as the scan path, followed by the id and the
				// type.
				new RecommendLoadTask(this, owner.activity.bookSource, resId, type).execute(new String[0]);
			}
			view = owner.bookPage;
			break;

		default:
			break;
		}
		return view;
	}

	final EndRecommendManager owner;
}
