/*
 * Shows a computed route's summary above its RouteDetailMap and follows MapStatus updates. A
 * routeDetail or checkNewTmcRoute update inflates the layout on first use, writes the
 * traffic-light count and route description into the title, and passes the RouteBase to the map. A
 * Boolean payload on those statuses instead hides the panel and discards its views. Other statuses
 * only hide or show the panel, and the two buttons start real or simulated navigation.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.RouteBase;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.RouteUtil;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class RouteDetailView extends BaseView implements OnClickListener  {
    private View		 		 mView;
    private TextView			 routeTitle;
    private TextView			 startNavi;
    private TextView			 startSimNavi;
	private MapStatus			 mapStatus;
	private RouteDetailMap		 routeDetailMap;
	private RouteBase			 mRouteBase;
	
	public RouteDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RouteDetailView(Context context) {
		super(context);
	}

	@Override
	public void initView(Context context) {
	}

	private void init() {
		mView = LayoutInflater.from(getContext()).inflate(R.layout.navi_route_detail_layout, null);
		routeTitle = (TextView) mView.findViewById(R.id.routeTitle);
		startNavi = (TextView) mView.findViewById(R.id.startNavi);
		startNavi.setOnClickListener(this);
		startSimNavi = (TextView) mView.findViewById(R.id.startSimNavi);
		startSimNavi.setOnClickListener(this);
		routeDetailMap=(RouteDetailMap) mView.findViewById(R.id.routeDetailMap);
		addView(mView);
	}
	
	/**
	 * For the two route statuses, a Boolean payload means tear down: the map is cleared and the
	 * children removed, so the next update finds no children and inflates again. Any other payload
	 * is cast to RouteBase.
	 */
	@Override
	public void updata(MapStatus object, Object moreData) {
		switch (object) {
			case checkNewTmcRoute:
			case routeDetail:
				mapStatus = object;
				if(moreData != null && moreData instanceof Boolean){
					setVisibility(View.GONE);
					if(routeDetailMap != null){
						routeDetailMap.clear();
					}
					removeAllViews();
					return;
				}
				if(getChildCount() == 0){
					init();
				}
				setVisibility(View.VISIBLE);
				mRouteBase = (RouteBase) moreData;
				StringBuffer sb=new StringBuffer();
				sb.append("红绿灯").append(mRouteBase.getTrafficLightNumber()).append("个   ");
				sb.append("途径:").append(mRouteBase.getDescription());
				routeTitle.setText(sb.toString());
				routeDetailMap.updataRouteBase(mRouteBase);
				break;
				
			case startNavi://开始导航
			case startSimNavi://开始模拟导航
				setVisibility(View.GONE);
				break;
				
			case stopSimNavi:
				setVisibility(View.VISIBLE);
				break;
				
			case routed:
				mapStatus = object;
				setVisibility(View.GONE);
				break;
				
			case checkRouteDetail: //查看单条路线
				setVisibility(View.GONE);
				break;
				
			case exitCheckRoute://退出查看单条路线
				setVisibility(View.VISIBLE);
				break;
				
			case deletRoute: //删除路线
				setVisibility(View.GONE);
				break;
				
			case outCallNearBySearch: //线路搜索周边
				// When a payload arrives and the panel is showing, a back key press is passed to
				// the map page.
				if(moreData!=null){
					if(getVisibility()==View.VISIBLE){
						mNaviManager.getmapPage().onKeyDown(KeyEvent.KEYCODE_BACK, null);
					}
				}
				break;

			default:
				break;
		}
	}
	
	/** 开始导航 */
	public void onClickStartNavi() {
		// Goes through onClick, so starting from code and starting by tapping follow one path.
		onClick(startNavi);
	}
	
	/** 开始模拟导航*/
	public void onClickStartSimNavi() {
		onClick(startSimNavi);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
			case R.id.startNavi: //开始导航
				NaviManager.getNaviManager().startNavi();
				break;
				
			case R.id.startSimNavi: //开始模拟导航
				// Simulation uses the route bean already stored in the manager, which
				// RouteDetailMap sets when an item is tapped, and not this view's mRouteBase; the
				// map is locked only after the simulation has started.
				RouteUtil.showRoute(mNaviManager.getmRouteBean());
				mNaviManager.getmNaviSession().takeRoute(mNaviManager.getmRouteBean().routeBase);
				mNaviManager.getmNaviSession().startSimulation();
				mNaviManager.LockMap(true);
				break;

			default:
				break;
		}
	}
}
