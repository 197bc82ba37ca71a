/*
 * Parcels the page a StyleLayout was showing, so that the list can be restored after the view
 * state is saved and recreated.
 */
package com.qd.smreader.zone.style.view;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/** StyleLayout's saved view state: the page shown and its position. */
public class SavedState extends View.BaseSavedState {
    HistoryState historyState;

    public SavedState(Parcelable superState) {
        super(superState);
    }

    private SavedState(Parcel in) {
        super(in);
        // A leading int marks whether a state follows: 1 means it does, 0 means it is absent. The
        // fields are then read in exactly the order writeToParcel writes them.
        if (in.readInt() == 1) {
            historyState = HistoryState.create(in.readInt(), in.readString(), in.readInt(), in.readInt());
            // itemStates is not parcelled, so a restored state always has itemStates set to null.
            historyState.pageBundle = in.readBundle(getClass().getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(historyState == null ? 0 : 1);
        if (historyState != null) {
            out.writeInt(historyState.historyIndex);
            out.writeString(historyState.url);
            out.writeInt(historyState.position);
            out.writeInt(historyState.offset);
            out.writeBundle(historyState.pageBundle);
        }
    }

    /**
     * Android needs this CREATOR to rebuild the state from a Parcel.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
        @Override
        public SavedState createFromParcel(Parcel in) {
            return new SavedState(in);
        }

        @Override
        public SavedState[] newArray(int size) {
            return new SavedState[size];
        }
    };
}
