/*
 * Shows the navigation mini-map and its traffic progress bar over the main map, driven by
 * MapStatus events. updata mostly toggles three things together: the mapTmcProgress bar, the
 * small-view flag on mNaviManager's map view (mNaviManager comes from BaseView), and the simMap
 * container. onSurfaceChanged places the mini-map's render viewport over simMap's window position,
 * and tapping simMap asks the manager to skim the route. initView must run before updata, because
 * the fields come from the inflated layout.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.navi.NaviSessionData;
import com.ellaza.navi.RouteBase;
import com.ellaza.meldeza.launcher.common.constants.Commons;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class SimMapView extends BaseView implements View.OnClickListener{

    private View simMap;
    private MapTmcProgress mapTmcProgress;
    /**
     * Set true only after loadNaviSmallMap completes without an exception.
     */
    private boolean isSimMapInited;

    public SimMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimMapView(Context context) {
        super(context);
    }

    @Override
    public void updata(MapStatus key, Object value) {
        switch (key) {
        // Both navigation starts show the bar, the small view and the container together.
        case startNavi:
        case startSimNavi:
            mapTmcProgress.setVisibility(View.VISIBLE);
            mNaviManager.getMapView().setSmallViewVisiable(true);
            simMap.setVisibility(View.VISIBLE);
            break;
        case stopSimNavi:
            mapTmcProgress.setVisibility(View.INVISIBLE);
            mapTmcProgress.clearDrivingProgress();
            mNaviManager.getMapView().setSmallViewVisiable(false);
            simMap.setVisibility(View.INVISIBLE);
            break;
        case naviDataChange://导航界面时时数据变更
            // Live data is forwarded only while the bar is visible; the value must be a
            // NaviSessionData.
            if(mapTmcProgress.getVisibility() == View.VISIBLE){
                NaviSessionData data = (NaviSessionData) value;
                mapTmcProgress.onNaviDataChange(data);
            }
            break;
        case reRouted:
        case routeTmcUpdated:
            // Route changes are forwarded whatever the visibility, so the bar's traffic data stays
            // current while hidden.
            mapTmcProgress.routeTmcUpdated((RouteBase) value);
            break;
        case deletRoute://规划路线-被删除
            // Like stopSimNavi, a deleted route also clears the driving progress.
            mapTmcProgress.setVisibility(View.INVISIBLE);
            mapTmcProgress.clearDrivingProgress();
            mNaviManager.getMapView().setSmallViewVisiable(false);
            simMap.setVisibility(View.INVISIBLE);
            break;
        case skimRoute://浏览路线
            // Browsing the route hides the mini-map but keeps the progress, so it can be shown
            // again.
            mapTmcProgress.setVisibility(View.INVISIBLE);
            mNaviManager.getMapView().setSmallViewVisiable(false);
            simMap.setVisibility(View.INVISIBLE);
            break;
        case onLongPressDown:
            // A long press hides only the bar; the small view and its container stay.
            mapTmcProgress.setVisibility(View.INVISIBLE);
            break;
        case lockMap:// 锁定地图,有路线时显示迷你地图
            // Brought back only with a route and when Configs.isOpenMIniMap is false.
            if (mNaviManager.isRouteExist() && !Configs.isOpenMIniMap) {
                mapTmcProgress.setVisibility(View.VISIBLE);
                mNaviManager.getMapView().setSmallViewVisiable(true);
                simMap.setVisibility(View.VISIBLE);
            }
            break;
        case touchMap://滑动触发
            if (mNaviManager.isRouteExist()) {
                mapTmcProgress.setVisibility(View.INVISIBLE);
                mNaviManager.getMapView().setSmallViewVisiable(false);
                simMap.setVisibility(View.INVISIBLE);
            }
            break;
        case onSurfaceChanged:
            // The value must be a Point.
            loadNaviSmallMap((Point) value);
            break;
        default:
            break;
        }
    }

    @Override
    public void initView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.navi_simmap_tmc_layout,
                null);
        simMap = contentView.findViewById(R.id.smallmap);
        mapTmcProgress = (MapTmcProgress) contentView.findViewById(R.id.mapTmcProgress);
        simMap.setOnClickListener(this);
        this.addView(contentView);
    }

    /**
     * 载入小地图.
     *
     * @param surFaceSize 容器尺寸
     */
    public void loadNaviSmallMap(Point surFaceSize) {
        // Returns early with no viewport change when the map view is not there.
        if (mNaviManager.getMapView() == null) {
            return;
        }
        try {
            int[] local = new int[2];
            simMap.getLocationInWindow(local);
            // The viewport is simMap inset by 15 px on each side. At window position (100, 200)
            // with size 300x200, this gives Rect(115, 215, 385, 385).
            Rect smallViewPort = new Rect(local[0] + 15, local[1] + 15,
                    local[0] + simMap.getWidth() - 15, local[1] + simMap.getHeight() - 15);
            mNaviManager.getMapView().setSmallViewport(smallViewPort);
            // Renders at a third of Commons.DPI_SCALE; a scale of 1.5 gives 0.5.
            mNaviManager.getMapView().getSmallMapRenderer()
                    .setDpiFactor(Commons.DPI_SCALE / 3.0f);
            isSimMapInited = true;
        } catch (Exception e) {
            // On failure the trace is printed and isSimMapInited keeps its previous value.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.smallmap) {
            // Tapping the mini-map starts route browsing through the manager.
            mNaviManager.skimRoute(true);
        }
    }
}
