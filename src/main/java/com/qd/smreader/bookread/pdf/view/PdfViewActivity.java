package com.qd.smreader.bookread.pdf.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/** Stand-in for the PDF viewer: shows the file and the page it is asked to open at. */
public class PdfViewActivity extends Activity {
    public static void startRead(Activity activity, String path, int chapterIndex) {
        activity.startActivity(new Intent(activity, PdfViewActivity.class)
                .putExtra("absolutePath", path).putExtra("chapterIndex", chapterIndex));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(getString(R.string.viewer_pdf, getIntent().getStringExtra("absolutePath"),
                getIntent().getIntExtra("chapterIndex", 0)));
        setContentView(view);
    }
}
