package com.qd.smreader.zone.personal.adapter;

import android.widget.ImageView;

/** A list row's image target: the view, the URL of its image, and whether that image is shown. */
public class ViewHolder {
    public ImageView imageView;
    public boolean isDrawableShowed;
    public String imageUrl;

    public ViewHolder() {
    }

    public ViewHolder(ImageView imageView, boolean isDrawableShowed, String imageUrl) {
        this.imageView = imageView;
        this.isDrawableShowed = isDrawableShowed;
        this.imageUrl = imageUrl;
    }
}
