/*
 * Stand-in for the map view of the map renderer (com.ellaza.map.MapView). No map is drawn: the view
 * shows a plain placeholder, and tells its draw listeners when it drew after its state changed. A
 * junction view that the engine rendered is a plain placeholder box.
 */
package com.ellaza.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.navi.ExpandView3;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
    public interface OnDrawListener {
        void onDrawBegin();

        void onDrawEnd();
    }

    private final List<OnDrawListener> mDrawListeners = new ArrayList<OnDrawListener>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mDirty = true;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void addOnDrawListener(OnDrawListener listener) {
        if (listener != null) {
            mDrawListeners.add(listener);
        }
    }

    /** Asks for a redraw; nothing is redrawn when nothing changed since the last one. */
    public void onNeedsDisplay() {
        if (mDirty) {
            invalidate();
        }
    }

    /** Called by the renderer when its state changed. */
    void markDirty() {
        mDirty = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean notify = mDirty;
        mDirty = false;
        if (notify) {
            for (OnDrawListener l : new ArrayList<OnDrawListener>(mDrawListeners)) {
                l.onDrawBegin();
            }
        }
        canvas.drawColor(Color.rgb(0xE8, 0xE4, 0xD8));
        mPaint.setColor(Color.rgb(0x55, 0x55, 0x55));
        mPaint.setTextSize(32);
        mPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("地图", getWidth() / 2f, getHeight() / 2f, mPaint);
        if (notify) {
            for (OnDrawListener l : new ArrayList<OnDrawListener>(mDrawListeners)) {
                l.onDrawEnd();
            }
        }
        Rect junction = ExpandView3.rendered(getHeight());
        if (junction != null) {
            mPaint.setColor(Color.rgb(0x44, 0x55, 0x66));
            canvas.drawRect(junction, mPaint);
            mPaint.setColor(Color.WHITE);
            canvas.drawText("路口放大图", junction.exactCenterX(), junction.exactCenterY(), mPaint);
        }
    }
}
