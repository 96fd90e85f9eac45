/* Stand-in for the navigation engine's session parameters (com.ellaza.navi.NaviSessionParams). */
package com.ellaza.navi;

public class NaviSessionParams {
    public boolean autoTakeRoute;
    public boolean enableOnlineJunctionView;
    public boolean useNaviCoreGPS;
    public int modules;
}
