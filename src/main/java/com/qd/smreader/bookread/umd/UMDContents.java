package com.qd.smreader.bookread.umd;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/** Stand-in for the UMD book's contents page: shows the file of the extra "absolutePath". */
public class UMDContents extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getString(R.string.viewer_umd, getIntent().getStringExtra("absolutePath")));
        setContentView(view);
    }
}
