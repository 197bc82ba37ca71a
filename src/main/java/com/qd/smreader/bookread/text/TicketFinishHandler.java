/*
 * Main-thread handler that finishes the ticket activity when it receives message 2. The close
 * button and a successful result both post that message with a 200 ms delay.
 */
package com.qd.smreader.bookread.text;

import android.os.Handler;
import android.os.Message;

final class TicketFinishHandler extends Handler
{

	final TicketActivity activity;

	public final void handleMessage(Message message)
	{
		switch (message.what)
		{
		default:
			super.handleMessage(message);
			break;

		// Message 2 is the only code handled here.
		case 2:
			activity.finish();
			break;
		}
	}

	TicketFinishHandler(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
