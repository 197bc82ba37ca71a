/*
 * Shows a comment form titled with the file part of the book's path, sends the text through a
 * DataPullover and closes on success. A TextWatcher keeps CommentState in step with whether the
 * input holds non-blank text. A successful answer posts message 2 to the handler, which clears
 * that flag and then finishes the screen.
 */
package com.qd.smreader.bookread.text;

import android.app.AlertDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.TextView;

import com.qd.netprotocol.NdActionData;
import com.qd.netprotocol.SuperByteNdData;
import com.qd.smreader.BaseActivity;
import com.qd.smreader.common.ToastUtil;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.PullRequest;
import com.qd.smreader.common.pullover.RequestAction;
import com.qd.smreader.zone.comment.CommentState;
import com.qd.smreaderlt.R;

import java.io.File;

/**
 * Writes a comment on the book being read (its path in the optional "absolutePath" extra) and sends it to the
 * server. While unsent text is in the input, CommentState says a comment is being edited; Back then asks
 * whether to drop it.
 */
public class CommentActivity extends BaseActivity {
    /** Sends a comment; the caller appends "&book=&content=". */
    private static final String URL_COMMENT = "/Service/Api.ashx?act=7003";

    EditText commentInput;
    /**
     * Message 2 is the only one handled. It clears the editing flag before finishing, so
     * CommentState no longer reports an edit once the screen closes.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 2) {
                CommentState.setEditing(false);
                finish();
            }
        }
    };
    private String book;
    private DataPullover dataPullover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment);
        String path = getIntent().getStringExtra("absolutePath");
        // For "/books/novel.txt" both the title and the request use "novel.txt". Without the extra
        // the book name is empty, but it is still sent.
        book = path == null ? "" : new File(path).getName();
        dataPullover = new DataPullover();
        ((TextView) findViewById(R.id.comment_title)).setText(getString(R.string.comment_title, book));
        commentInput = (EditText) findViewById(R.id.comment_input);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as no edit, so Back then closes without asking: "  "
                // gives false, while " a" gives true.
                CommentState.setEditing(s.toString().trim().length() > 0);
            }
        });
        findViewById(R.id.comment_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                send();
            }
        });
    }

    private void send() {
        showWaiting(true, 0);
        // Book name and content are both encoded with Uri.encode, so spaces, ampersands or
        // non-ASCII text cannot break the query; for example "a&b" becomes "a%26b".
        String url = UrlUtil.buildRequestUrl(URL_COMMENT + "&book=" + Uri.encode(book) + "&content="
                + Uri.encode(commentInput.getText().toString()));
        dataPullover.pullData(RequestAction.ACT, 0, url, NdActionData.class, null, null, new DataPullListener() {
            @Override
            public void onPulled(int id, Object data, PullRequest request) {
                hideWaiting();
                NdActionData answer = (NdActionData) data;
                // Only resultState 10000 counts as sent. Any other value shows errMsg and keeps
                // the screen open with the text still in the input.
                if (answer.resultState == SuperByteNdData.RESULT_OK) {
                    ToastUtil.show(answer.message, Gravity.NO_GRAVITY, Toast.LENGTH_SHORT);
                    // The screen closes through the handler's message 2, which also clears the
                    // editing flag.
                    handler.sendEmptyMessage(2);
                } else {
                    ToastUtil.show(answer.errMsg, Gravity.NO_GRAVITY, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onError(int id, int code, PullRequest request) {
                hideWaiting();
                // A network failure leaves the input and the editing flag untouched, so a later
                // Back still asks before dropping the text.
                ToastUtil.show(R.string.common_message_netConnectFail);
            }
        }, true);
    }

    /** Back while a comment is being edited asks whether to drop it. */
    @Override
    public void onBackPressed() {
        if (!CommentState.isEditing()) {
            super.onBackPressed();
            return;
        }
        new AlertDialog.Builder(this).setMessage(R.string.comment_drop)
                .setPositiveButton(R.string.comment_drop_yes, new CommentDialogListener(this))
                .setNegativeButton(R.string.comment_drop_no, new CommentDialogClickListener(this)).show();
    }

    @Override
    protected void onDestroy() {
        // The pullover made in onCreate is released here, before the base class removes the screen
        // from the activity stack.
        dataPullover.release();
        super.onDestroy();
    }
}
