/*
 * Main-thread receiver for a vote's outcome, fed by TicketRewardCallback with the server's message
 * text in obj. Code 0 shows that text, or a default success string when it is empty. It then hides
 * the keyboard, sets RESULT_OK and finishes the activity 200 ms later. Code 1 shows a failure
 * toast and leaves the screen open.
 */
package com.qd.smreader.bookread.text;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.util.CacheStore;
import com.qd.smreaderlt.R;

final class TicketResultHandler extends Handler
{

	final TicketActivity activity;

	public final void handleMessage(Message message)
	{
		String text = null;
		activity.hideWaiting();
		switch (message.what)
		{
		case 0:
			if (message.obj != null)
			{
				// obj is cast to String, so senders must put only a String or null there.
				text = (String)message.obj;
			}
			if (TextUtils.isEmpty(text))
			{
				ToastUtil.show(R.string.ticket_successed, 0);
			} else
			{
				ToastUtil.show(text, Gravity.CENTER, Toast.LENGTH_SHORT);
			}
			CacheStore.hideKeyboard(activity.rootView);
			activity.setResult(Activity.RESULT_OK);
			// Message 2 is the finish code that TicketFinishHandler handles.
			activity.finishHandler.sendEmptyMessageDelayed(2, 200L);
			break;

		case 1:
			if (message.obj != null)
			{
				text = (String)message.obj;
			}
			if (TextUtils.isEmpty(text))
			{
				ToastUtil.show(R.string.ticket_failed, 0);
			} else
			{
				ToastUtil.show(text, Gravity.CENTER, Toast.LENGTH_SHORT);
			}
			break;

		default:
			super.handleMessage(message);
			break;
		}
	}

	TicketResultHandler(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
