/*
 * List adapter that renders a ChatUserDetailData.ResEntry list as book rows (cover, book name,
 * chapter, last read time) from layout_read_book_item. Covers load through the activity's
 * avatarPuller. Each filled row carries its entry as the view tag and the activity's
 * memberClickListener, so the click handler recovers the entry from the tag. The list is swapped
 * with setEntries and may be null, which shows no rows.
 */
package com.qd.smreader.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qd.netprotocol.ChatUserDetailData;
import com.qd.smreader.zone.style.view.StyleBookCoverView;
import com.qd.smreaderlt.R;

import java.util.ArrayList;

public final class ChatMoreDetailBookAdapter extends BaseAdapter {
	private Context context;

	final ChatMoreDetailActivity activity;

	private ArrayList<ChatUserDetailData.ResEntry> entries;

	/**
	 * Only replaces the reference; no data-change notice is sent from here.
	 */
	public final void setEntries(ArrayList<ChatUserDetailData.ResEntry> entries) {
		this.entries = entries;
	}

	public ChatMoreDetailBookAdapter(ChatMoreDetailActivity activity,
			Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public final int getCount() {
		// A null list counts as empty.
		return entries != null ? entries.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		// With a list present, a position outside it throws IndexOutOfBoundsException from
		// ArrayList.get.
		return entries != null ? entries.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View convert = convertView;
		// Reuses the recycled row when given one; otherwise inflates a fresh one with no parent.
		if (convert == null) {
			convert = View.inflate(context, R.layout.layout_read_book_item,
					null);
		}
		// A stale position past the list end gets the row back unfilled.
		if (entries == null || position >= entries.size()) {
			return (convert);
		}

		ChatUserDetailData.ResEntry resEntry = entries.get(position);
		if (resEntry == null || convert == null) {
			return (convert);
		}

		// 书籍更新数据
		StyleBookCoverView cover = (StyleBookCoverView) convert
				.findViewById(R.id.cover);
		cover.setDrawablePullover(activity.avatarPuller);
		cover.setImageUrl(resEntry.resLogo);
		((TextView) convert.findViewById(R.id.book_name))
				.setText(resEntry.resName);
		((TextView) convert.findViewById(R.id.chapter_name))
				.setText(resEntry.chapterName);
		((TextView) convert.findViewById(R.id.read_time))
				.setText(resEntry.lastReadTime);

		// Every row but the last shows the line divider and the last swaps to the image divider,
		// e.g. with 3 entries positions 0 and 1 get driver and position 2 gets driver_img.
		if (position < entries.size() - 1) {
			convert.findViewById(R.id.driver).setVisibility(View.VISIBLE);
			convert.findViewById(R.id.driver_img).setVisibility(View.GONE);
		} else {
			convert.findViewById(R.id.driver).setVisibility(View.GONE);
			convert.findViewById(R.id.driver_img).setVisibility(View.VISIBLE);
		}
		// The tag is how the click listener learns which entry was tapped.
		convert.setTag(resEntry);
		convert.setOnClickListener(activity.memberClickListener);

		return (convert);
	}
}
