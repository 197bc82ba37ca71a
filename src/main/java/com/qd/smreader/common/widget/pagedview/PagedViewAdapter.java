package com.qd.smreader.common.widget.pagedview;

import android.widget.BaseAdapter;

/** The pages of a PagedView: getCount() pages, page i being getView(i, ...). */
public abstract class PagedViewAdapter extends BaseAdapter {
}
