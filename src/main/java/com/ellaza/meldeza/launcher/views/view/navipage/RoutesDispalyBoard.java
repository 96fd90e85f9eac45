/*
 * Route choice board showing up to three planned routes held by the navigation manager, each row
 * with its length, estimated time and a lights/toll label, and tracking which route is selected.
 * Notifications arriving in updata rebuild or reshape the rows. A finished plan fills them and
 * selects the first route. A detail notification switches to toll-only labels and hides the
 * settings button. Leaving a route check or simulation re-applies the stored selection. Row taps,
 * back and settings report to the manager through observer notifications, and settings also opens
 * the RouteSetingView panel.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.RouteBase;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.common.util.navi.RouteUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Tools;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.RouteBean;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.List;

/**
 * 显示搜索到的路线
 */
public class RoutesDispalyBoard extends BaseView implements View.OnClickListener {
	private View line01, line02, line03, line04, route_plan_seting, routeLayout01, routeLayout02, routeLayout03;
	private TextView route_dis01, route_dis02, route_dis03, route_time01, route_time02, route_time03, lights_count01, lights_count02,
			lights_count03;
	/**
	 * Selected row, 0 to 2, kept so that back and route-check exit restore the same selection.
	 */
	private int routeIndex;

	public RoutesDispalyBoard(Context context) {
		super(context);
	}

	public RoutesDispalyBoard(Context context, AttributeSet atts) {
		super(context, atts);
	}

	@Override
	public void initView(Context context) {
		// Every view field is assigned only here, so the other methods assume this has run.
		View routeView = LayoutInflater.from(context).inflate(R.layout.navi_route_select_layout, null);
		this.addView(routeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		View backRoute = routeView.findViewById(R.id.back_route);
		backRoute.setOnClickListener(this);

		route_plan_seting = routeView.findViewById(R.id.route_plan_seting);
		route_plan_seting.setOnClickListener(this);

		line01 = routeView.findViewById(R.id.route_line01);
		line02 = routeView.findViewById(R.id.route_line02);
		line03 = routeView.findViewById(R.id.route_line03);
		line04 = routeView.findViewById(R.id.route_line04);

		route_dis01 = (TextView) routeView.findViewById(R.id.route_dis01);
		route_dis02 = (TextView) routeView.findViewById(R.id.route_dis02);
		route_dis03 = (TextView) routeView.findViewById(R.id.route_dis03);

		route_time01 = (TextView) routeView.findViewById(R.id.route_time01);
		route_time02 = (TextView) routeView.findViewById(R.id.route_time02);
		route_time03 = (TextView) routeView.findViewById(R.id.route_time03);

		lights_count01 = (TextView) routeView.findViewById(R.id.lights_count01);
		lights_count02 = (TextView) routeView.findViewById(R.id.lights_count02);
		lights_count03 = (TextView) routeView.findViewById(R.id.lights_count03);

		routeLayout01 = routeView.findViewById(R.id.routeLayout01);
		routeLayout02 = routeView.findViewById(R.id.routeLayout02);
		routeLayout03 = routeView.findViewById(R.id.routeLayout03);
		routeLayout01.setOnClickListener(this);
		routeLayout02.setOnClickListener(this);
		routeLayout03.setOnClickListener(this);
	}

	/**
	 * Shows only the first row, filled from the given route rather than the manager's list, and
	 * hides the lower separators. That row's label keeps its earlier text.
	 */
	private void creatTmcNewRouteView(RouteBase newRouteBase) {
		routeLayout01.setVisibility(View.VISIBLE);
		routeLayout02.setVisibility(View.GONE);
		routeLayout03.setVisibility(View.GONE);
		line03.setVisibility(View.GONE);
		line04.setVisibility(View.GONE);
		route_dis01.setText(Tools.formatKMen(newRouteBase.getLength()));
		route_time01.setText(Utils.formatTimeCN(newRouteBase.getEstimatedTime()));
	}

	/**
	 * 创建路线详细视图
	 * @param selectRouteIndex 选中的路线
	 */
	private void creatRouteItemView(final int selectRouteIndex, boolean selectFromTmc) {
		List<RouteBean> routes = NaviManager.getNaviManager().getRoutes();
		// 0 and 8 are View.VISIBLE and View.GONE. With two routes, rows 1 and 2 show, row 3 hides,
		// line03 shows and line04 hides. Routes past the third get no row.
		this.routeLayout01.setVisibility(routes.size() > 0 ? 0 : 8);
		this.routeLayout02.setVisibility(routes.size() > 1 ? 0 : 8);
		this.routeLayout03.setVisibility(routes.size() > 2 ? 0 : 8);
		this.line01.setVisibility(View.VISIBLE);
		this.line02.setVisibility(View.VISIBLE);
		this.line03.setVisibility(routes.size() > 1 ? 0 : 8);
		this.line04.setVisibility(routes.size() > 2 ? 0 : 8);
		selectRoute(selectRouteIndex);
		this.mNaviManager.notifyObservers(MapStatus.selectRoute, selectFromTmc);
		for (int i = 0; i < routes.size(); i++) {
			RouteBean bean = routes.get(i);
			if (i == 0) {
				this.route_dis01.setText(Tools.formatKMen(bean.routeBase.getLength()));
				this.route_time01.setText(Utils.formatTimeCN(bean.routeBase.getEstimatedTime()));
			} else if (i == 1) {
				this.route_dis02.setText(Tools.formatKMen(bean.routeBase.getLength()));
				this.route_time02.setText(Utils.formatTimeCN(bean.routeBase.getEstimatedTime()));
			} else if (i == 2) {
				this.route_dis03.setText(Tools.formatKMen(bean.routeBase.getLength()));
				this.route_time03.setText(Utils.formatTimeCN(bean.routeBase.getEstimatedTime()));
			}
		}
		setlightsText(false);
	}

	/**
	 * 显示路线详细信息
	 */
	private void setlightsText(boolean isTmc) {
		List<RouteBean> routes = NaviManager.getNaviManager().getRoutes();
		for (int i = 0; i < routes.size(); i++) {
			RouteBean bean = routes.get(i);
			StringBuilder sb = new StringBuilder();
			if (isTmc) {
				int tollPrice = bean.routeBase.getToolCharge();
				if (tollPrice > 0) {
					sb.append("过路费约").append(tollPrice).append("元");
				}
			} else {
				sb.append("红绿灯").append(bean.routeBase.getTrafficLightNumber()).append("个");

				int tollPrice = bean.routeBase.getToolCharge();
				if (tollPrice > 0) {
					sb.append(" 过路费约").append(tollPrice).append("元");
				}
			}
			if (i == 0) {
				if (sb.length() > 0) {
					this.lights_count01.setText(sb.toString());
					this.lights_count01.setVisibility(View.VISIBLE);
				} else {
					this.lights_count01.setVisibility(View.GONE);
				}
			} else if (i == 1) {
				if (sb.length() > 0) {
					this.lights_count02.setText(sb.toString());
					this.lights_count02.setVisibility(View.VISIBLE);
				} else {
					this.lights_count02.setVisibility(View.GONE);
				}
			} else if (i == 2) {
				if (sb.length() > 0) {
					this.lights_count03.setText(sb.toString());
					this.lights_count03.setVisibility(View.VISIBLE);
				} else {
					this.lights_count03.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * When the detail view is open, routeDetail is re-sent with the manager's current route so the
	 * detail follows the new selection.
	 */
	private void selectRoute(int selectRouteIndex) {
		LogManager.ds("message", "selectRoute" + selectRouteIndex);
		this.routeIndex = selectRouteIndex;
		RouteUtil.showAllRoute(selectRouteIndex);
		setRoutesSyle(selectRouteIndex);
		if (this.mNaviManager.getmapPage().isRouteDetailViewVisiable()) {
			RouteBean bean = this.mNaviManager.getmRouteBean();
			this.mNaviManager.notifyObservers(MapStatus.routeDetail, bean.routeBase);
		}
	}

	/**
	 * line01 and line04 follow only index 0 and index 2, line02 follows 0 or 1, and line03 follows
	 * 1 or 2. Index 1 therefore selects line02 and line03 only.
	 */
	private void setRoutesSyle(int selectRouteIndex) {
		this.line01.setSelected(selectRouteIndex == 0);
		this.line02.setSelected((selectRouteIndex == 0) || (selectRouteIndex == 1));
		this.line03.setSelected((selectRouteIndex == 1) || (selectRouteIndex == 2));
		this.line04.setSelected(selectRouteIndex == 2);

		this.route_dis01.setSelected(selectRouteIndex == 0);
		this.route_dis02.setSelected(selectRouteIndex == 1);
		this.route_dis03.setSelected(selectRouteIndex == 2);

		this.route_time01.setSelected(selectRouteIndex == 0);
		this.route_time02.setSelected(selectRouteIndex == 1);
		this.route_time03.setSelected(selectRouteIndex == 2);

		this.lights_count01.setSelected(selectRouteIndex == 0);
		this.lights_count02.setSelected(selectRouteIndex == 1);
		this.lights_count03.setSelected(selectRouteIndex == 2);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.back_route:
			// With the detail view open, back only closes it, restores the settings button and
			// rebuilds the rows around the stored index; the route is kept.
			if (this.mNaviManager.getmapPage().isRouteDetailViewVisiable()) {
				this.mNaviManager.notifyObservers(MapStatus.routeDetail, false);
				this.route_plan_seting.setVisibility(View.VISIBLE);
				creatRouteItemView(this.routeIndex, false);
				return;
			}
			// Otherwise the route is dropped. Unless isBackToEpidemicView holds, the page returns
			// to the previous screen when the plan did not start from the map route plan. If it
			// did, the POI list is rechecked when isRouteBoardBackToPioBorad is true. Either way
			// the from-map flag is then cleared.
			this.mNaviManager.removeRoute();
			if (!this.mNaviManager.getmapPage().getLeftDisplayBoardView().isBackToEpidemicView()) {
				if (!this.mNaviManager.isFromMapRoutePlan()) {
					this.mNaviManager.getActivityInterface().showPrevious();
				} else if (this.mNaviManager.isRouteBoardBackToPioBorad()) {
					this.mNaviManager.getmapPage().getBottomView().reCheckPoiList();
				}
				this.mNaviManager.setFromMapRoutePlan(false);
			}
			break;
		case R.id.routeLayout01:
			// Taps notify with true, unlike the false sent when rows are rebuilt after a new plan.
			selectRoute(0);
			this.mNaviManager.notifyObservers(MapStatus.selectRoute, true);
			return;
		case R.id.routeLayout02:
			selectRoute(1);
			this.mNaviManager.notifyObservers(MapStatus.selectRoute, true);
			return;
		case R.id.routeLayout03:
			selectRoute(2);
			this.mNaviManager.notifyObservers(MapStatus.selectRoute, true);
			return;
		case R.id.route_plan_seting:
			this.mNaviManager.notifyObservers(MapStatus.routeSeting, true);
			this.mNaviManager.getmapPage().getRouteSetingView().openRouteSeting();
		}
	}

	@Override
	public void updata(MapStatus state, Object obj) {
		switch (state) {
		case checkNewTmcRoute:
			creatTmcNewRouteView((RouteBase) obj);
			break;

		case routed:
			// A hidden settings button means detail mode was on; leaving it passes 8 (View.GONE)
			// to setRouteDetailView. A new plan always selects route 0.
			if (this.route_plan_seting.getVisibility() == View.GONE) {
				this.route_plan_seting.setVisibility(View.VISIBLE);
				this.mNaviManager.getmapPage().setRouteDetailView(8);
			}
			creatRouteItemView(0, false);
			break;

		case routeDetail:
			// A false Boolean is the close signal sent by the back button and is ignored. Any
			// other payload enters detail mode.
			if ((obj instanceof Boolean) && !((Boolean) obj)) {
				return;
			}
			setlightsText(true);

			this.route_plan_seting.setVisibility(View.GONE);
			List<RouteBean> routes = NaviManager.getNaviManager().getRoutes();
			// line04 always stays hidden here, and two routes show only line01 and line02. Route
			// counts outside 1 to 3 leave the separators unchanged.
			if (routes.size() == 1) {
				this.line01.setVisibility(View.GONE);
				this.line02.setVisibility(View.GONE);
				this.line03.setVisibility(View.GONE);
				this.line04.setVisibility(View.GONE);
			} else if (routes.size() == 2) {
				this.line01.setVisibility(View.VISIBLE);
				this.line02.setVisibility(View.VISIBLE);
				this.line03.setVisibility(View.GONE);
				this.line04.setVisibility(View.GONE);
			} else if (routes.size() == 3) {
				this.line01.setVisibility(View.VISIBLE);
				this.line02.setVisibility(View.VISIBLE);
				this.line03.setVisibility(View.VISIBLE);
				this.line04.setVisibility(View.GONE);
			}
			break;
		case exitCheckRoute:
		case stopSimNavi:
			// Restores the stored selection on the map before unlocking it and calling
			// skimRoute(false).
			selectRoute(this.routeIndex);
			this.mNaviManager.setLockMap(false);
			this.mNaviManager.skimRoute(false);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the same handler as the on-screen back button and always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClick(findViewById(R.id.back_route));
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
