/*
 * Main-thread receiver for TicketInfoLoader's result messages. The waiting indicator is hidden
 * before the switch, so it goes away for every message code. An exception thrown by showTicketInfo
 * therefore still leaves the indicator hidden.
 */
package com.qd.smreader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.qd.smreader.common.ToastUtil;
import com.qd.smreaderlib.util.ErrorLogger;
import com.qd.smreaderlt.R;

/**
 * what 0 calls showTicketInfo and what 1 shows a network error. Any exception is logged and not
 * rethrown.
 */
final class TicketRefreshHandler extends Handler
{

	final TicketActivity activity;

	public final void handleMessage(Message message)
	{
		try
		{
			activity.hideWaiting();
			switch (message.what)
			{
			case 0:
				activity.showTicketInfo();
				break;

			case 1:
				ToastUtil.show(R.string.network_error, 0);
				break;

			default:
				super.handleMessage(message);
				break;
			}
		} catch (Exception exception)
		{
			ErrorLogger.log(exception);
			return;
		}
	}

	TicketRefreshHandler(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
