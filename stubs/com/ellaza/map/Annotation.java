/* Stand-in for a marker on the map (com.ellaza.map.Annotation): position, icon and title. */
package com.ellaza.map;

import android.graphics.Point;
import android.graphics.PointF;

public class Annotation extends Overlay {
    private final Point mPosition;
    private final int mIconId;
    private final PointF mPivot;
    private String mTitle;

    public Annotation(Point position, int iconId, PointF pivot) {
        mPosition = position == null ? null : new Point(position);
        mIconId = iconId;
        mPivot = pivot;
    }

    public Point getPosition() {
        return mPosition;
    }

    public int getIconId() {
        return mIconId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
