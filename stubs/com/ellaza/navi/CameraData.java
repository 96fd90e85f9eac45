/* Stand-in for a road camera ahead (com.ellaza.navi.CameraData). */
package com.ellaza.navi;

public class CameraData {
    public int type;
    public int distance;
    public int speedLimit;
}
