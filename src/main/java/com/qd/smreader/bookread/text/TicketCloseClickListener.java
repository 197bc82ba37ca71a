/*
 * Handles the close button of the ticket screen. It hides the soft keyboard from the clicked view,
 * then queues message 2 on the activity's finishHandler with a 200 ms delay. TicketFinishHandler
 * finishes the activity on message 2.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

import com.qd.smreader.util.CacheStore;

final class TicketCloseClickListener implements android.view.View.OnClickListener
{

	final TicketActivity activity;

	public final void onClick(View view)
	{
		CacheStore.hideKeyboard(view);
		// With no handler set, the click only hides the keyboard.
		if (activity.finishHandler != null)
		{
			activity.finishHandler.sendEmptyMessageDelayed(2, 200L);
		}
	}

	TicketCloseClickListener(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
