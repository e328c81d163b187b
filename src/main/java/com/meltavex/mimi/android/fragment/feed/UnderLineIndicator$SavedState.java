/*
 * Parcelable snapshot of the indicator's page position, layered on the default view state so the
 * position survives recreation.
 */
package com.meltavex.mimi.android.fragment.feed;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class UnderLineIndicator$SavedState extends View.BaseSavedState {
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(Parcel source) {
            // Routes through the byte-tagged constructor, which just delegates to the private
            // Parcel reader.
            return new UnderLineIndicator$SavedState(source, (byte) 0);
        }

        public final Object[] newArray(int size) {
            return new UnderLineIndicator$SavedState[size];
        }
    };
    int position;

    private UnderLineIndicator$SavedState(Parcel in) {
        super(in);
        this.position = in.readInt();
    }

    UnderLineIndicator$SavedState(Parcel parcel, byte b) {
        this(parcel);
    }

    public UnderLineIndicator$SavedState(Parcelable superState) {
        super(superState);
    }

    /**
     * The position is written after the parent state, the same order in which the Parcel
     * constructor reads it back.
     */
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.position);
    }


}
