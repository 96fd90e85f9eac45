package com.ellaza.meldeza.launcher.common.util.navi;

import com.ellaza.map.RouteOverlay;
import com.ellaza.meldeza.launcher.models.bean.navi.RouteBean;
import com.ellaza.meldeza.launcher.presenters.control.MapController;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.navi.ArrowRenderer;

import java.util.ArrayList;
import java.util.List;

/** Draws the planned routes on the main map and the turn arrow of the guided route. */
public class RouteUtil {
	private static final List<RouteOverlay> sOverlays = new ArrayList<RouteOverlay>();

	/** Only this route. */
	public static void showRoute(RouteBean route) {
		clearRouteOverLay();
		if (route == null || route.routeBase == null) {
			return;
		}
		RouteOverlay overlay = new RouteOverlay(route.routeBase);
		overlay.setSelected(true);
		add(overlay);
	}

	/** All planned routes, the selected one highlighted; it becomes the route to navigate. */
	public static void showAllRoute(int selected) {
		clearRouteOverLay();
		List<RouteBean> routes = NaviManager.getNaviManager().getRoutes();
		for (int i = 0; i < routes.size(); i++) {
			RouteOverlay overlay = new RouteOverlay(routes.get(i).routeBase);
			overlay.setSelected(i == selected);
			add(overlay);
		}
		if (selected >= 0 && selected < routes.size()) {
			NaviManager.getNaviManager().setmRouteBean(routes.get(selected));
		}
	}

	public static void clearRouteOverLay() {
		MapController map = NaviManager.getNaviManager().getMapController();
		for (RouteOverlay o : sOverlays) {
			if (map != null) {
				map.removeOverlay(o);
			}
		}
		sOverlays.clear();
	}

	/** The engine's maneuver index (an Integer) of the arrow to show on the guided route. */
	public static void updataArrow(Object data) {
		RouteBean route = NaviManager.getNaviManager().getmRouteBean();
		if (route != null && data instanceof Integer) {
			ArrowRenderer.updateByDescriptionIndex(route.routeBase, (Integer) data);
		}
	}

	public static void deleteArrow() {
		ArrowRenderer.updateByDescriptionIndex(null, -1);
	}

	private static void add(RouteOverlay overlay) {
		sOverlays.add(overlay);
		MapController map = NaviManager.getNaviManager().getMapController();
		if (map != null) {
			map.addOverlay(overlay);
		}
	}
}
