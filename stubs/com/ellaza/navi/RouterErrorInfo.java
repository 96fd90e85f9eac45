/* Stand-in for the navigation engine's routing error (com.ellaza.navi.RouterErrorInfo, event 5). */
package com.ellaza.navi;

public class RouterErrorInfo {
    /** 1 = no start or end point, 2 = start and end are the same place. */
    public int errCode;

    public RouterErrorInfo(int errCode) {
        this.errCode = errCode;
    }
}
