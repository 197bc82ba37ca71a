package qd.android.support.v4.view;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * The support library's PagerAdapter under the app's package, with the names the code uses:
 * b() is getItemPosition and refresh() is notifyDataSetChanged. The support library itself is
 * served only as Android archives (AAR), which this Maven build does not put on its class path;
 * com.qd.smreader.common.view.PagerLayout is the pager that hosts it.
 */
public abstract class PagerAdapter {
    public static final int POSITION_UNCHANGED = -1;
    public static final int POSITION_NONE = -2;

    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    /** Adds the page's view to the container and returns the object that stands for the page. */
    public Object instantiateItem(ViewGroup container, int position) {
        throw new UnsupportedOperationException("instantiateItem");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        throw new UnsupportedOperationException("destroyItem");
    }

    /** Tells the adapter which page is shown now. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** Whether a shown page stays after a refresh (POSITION_UNCHANGED) or is built anew (POSITION_NONE). */
    public int b() {
        return POSITION_UNCHANGED;
    }

    /** Tells the pager that the data changed. */
    public void refresh() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
