/* Stand-in for the navigation engine's routing result (com.ellaza.navi.RouteCollection, event 3). */
package com.ellaza.navi;

public class RouteCollection {
    public int num;
    public RouteBase[] routes;

    public RouteCollection(RouteBase[] routes) {
        this.routes = routes;
        this.num = routes.length;
    }
}
