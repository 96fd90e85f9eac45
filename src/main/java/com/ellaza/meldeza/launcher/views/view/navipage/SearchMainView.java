package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;
import com.fvwcrs.android.launcher.R;

/**
 * The search page's start screen: go home, go to the company (or set them), the nearby
 * categories and the favourites.
 */
public class SearchMainView extends BaseView implements View.OnClickListener {
	private SearchView mSearchView;
	private TextView mHomeDes;
	private TextView mComDes;

	public SearchMainView(Context context) {
		super(context);
	}

	public SearchMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.navi_search_main_layout, this, true);
		mHomeDes = (TextView) view.findViewById(R.id.tv_search_main_home_des);
		mComDes = (TextView) view.findViewById(R.id.tv_search_main_com_des);
		view.findViewById(R.id.ll_search_main_home).setOnClickListener(this);
		view.findViewById(R.id.ll_search_main_com).setOnClickListener(this);
		view.findViewById(R.id.btn_search_main_nearby).setOnClickListener(this);
		view.findViewById(R.id.btn_search_main_favorite).setOnClickListener(this);
	}

	public void setPage(SearchView searchView) {
		mSearchView = searchView;
	}

	/** Shows the saved home and company and starts following the map events. */
	public void init() {
		mNaviManager.addObserver(this);
		showAddress(mHomeDes, UserMsg.getHomeAddress());
		showAddress(mComDes, UserMsg.getComAddress());
	}

	public void removeObserver() {
		mNaviManager.deleteObserver(this);
	}

	@Override
	public void updata(MapStatus status, Object data) {
		switch (status) {
		case setHome:
		case setCom:
		case cancleSet:
			showAddress(mHomeDes, UserMsg.getHomeAddress());
			showAddress(mComDes, UserMsg.getComAddress());
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_search_main_home) {
			OutCallNaviManager.goHome(getContext());
		} else if (id == R.id.ll_search_main_com) {
			OutCallNaviManager.goCom(getContext());
		} else if (id == R.id.btn_search_main_nearby) {
			mSearchView.getPage().showContentView(2);
		} else if (id == R.id.btn_search_main_favorite) {
			mSearchView.getPage().showContentView(5);
		}
	}

	private void showAddress(TextView view, PoiFavorite poi) {
		view.setText(poi == null ? getContext().getString(R.string.navi_search_main_unset) : poi.name);
	}
}
