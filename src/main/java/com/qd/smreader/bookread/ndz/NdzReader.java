package com.qd.smreader.bookread.ndz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/** Stand-in for the NDZ/QDZ reader: shows the file and chapter it is handed. */
public class NdzReader extends Activity {
    /** Starts the reader with the caller's extras (absolutePath, chapterName, location, ...). */
    public static void open(Activity activity, Bundle extras) {
        activity.startActivity(new Intent(activity, NdzReader.class).putExtras(extras));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getString(R.string.viewer_ndz, getIntent().getStringExtra("absolutePath"),
                getIntent().getStringExtra("chapterName")));
        setContentView(view);
    }
}
