/*
 * Adds the same spacing on all four sides of every RecyclerView item. The sizes are read once from
 * dimension resources when the decoration is built. onDrawOver draws nothing; it only logs each
 * visible child's width and height.
 */
package com.meldeza.android.welink.control.input.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.meldeza.android.welink.control.input.R;
import com.meldeza.android.welink.control.input.util.LogManager;

public class RecycleSpaceItemDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;
    private int left;
    private int right;
    private int bottom;
    private int top;

    public RecycleSpaceItemDecoration(Context context) {
        mContext = context;
        top  = getPxByDimens(R.dimen.recycle_top);
        bottom =  getPxByDimens(R.dimen.recycle_bottom);
        left =  getPxByDimens(R.dimen.recycle_left);
        right =  getPxByDimens(R.dimen.recycle_right);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = parent.getChildAt(i);
            LogManager.d("item","width = " + view.getWidth() + "  heigh = " + view.getHeight());
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Every item gets the same offsets, so the gap between neighbouring items is the right
        // offset plus the left one.
        outRect.top = top;
        outRect.bottom = bottom;
        outRect.left = left;
        outRect.right = right;
    }

    public int getPxByDimens(int value) {
        // getDimensionPixelSize converts the dimension to a whole number of pixels for the current
        // display.
        return mContext.getResources().getDimensionPixelSize(value);
    }
}
