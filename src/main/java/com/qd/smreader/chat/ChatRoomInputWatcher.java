/*
 * Watches the chat input box. After each edit it enables the send button only when there is text.
 * When the line count, capped at 4, changes, it recomputes the input panel's bottom margin and
 * stores the new count in activity.inputLines.
 */
package com.qd.smreader.chat;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.FrameLayout;

import com.qd.smreader.util.CacheStore;

final class ChatRoomInputWatcher implements TextWatcher {
	final ChatRoomActivity activity;

	ChatRoomInputWatcher(ChatRoomActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onTextChanged(CharSequence cs, int start, int before,
			int count) {
	}

	@Override
	public final void beforeTextChanged(CharSequence cs, int start, int count,
			int after) {
	}

	@Override
	public final void afterTextChanged(Editable e) {
		// 文字改变时, 按输入框行数调整面板的底部边距
		if (activity.chatEdit == null || activity.panelContent == null
				|| activity.panelContent.getLayoutParams() == null) {
			// Needs the edit box, the panel and its layout params; without them nothing, not even
			// the send button, is updated.
			return;
		}

		// 判断发送按钮状态
		if (activity.sendButton != null) {
			activity.sendButton.setEnabled(!TextUtils
					.isEmpty(activity.chatEdit.getText()));
		}

		int lineCount = activity.chatEdit.getLineCount();
		int lines = 0;
		// Caps at 4 lines, e.g. 6 lines counts as 4.
		if (lineCount <= 4) {
			lines = lineCount;
		} else {
			lines = 4;
		}
		if (lines != activity.inputLines) {
			// The panel must sit in a FrameLayout; any other params type throws
			// ClassCastException.
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.panelContent
					.getLayoutParams();
			int offset = 0;
			// Each line of change adds 20 dp except the last step, which adds 12.5 dp: going from
			// 1 to 3 lines gives 20 + 12.5 = 32.5 dp.
			for (int diff = Math.abs(lines - activity.inputLines); diff > 0; --diff) {
				if (diff > 1) {
					offset += CacheStore.dipToPx(20);
				} else {
					offset += CacheStore.dipToPx(12.5f);
				}
			}
			// The margin is the edit height plus 20 dp, plus the offset when growing and minus it
			// when shrinking.
			if (lines > activity.inputLines) {
				params.bottomMargin = activity.chatEdit.getHeight()
						+ offset + CacheStore.dipToPx(20);
			} else {
				params.bottomMargin = activity.chatEdit.getHeight()
						- offset + CacheStore.dipToPx(20);
			}
			activity.inputLines = lines;
		}
	}
}
