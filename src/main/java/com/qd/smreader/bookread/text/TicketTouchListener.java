/*
 * Touch listener for controls inside the reward scroll panel. On press it clears focus and stops
 * the ScrollView from intercepting the gesture. On release it lets the ScrollView intercept again.
 * It always returns false, so the view's own touch and click handling still runs.
 */
package com.qd.smreader.bookread.text;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.qd.smreaderlt.R;

final class TicketTouchListener implements android.view.View.OnTouchListener
{

	final TicketActivity activity;

	public final boolean onTouch(View view, MotionEvent motionevent)
	{
		// Masking the action lets events that carry a pointer index still match DOWN and UP. Any
		// other action, such as MOVE, is ignored.
		switch (motionevent.getAction() & MotionEvent.ACTION_MASK)
		{
		case MotionEvent.ACTION_UP:
			// On release, focus is cleared unless isAnchorMoved accepts anchorLocation.
			if (!activity.isAnchorMoved(activity.anchorLocation))
			{
				view.clearFocus();
			}
			if (activity.rootView != null)
			{
				View scrollView = activity.rootView.findViewById(R.id.panel_reward_scroll);
				// instanceof is false for null, so this check alone would already cover a missing
				// view.
				if (scrollView != null && (scrollView instanceof ScrollView))
				{
					((ScrollView)scrollView).requestDisallowInterceptTouchEvent(false);
				}
			}
			break;

		// Without this, a ScrollView parent could take over the drag before the touched control
		// receives it.
		case MotionEvent.ACTION_DOWN:
			view.clearFocus();
			if (activity.rootView != null)
			{
				View scrollView = activity.rootView.findViewById(R.id.panel_reward_scroll);
				if (scrollView != null && (scrollView instanceof ScrollView))
				{
					((ScrollView)scrollView).requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		}
		return false;
	}

	TicketTouchListener(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
