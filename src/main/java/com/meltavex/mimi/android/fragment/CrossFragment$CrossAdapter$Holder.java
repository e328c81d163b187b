/*
 * Caches a row's child views in its tag so recycled rows skip findViewById; header rows fill only
 * titleView.
 */
package com.meltavex.mimi.android.fragment;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CrossFragment$CrossAdapter$Holder {
    RelativeLayout itemLayout;
    TextView titleView;
    ImageView arrowView;
    TextView actionView;

    CrossFragment$CrossAdapter$Holder(CrossFragment$CrossAdapter adapter) {
    }
}
