/*
 * Handles a tap that dismisses the soft keyboard from the ticket input. The tapped image is made
 * focusable in touch mode and given focus, so focus leaves the text field. The root view is then
 * laid out again so the screen adjusts once the keyboard has closed.
 */
package com.qd.smreader.bookread.text;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.qd.smreader.util.CacheStore;

final class TicketKeyboardClickListener implements android.view.View.OnClickListener
{

	private final EditText editText;
	final TicketActivity activity;
	private final ImageView imageView;

	public final void onClick(View view)
	{
		CacheStore.hideKeyboard(editText);
		// requestFocus has no effect in touch mode unless the view is focusable in touch mode.
		imageView.setFocusableInTouchMode(true);
		imageView.requestFocus();
		activity.rootView.requestLayout();
	}

	TicketKeyboardClickListener(TicketActivity ticketactivity, EditText edittext, ImageView imageview)
	{
		super();
		activity = ticketactivity;
		editText = edittext;
		imageView = imageview;
	}
}
