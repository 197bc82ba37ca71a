/*
 * One-shot layout listener that records where the anchor view sits on screen. It writes the x and
 * y into activity.anchorLocation, which TicketTouchListener later passes to isAnchorMoved.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

final class TicketLocationListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

	final TicketActivity activity;
	private final View anchorView;

	public final void onGlobalLayout()
	{
		if (anchorView != null)
		{
			// Removing itself first makes this run only on the first layout after registration.
			anchorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			// getLocationOnScreen fills the first two slots of the array, so anchorLocation needs
			// at least two ints.
			anchorView.getLocationOnScreen(activity.anchorLocation);
		}
	}

	TicketLocationListener(TicketActivity ticketactivity, View view)
	{
		super();
		activity = ticketactivity;
		anchorView = view;
	}
}
