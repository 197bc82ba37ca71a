/*
 * List adapter for the user detail screen: each ChatUserDetailData.Entry becomes a section with a
 * title, an optional more button and a content area. getView rebuilds the content area on every
 * call. Type 1 entries show up to four resources as avatar slots in one row, type 2 entries show
 * one book row per resource, and other types leave it empty. A single ChatUserDetailClickListener
 * serves the more button, the avatar slots and the book rows, and tells them apart by the tag each
 * view carries, Entry or ResEntry.
 */
package com.qd.smreader.chat;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.netprotocol.ChatUserDetailData;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.zone.style.view.AvatarStyle;
import com.qd.smreader.zone.style.view.StyleAvatarView;
import com.qd.smreader.zone.style.view.StyleBookCoverView;
import com.qd.smreaderlt.R;

import java.util.ArrayList;

public final class ChatUserDetailAdapter extends BaseAdapter {
	private Context context;

	final ChatUserDetailActivity userDetailActivity;

	private ArrayList<ChatUserDetailData.Entry> entries;

	/**
	 * Built at field init with this adapter, which the listener reads only for userDetailActivity
	 * when a click arrives.
	 */
	private View.OnClickListener clickListener = new ChatUserDetailClickListener(
			this);

	/**
	 * Only replaces the reference; no change notice is sent from here.
	 */
	public final void setEntries(ArrayList<ChatUserDetailData.Entry> entries) {
		this.entries = entries;
	}

	public ChatUserDetailAdapter(ChatUserDetailActivity activity, Context context) {
		this.userDetailActivity = activity;
		this.context = context;
	}

	@Override
	public final int getCount() {
		// A null list shows no rows.
		return entries != null ? entries.size() : 0;
	}

	@Override
	public final Object getItem(int position) {
		return entries != null ? entries.get(position) : null;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {
		View convert = convertView;
		// A recycled row is reused as it is; a new one inflates layout_chat_user_detail_item
		// without a parent.
		if (convert == null) {
			convert = View.inflate(context,
					R.layout.layout_chat_user_detail_item, null);
		}
		// A position past the end returns the row unfilled.
		if (entries == null || position >= entries.size()) {
			return (convert);
		}

		final ChatUserDetailData.Entry entry = entries.get(position);
		if (entry == null || convert == null) {
			return (convert);
		}

		// 标题和更多按钮

		TextView tvTitle = (TextView) convert.findViewById(R.id.title);
		tvTitle.setText(entry.title);

		View rightMore = convert.findViewById(R.id.right_more);
		// The more button shows only with a non-empty moreUrl and carries the Entry as its tag, so
		// a click opens that entry's more page.
		rightMore.setVisibility(TextUtils.isEmpty(entry.moreUrl) ? View.GONE
				: View.VISIBLE);
		rightMore.setTag(entry);
		rightMore.setOnClickListener(clickListener);

		ImageView divider = (ImageView) convert.findViewById(R.id.driver);
		// The last row gets the bottom form image and all others the center one, e.g. with 3
		// entries positions 0 and 1 get center and position 2 gets bottom.
		divider.setImageResource(position < entries.size() - 1 ? R.drawable.form_view_center
				: R.drawable.form_view_bottom);

		LinearLayout listView = (LinearLayout) convert
				.findViewById(R.id.list_view);
		final ArrayList<ChatUserDetailData.ResEntry> resList = entry.resList;
		// 展示内容
		int type = entry.type;
		if (listView != null) {
			// A recycled row still holds the previous entry's views, so they are removed before
			// new ones are added.
			listView.removeAllViews();
			if (type == 1) {
				if (listView != null && resList != null && resList.size() > 0) {
					// The padding is 15 dp left and right, 12 dp top and 10 dp bottom.
					int horizontalPadding = CacheStore.dipToPx(15);
					int verticalPadding = CacheStore.dipToPx(12);
					int bottomPadding = CacheStore.dipToPx(10);
					LinearLayout container = new LinearLayout(context);
					container.setOrientation(LinearLayout.HORIZONTAL);
					container.setPadding(horizontalPadding, verticalPadding,
							horizontalPadding, bottomPadding);
					listView.addView(container, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					// Each slot is 62 dp wide; this one params object is shared by the slot and by
					// the avatar inside it.
					LinearLayout.LayoutParams avatarLayoutParams = new LinearLayout.LayoutParams(
							CacheStore.dipToPx(62),
							LinearLayout.LayoutParams.WRAP_CONTENT);
					LinearLayout.LayoutParams avatarNameLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					avatarNameLayoutParams.gravity = Gravity.CENTER;
					avatarNameLayoutParams.topMargin = CacheStore.dipToPx(5);

					// The three spacers share equal weight 1, which spreads the four fixed-width
					// slots across the row.
					LinearLayout.LayoutParams spaceLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					spaceLayoutParams.weight = 1.0f;

					int count = resList.size();
					// 固定四列, 不足的以空白占位
					for (int index = 0; index < 4; ++index) {
						if (index < count) {
							final ChatUserDetailData.ResEntry resEntry = resList
									.get(index);
							LinearLayout avatarLayout = new LinearLayout(
									context);
							avatarLayout.setOrientation(LinearLayout.VERTICAL);
							avatarLayout.setGravity(Gravity.CENTER);
							avatarLayout.setOnClickListener(clickListener);
							// Tagged with the ResEntry, so the click is routed by resEntry.type,
							// not entry.type.
							avatarLayout.setTag(resEntry);
							container.addView(avatarLayout, avatarLayoutParams);

							StyleAvatarView avatarView = new StyleAvatarView(
									context);
							avatarView.setDrawablePullover(userDetailActivity.imageLoader);

							avatarView.setAvatarStyle(AvatarStyle.DEFAULT);

							avatarView.setAvatarUrl(resEntry.resLogo);
							avatarView.getAvatarImageView().setImageResource(
									R.drawable.group_chat_avatar_selector);
							avatarLayout.addView(avatarView,
									avatarLayoutParams);

							TextView textName = new TextView(context);
							textName.setGravity(Gravity.CENTER);
							textName.setText(resEntry.resName);
							textName.setTextColor(userDetailActivity
									.getResources().getColor(
											R.color.common_subtitle_color));
							// setTextSize with one argument uses sp, so names show at 12 sp on one
							// line, cut with an ending ellipsis.
							textName.setTextSize(12);
							textName.setSingleLine(true);
							textName.setEllipsize(TextUtils.TruncateAt.END);
							avatarLayout.addView(textName,
									avatarNameLayoutParams);
						} else {
							// An empty slot has the same width but no tag or click listener, which
							// keeps the columns aligned.
							LinearLayout avatarLayout = new LinearLayout(
									context);
							avatarLayout.setOrientation(LinearLayout.VERTICAL);
							avatarLayout.setGravity(Gravity.CENTER);
							container.addView(avatarLayout, avatarLayoutParams);
						}

						// Spacers go only between slots, after indexes 0 to 2, giving 4 slots and
						// 3 spacers, 7 children in all.
						if (index < 3) {
							LinearLayout space = new LinearLayout(context);
							container.addView(space, spaceLayoutParams);
						}
					}
				}
			} else if (type == 2) {
				// Type 2 lists books; any other type leaves the content area empty after the clear
				// above.
				addBookItems(listView, resList);
			}
		}

		return (convert);
	}

	/**
	 * Adds one layout_read_book_item row per resource into listView, inflated with the activity as
	 * context.
	 */
	private void addBookItems(final LinearLayout listView,
			final ArrayList<ChatUserDetailData.ResEntry> resList) {
		// A null or empty list adds nothing.
		if (listView == null || resList == null || resList.size() <= 0) {
			return;
		}

		// One params object, full width and wrap height, is shared by every book row.
		LinearLayout.LayoutParams bookItemParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		for (int i = 0, size = resList.size(); i < size; i++) {
			final ChatUserDetailData.ResEntry resEntry = resList.get(i);
			View item = View.inflate(userDetailActivity,
					R.layout.layout_read_book_item, null);
			// Null resources are skipped, but the divider check below still counts them by index.
			if (resEntry != null && item != null) {
				StyleBookCoverView cover = (StyleBookCoverView) item
						.findViewById(R.id.cover);
				cover.setDrawablePullover(userDetailActivity.imageLoader);

				cover.setImageUrl(resEntry.resLogo);

				((TextView) item.findViewById(R.id.book_name))
						.setText(resEntry.resName);
				((TextView) item.findViewById(R.id.chapter_name))
						.setText(resEntry.chapterName);
				((TextView) item.findViewById(R.id.read_time))
						.setText(resEntry.lastReadTime);

				View divider = item.findViewById(R.id.driver);
				// The divider shows for every index but the last, e.g. with 3 resources indexes 0
				// and 1 show it and index 2 hides it.
				divider.setVisibility(i < size - 1 ? View.VISIBLE : View.GONE);

				// The ResEntry tag lets the shared click listener open the room or the book.
				item.setTag(resEntry);
				item.setOnClickListener(clickListener);
				listView.addView(item, bookItemParams);
			}
		}
	}
}
