/*
 * LinearLayoutManager that caps how tall its RecyclerView measures. A short list wraps its items,
 * and a longer one stops at maxHeight and scrolls.
 */
package com.bytedance.ttgame.sdk.module.account.login.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A vertical LinearLayoutManager whose RecyclerView wraps its items up to a maximum height, then scrolls. */
public class RecyclerLinearLayoutManager extends LinearLayoutManager {
    /**
     * A height in pixels, like every MeasureSpec size.
     */
    private final int maxHeight;

    public RecyclerLinearLayoutManager(Context context, int maxHeight) {
        super(context);
        this.maxHeight = maxHeight;
    }

    @Override
    public void setMeasuredDimension(Rect childrenBounds, int wSpec, int hSpec) {
        // The cap is min(maxHeight, parent size): with a 600 cap, an EXACTLY 800 spec gives 600
        // and a 500 spec gives 500. UNSPECIFIED gives 600.
        int height = View.MeasureSpec.getMode(hSpec) == View.MeasureSpec.UNSPECIFIED
                ? maxHeight : Math.min(maxHeight, View.MeasureSpec.getSize(hSpec));
        // AT_MOST lets the children's height win below the cap: 400 of content measures 400, while
        // 900 measures 600.
        super.setMeasuredDimension(childrenBounds, wSpec, View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
    }
}
