package com.qd.smreader.bookread.text;

import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import com.qd.netprotocol.NdActionData;
import com.qd.netprotocol.SuperByteNdData;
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

	public final void onError(int id, int code, PullRequest request)
	{
		activity.resultHandler.sendEmptyMessage(1);
	}

	public final void onPulled(int id, Object data, PullRequest request)
	{
		NdActionData ndactiondata = (NdActionData)data;
		// A null response sends nothing to resultHandler.
		if (ndactiondata != null)
		{
			// Any resultState other than RESULT_OK shows errMsg directly and skips resultHandler.
			if (ndactiondata.resultState == SuperByteNdData.RESULT_OK)
			{
				// Even with state RESULT_OK, isActionNewStatus must be true to count as success. A
				// success is also dispatched under "ticket_callback" with the full response.
				if (ndactiondata.isActionNewStatus)
				{
					Message message = activity.resultHandler.obtainMessage(0, ndactiondata.message);
					activity.resultHandler.sendMessage(message);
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
				ToastUtil.show(ndactiondata.errMsg, Gravity.CENTER, Toast.LENGTH_SHORT);
			}
		}
	}

	TicketRewardCallback(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
