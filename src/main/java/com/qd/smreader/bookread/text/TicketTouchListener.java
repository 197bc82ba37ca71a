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
		// Masking with 255 drops the pointer index. Here 0 is ACTION_DOWN and 1 is ACTION_UP.
		switch (motionevent.getAction() & 255)
		{
		case 1:
			// On release, focus is cleared unless isAnchorMoved accepts anchorLocation.
			if (!activity.isAnchorMoved(activity.anchorLocation))
			{
				view.clearFocus();
			}
			if (activity.rootView != null)
			{
				View view1 = activity.rootView.findViewById(R.id.panel_reward_scroll);
				if (view1 != null && (view1 instanceof ScrollView))
				{
					((ScrollView)view1).requestDisallowInterceptTouchEvent(false);
				}
			}
			break;

		// On press, the reward scroll view is told not to intercept the gesture; the release
		// branch gives interception back.
		case 0:
			view.clearFocus();
			if (activity.rootView != null)
			{
				View view2 = activity.rootView.findViewById(R.id.panel_reward_scroll);
				if (view2 != null && (view2 instanceof ScrollView))
				{
					((ScrollView)view2).requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		}
		// Returns false, so the touched view still handles the event itself.
		return false;
	}

	TicketTouchListener(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
