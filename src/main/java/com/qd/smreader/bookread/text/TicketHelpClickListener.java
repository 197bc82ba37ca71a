/*
 * Opens the ticket help page in ShowInfoBrowserActivity. The help value is split on '|', and the
 * second part goes through UrlUtil.buildVisitUrl. For example, "x|page" opens the visit url built
 * from "page".
 */
package com.qd.smreader.bookread.text;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.zone.ShowInfoBrowserActivity;

final class TicketHelpClickListener implements android.view.View.OnClickListener
{

	final TicketActivity activity;

	public final void onClick(View view)
	{
		if (!TextUtils.isEmpty(activity.ticketInfo.ticketHelpUrl))
		{
			// split takes a regular expression, so the pipe has to be escaped.
			String parts[] = activity.ticketInfo.ticketHelpUrl.split("\\|");
			// A value without a '|' gives a single part, and nothing is opened. Parts after the
			// second are ignored.
			if (parts != null && parts.length > 1)
			{
				String url = parts[1];
				Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
				intent.putExtra("code_visit_url", UrlUtil.buildVisitUrl(activity, url));
				activity.startActivity(intent);
			}
		}
	}

	TicketHelpClickListener(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
