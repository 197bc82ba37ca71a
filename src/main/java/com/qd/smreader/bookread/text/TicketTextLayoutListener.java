/*
 * One-shot layout listener that shrinks a ticket label to 12sp if it wraps past one line. For
 * right-aligned labels it also sets the given right margin and lays the parent out again.
 */
package com.qd.smreader.bookread.text;

import android.util.TypedValue;
import android.widget.TextView;

final class TicketTextLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener
{

	private final TextView textView;
	private final boolean rightAligned;
	final TicketActivity activity;
	private final int marginPx;

	public final void onGlobalLayout()
	{
		// Removing itself first stops the size change from triggering another pass through this
		// method.
		textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		if (textView.getLineCount() > 1)
		{
			// Text that wraps past one line is shrunk to 12sp. The
			// margin cast requires LinearLayout parameters.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F);
			if (rightAligned)
			{
				((android.widget.LinearLayout.LayoutParams)textView.getLayoutParams()).rightMargin = marginPx;
				textView.getParent().requestLayout();
			}
		}
	}

	/**
	 * margin is applied as a pixel value, exactly as given.
	 */
	TicketTextLayoutListener(TicketActivity ticketactivity, TextView textview, boolean alignRight, int margin)
	{
		super();
		activity = ticketactivity;
		textView = textview;
		rightAligned = alignRight;
		marginPx = margin;
	}
}
