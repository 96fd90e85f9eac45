/*
 * Top layer of the navigation page: a destination input row and a close button whose visibility
 * and text follow the map status events passed to updata. Some statuses are recorded in mapStatus
 * for getCurrentStatus. The hot-word bar is started and stopped through the map page, and setType
 * is kept as the action sent to the search page when the input is tapped. Tapping close, or
 * calling onKeyDown, opens a confirm dialog whose ok runs exitNavi.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.android.model.PageObject;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

/**
 * 导航页面上层按钮布局
 */
public class TopView extends BaseView implements View.OnClickListener {

	private View inputLayout;
	private View closeMap;
	private MapStatus mapStatus;
	private TextView inputTV;
	private View view;
	/**
	 * Action sent to the search page: 1, 2 or 3 after setHome, setCom or setFav, and 8 at start
	 * and after cancleSet.
	 */
	private int setType = 8;
	private Context context;

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		this.context = context;
		view = LayoutInflater.from(getContext()).inflate(R.layout.navi_top_view_layout, null);
		inputTV = (TextView) view.findViewById(R.id.inputTV);
		inputTV.setOnClickListener(this);
		inputLayout = view.findViewById(R.id.inputLayout);
		closeMap = view.findViewById(R.id.closeMap);
		closeMap.setOnClickListener(this);
		this.addView(view);
	}

	@Override
	public void updata(MapStatus status, Object o) {

		Log.e("message", "status=========" + status);
		switch (status) {
		case leftDisplayBoardChang:
			// When the left board is hidden, mapStatus is cleared and the hot-word bar starts with
			// the current time; otherwise the status is kept and the bar is stopped.
			if (!mNaviManager.getmapPage().isLeftDisplayBoardVisiable()) {
				mapStatus = null;
				mNaviManager.getmapPage().startShowHotWordNav(true, 2,
						System.currentTimeMillis());
			} else {
				mapStatus = status;
				mNaviManager.getmapPage().startShowHotWordNav(false, 2, 0L);
			}
			break;
		case lockMap:
			// Without a route the input row comes back; with a route only the close button is
			// hidden.
			if (!NaviManager.getNaviManager().isRouteExist()) {
				inputLayout.setVisibility(VISIBLE);
			} else {
				closeMap.setVisibility(GONE);
			}

			break;
		// 算完路线，显示热词条
		case routed:
			mapStatus = status;

			mNaviManager.getmapPage().startShowHotWordNav(true, 4,
					System.currentTimeMillis());
			inputLayout.setVisibility(View.GONE);
			closeMap.setVisibility(GONE);

			break;
		// 删除路线，显示布局选择目的地
		case deletRoute:
			// Deleting a route stops the bar started with 4, restarts it with 2, and shows the
			// input row and the close button again.
			mapStatus = null;
			mNaviManager.getmapPage().startShowHotWordNav(false, 4, 0L);
			mNaviManager.getmapPage().startShowHotWordNav(true, 2,
					System.currentTimeMillis());
			inputLayout.setVisibility(View.VISIBLE);
			closeMap.setVisibility(View.VISIBLE);
			break;
		case setHome:
			setType = 1;
			inputTV.setText(context.getString(R.string.navi_home_sure_location));
			closeMap.setVisibility(GONE);
			break;
		case setCom:
			setType = 2;
			inputTV.setText(context.getString(R.string.navi_company_sure_location));
			closeMap.setVisibility(GONE);
			break;
		case setFav:
			setType = 3;
			inputTV.setText(context.getString(R.string.navi_fav_sure_location));
			closeMap.setVisibility(GONE);
			break;
		case routeDetail:
			mNaviManager.getmapPage().startShowHotWordNav(true, 4,
					System.currentTimeMillis());
			closeMap.setVisibility(GONE);
			break;
		case selectRoute:
			mapStatus = status;
			break;
		case startNavi:
		case startSimNavi:
			mapStatus = status;
			mNaviManager.getmapPage().startShowHotWordNav(false, 4, 0L);
			closeMap.setVisibility(GONE);
			break;
		case stopSimNavi:
			closeMap.setVisibility(GONE);
			break;
		case epidemicData:
		case skimRoute:
		case checkRouteDetail:
		case checkPoiList:
			inputLayout.setVisibility(GONE);
			closeMap.setVisibility(GONE);
			break;
		case cancleSet:
			inputLayout.setVisibility(View.VISIBLE);
			// Back to the default action, so a later tap no longer carries the home, company or
			// favourite action.
			setType = 8;
			inputTV.setText(R.string.navi_fav_sure_location);
			closeMap.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	public MapStatus getCurrentStatus() {
		return mapStatus;
	}

	@Override
	public void onClick(View v) {
		// Taps are ignored until the map reports that its setup is finished.
		if (!mNaviManager.isMapInitFinish()) {
			return;
		}
		switch (v.getId()) {
		case R.id.closeMap:
			exitNaviDialog();
			break;
		case R.id.inputTV:
			mNaviManager.getPointsOverLay().clean();
			// 跳转到搜索界面
			FilterObj obj = new FilterObj();
			obj.setAction(setType);
			mNaviManager.getmapPage().getAif().showJumpFirstPage(-1, 100, obj);

			// The input is disabled and re-enabled 500 ms later by mHandler, so a quick second tap
			// cannot open the search page twice.
			inputTV.setEnabled(false);
			mHandler.sendEmptyMessageDelayed(0, 500);
			break;

		}
	}

	/**
	 * Acts as a tap on the close button, including the map-ready check.
	 */
	public void onKeyDown() {
		onClick(closeMap);
	}

	/**
	 * Bound to the Looper of the thread that constructs this view; any message re-enables the
	 * input.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			inputTV.setEnabled(true);
		}
	};

	private void exitNaviDialog() {
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener() {

			@Override
			public void onOk() {
				// Ok records the navigation module-time event before leaving.
				StatisticsManager.getInstance().onEvent_ModuleTime(context,
						"ModuleTime_Navi", false, System.currentTimeMillis());
				exitNavi();
			}

			@Override
			public void onCancel() {

			}
		}, null);
		PopDialogManager.getInstance(getContext()).addDialogID(28);
	}

	/**
	 * Unlocks the map, clears the points and sends outCallNearBySearch, then naviCloseMap. Pages
	 * are then popped by the current page's position: 20001 pops one page and shows the previous,
	 * and 100 pops one and goes back twice. A missing page object, a null page (position -1) or
	 * any other position pops nothing. getContext() must be a MainActivity.
	 */
	public void exitNavi() {
		mNaviManager.LockMap(false);
		mNaviManager.getPointsOverLay().clean();
		mNaviManager.notifyObservers(MapStatus.outCallNearBySearch, null);
		mNaviManager.notifyObservers(MapStatus.naviCloseMap, null);
		PageObject object = NaviManager.getNaviManager().getMainActivity()
				.getCurrentPageObj();
		if (object != null) {
			int pageID = object.getPage() == null ? -1 : object.getPage().getMyViewPosition();
			if (pageID == 20001) {
				((MainActivity) getContext()).popCurrentPage();
				((MainActivity) getContext()).showPrevious(null);
			} else if (pageID == 100) {
				((MainActivity) getContext()).popCurrentPage();
				((MainActivity) getContext()).showPrevious(null);
				((MainActivity) getContext()).showPrevious(null);
			}
		}
	}
}
