/*
 * Draws a divider after each attached child of a RecyclerView and reserves matching space below
 * each item (vertical) or to its right (horizontal). The constructor fixes the drawable and the
 * thickness. getItemOffsets uses that thickness to make room, and onDraw paints the drawable next
 * to each child, so both must use the same size rule. A custom size of 0 falls back to the
 * drawable's intrinsic height.
 */
package com.ellaza.meldeza.launcher.views.view.navipage.download;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntDef;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.presenters.control.LayouteUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Theme attribute read only when no custom drawable is passed; index 0 of the resulting
     * TypedArray is this entry.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    public static final int HORIZONTAL = LinearLayoutManager.HORIZONTAL;

    public static final int VERTICAL = LinearLayoutManager.VERTICAL;

    @IntDef({HORIZONTAL, VERTICAL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Orientation {
    }

    private Drawable mDivider;
    private int mOrientation;
    /**
     * Divider thickness in pixels; 0 means mDivider's intrinsic height is used for both drawing
     * and offsets.
     */
    private int mCustomSize;

    public DividerItemDecoration(Context context, @Orientation int orientation) {
        this(context, orientation, null, 0);
    }

    /**
     * A null customDivider loads the theme's listDivider, so the theme must supply one, because
     * the drawing, colouring and offset methods all dereference mDivider; the TypedArray is
     * recycled right after the single read.
     */
    public DividerItemDecoration(Context context, @Orientation int orientation, Drawable customDivider, int customSize) {
        if (customDivider == null) {
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDivider = a.getDrawable(0);
            a.recycle();
        } else {
            mDivider = customDivider;
        }
        mCustomSize = customSize;
        setOrientation(orientation);
    }

    /**
     * Only the two LinearLayoutManager constants are accepted and anything else throws, so
     * onDraw's else branch always means HORIZONTAL.
     */
    private void setOrientation(@Orientation int orientation) {
        if (orientation != HORIZONTAL && orientation != VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        mOrientation = orientation;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent) {
        if (mOrientation == VERTICAL) {
            drawVertical(canvas, parent);
        } else {
            drawHorizontal(canvas, parent);
        }
    }

    /**
     * SRC mode replaces the drawable's pixels with the given color, so the whole divider strip
     * becomes that solid color.
     */
    public void setDividerColor(int color) {
        mDivider.setColorFilter(color, PorterDuff.Mode.SRC);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // The strip starts past the child's bottom margin and is mCustomSize thick; e.g. child
            // bottom 200, bottomMargin 4, size 2 gives top 204 and bottom 206, across the parent's
            // padded width.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + (mCustomSize == 0 ? mDivider.getIntrinsicHeight() : mCustomSize);
            // inset the divider by dp10 on both sides
            mDivider.setBounds(left + LayouteUtils.getPxByDimens(R.dimen.dp10), top, right - LayouteUtils.getPxByDimens(R.dimen.dp10), bottom);
            mDivider.draw(c);
        }
    }

    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Mirror of drawVertical along the x axis: the strip starts past the right margin,
            // spans the parent's padded height, and its width follows the same size rule.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + (mCustomSize == 0 ? mDivider.getIntrinsicHeight() : mCustomSize);
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Same size rule as drawing; e.g. customSize 0 with a 2px-high drawable reserves 2px per
        // item.
        int size = mCustomSize == 0 ? mDivider.getIntrinsicHeight() : mCustomSize;

        // Vertical lists reserve the space below each item and horizontal lists to its right,
        // where drawVertical and drawHorizontal paint.
        if (mOrientation == VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }
}
