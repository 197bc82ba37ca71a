package com.qd.smreader.bookread.text;

import android.view.View;
import android.widget.EditText;

final class TicketOptionClickListener implements android.view.View.OnClickListener
{

	private final int index;
	private final EditText editText;
	final TicketActivity activity;

	public final void onClick(View view)
	{
		// index must be valid for activity.hints. The selection is stored before showSelectedOption runs,
		// then the input is cleared and given that option's hint.
		activity.selectedIndex = index;
		activity.showSelectedOption();
		if (editText != null)
		{
			editText.setText("");
			editText.setHint(activity.hints[index]);
		}
	}

	TicketOptionClickListener(TicketActivity ticketactivity, int optionIndex, EditText edittext)
	{
		super();
		activity = ticketactivity;
		index = optionIndex;
		editText = edittext;
	}
}
