/* Stand-in for the traffic-state sections of a route (com.ellaza.navi.TmcSections). */
package com.ellaza.navi;

public class TmcSections {
    public int length;
    /** 1 free, 2 slow, 3 jammed, other = unknown. */
    public int[] states;
    public int[] pixels;
    /** End of each section as a fraction 0..1 of the route. */
    public float[] ends;

    /** One section of unknown state over the whole length. */
    static TmcSections unknown(int pixels) {
        TmcSections t = new TmcSections();
        t.length = 1;
        t.states = new int[] { 0 };
        t.pixels = new int[] { pixels };
        t.ends = new float[] { 1f };
        return t;
    }
}
