package com.qd.smreader.bookread.ndb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/** Stand-in for the comic (cbr/cbz) viewer: shows the file its intent's data names. */
public class ComicActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getString(R.string.viewer_comic, getIntent().getData() == null ? "" : getIntent().getData().getPath()));
        setContentView(view);
    }
}
