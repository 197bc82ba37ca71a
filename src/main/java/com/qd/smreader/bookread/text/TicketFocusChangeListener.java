/*
 * Focus listener for the ticket input. Losing focus hides the soft keyboard. Gaining focus on an
 * empty field removes its hint, and a field that already has text is left as it is.
 */
package com.qd.smreader.bookread.text;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qd.smreader.util.CacheStore;

final class TicketFocusChangeListener implements android.view.View.OnFocusChangeListener
{

	final TicketActivity activity;

	public final void onFocusChange(View view, boolean hasFocus)
	{
		if (!hasFocus)
		{
			CacheStore.hideKeyboard(view);
		} else
		if (TextUtils.isEmpty(((EditText)view).getText().toString()))
		{
			((EditText)view).setHint(null);
			return;
		}
	}

	TicketFocusChangeListener(TicketActivity ticketactivity)
	{
		super();
		activity = ticketactivity;
	}
}
