package com.qd.smreader.bookread.vipimage;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.smreaderlt.R;

import java.util.ArrayList;

/**
 * Stand-in for the image viewer: shows the image file of the extra "absolutePath" under its path
 * and its place in the extra "fileList" (the folder's or the archive's images).
 */
public class VipImage extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra("absolutePath");
        ArrayList<String> fileList = getIntent().getStringArrayListExtra("fileList");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getString(R.string.viewer_image, path, fileList == null ? 1 : fileList.size()));
        layout.addView(title);
        ImageView image = new ImageView(this);
        image.setImageBitmap(BitmapFactory.decodeFile(path));
        layout.addView(image);
        setContentView(layout);
    }
}
