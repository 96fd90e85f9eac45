package com.ellaza.meldeza.launcher.models.bean.navi;

import com.ellaza.navi.RouteBase;

/** One planned route as the navigation pages hold it. */
public class RouteBean {
	public RouteBase routeBase;
}
