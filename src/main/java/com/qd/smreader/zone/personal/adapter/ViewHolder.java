package com.qd.smreader.zone.personal.adapter;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.qd.smreader.common.ImageSize;

/** A row's image view and the URL of the image it should show, for AvatarPullover.pullDrawable. */
public class ViewHolder {
    public ImageView imageView;
    public String imageUrl;
    /** The image's kind (1001: an avatar), its size, and whether it is on screen already. */
    public int imageType;
    public ImageSize imageShape;
    public boolean isDrawableShowed;
    /** The row's list and position, so a late image goes only to a row still showing it. */
    public int position;
    public AbsListView absListView;

    public ViewHolder() {
    }

    public ViewHolder(ImageView imageView, boolean isDrawableShowed, String url) {
        this.imageView = imageView;
        this.isDrawableShowed = isDrawableShowed;
        this.imageUrl = url;
    }
}
