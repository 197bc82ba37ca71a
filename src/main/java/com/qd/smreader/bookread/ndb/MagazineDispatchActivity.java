package com.qd.smreader.bookread.ndb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/** Stand-in for the magazine viewer: shows the file of the extra "absolutePath". */
public class MagazineDispatchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getString(R.string.viewer_magazine, getIntent().getStringExtra("absolutePath")));
        setContentView(view);
    }
}
