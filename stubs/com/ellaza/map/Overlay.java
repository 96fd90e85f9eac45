/* Stand-in for a map overlay of the map renderer (com.ellaza.map.Overlay); nothing is drawn. */
package com.ellaza.map;

public class Overlay {
    private boolean mHidden;

    public void setHidden(boolean hidden) {
        mHidden = hidden;
    }

    public boolean isHidden() {
        return mHidden;
    }
}
