/*
 * Handles the vote button, allowing one submit attempt in any 5000 ms window. It submits when the
 * network is available and shows a connection-failure toast when it is not.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.download.DownloadNetworkUtil;
import com.qd.smreaderlt.R;

final class TicketSubmitClickListener implements android.view.View.OnClickListener
{

	final TicketActivity activity;

	public final void onClick(View view)
	{
		// Clicks within the window are ignored. For example, a click at t=0 submits, one at t=3000
		// is ignored, and one at t=5000 is accepted because the test is >=.
		if (System.currentTimeMillis() - activity.lastSubmitTime >= 5000L)
		{
			// The timestamp is updated before the network check, so an offline click also starts a
			// new 5 s window.
			activity.lastSubmitTime = System.currentTimeMillis();
			if (DownloadNetworkUtil.isNetworkAvailable())
			{
				activity.submitVote();
			} else
			{
				ToastUtil.show(R.string.common_message_netConnectFail, 0);
			}
		}
	}

	TicketSubmitClickListener(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
