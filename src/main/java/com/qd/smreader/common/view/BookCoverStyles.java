package com.qd.smreader.common.view;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.common.ImageSize;
import com.qd.smreaderlt.R;

/** The sizes of book covers by style. */
public final class BookCoverStyles {
    /** The covers of recommended books. */
    public static final int DEFAULT = 0;

    private BookCoverStyles() {
    }

    /** The cover size (px) of style; every style is DEFAULT for now. */
    public static ImageSize getSize(int style) {
        android.content.res.Resources res = ApplicationInit.appContext.getResources();
        return new ImageSize((int) res.getDimension(R.dimen.recommend_default_width), (int) res.getDimension(R.dimen.recommend_default_height));
    }
}
