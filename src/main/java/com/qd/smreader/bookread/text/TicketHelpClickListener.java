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
		// Needs ticketInfo to be loaded. The value is split on a literal "|" (escaped because
		// split takes a regex), and only the second field is opened. With no "|", nothing opens.
		if (!TextUtils.isEmpty(activity.ticketInfo.ticketHelpUrl))
		{
			String as[] = activity.ticketInfo.ticketHelpUrl.split("\\|");
			if (as != null && as.length > 1)
			{
				String s = as[1];
				Intent intent = new Intent(activity, ShowInfoBrowserActivity.class);
				intent.putExtra("code_visit_url", UrlUtil.buildVisitUrl(activity, s));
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
