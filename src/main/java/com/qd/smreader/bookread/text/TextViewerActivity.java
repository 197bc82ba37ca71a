package com.qd.smreader.bookread.text;

import com.qd.smreader.BaseActivity;

/** The text reader; the reader's issue fills it. */
public class TextViewerActivity extends BaseActivity {
}
