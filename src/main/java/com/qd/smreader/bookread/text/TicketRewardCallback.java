package com.qd.smreader.bookread.text;

import android.os.Bundle;
import android.os.Message;

import com.qd.netprotocol.NdActionData;
import com.qd.smreader.common.CallbackDispatcher;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.PullRequest;

/**
 * Turns the reward response into resultHandler messages: what 0 for success and 1 for failure.
 */
final class TicketRewardCallback implements DataPullListener
{

	final TicketActivity activity;

	public final void onError(int i, int j, PullRequest pullrequest)
	{
		activity.resultHandler.sendEmptyMessage(1);
	}

	public final void onPulled(int i, Object obj, PullRequest pullrequest)
	{
		NdActionData ndactiondata = (NdActionData)obj;
		// A null response sends nothing to resultHandler.
		if (ndactiondata != null)
		{
			// Any resultState other than 10000 shows errMsg directly and skips resultHandler.
			if (ndactiondata.resultState == 10000)
			{
				// Even with state 10000, isActionNewStatus must be true to count as success. A
				// success is also dispatched under "ticket_callback" with the full response.
				if (ndactiondata.isActionNewStatus)
				{
					Message message1 = activity.resultHandler.obtainMessage(0, ndactiondata.message);
					activity.resultHandler.sendMessage(message1);
					Bundle bundle = new Bundle();
					bundle.putSerializable("action_data", ndactiondata);
					CallbackDispatcher.getInstance().dispatch("ticket_callback", bundle);
				} else
				{
					Message message = activity.resultHandler.obtainMessage(1, ndactiondata.message);
					activity.resultHandler.sendMessage(message);
				}
			} else
			{
				// The waiting shown by the submit is hidden here too, as resultHandler would.
				activity.hideWaiting();
				ToastUtil.show(ndactiondata.errMsg, 17, 0);
			}
		}
	}

	TicketRewardCallback(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
