/*
 * Shows the details of one point from a search result in a scrollable panel over the map, and lets
 * the user step through the list, dial the listed numbers, open a detail page or plan a route to
 * the point. Map status events arrive through updata. epidemicData loads a result and draws all of
 * its points, checkPrePoi and checkNextPoi switch to the point at a given index, startNavi drops
 * the stored result, and routed may start a search around the route's end point. The fields
 * searchResult, poiObjList and index keep the shown result between these calls, so setRecover can
 * later show the same point again. Closing through the back button or the back key hides the
 * panel, and clears the result only when no route exists.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Commons;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.ImageCacheUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Tools;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchControl;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.NaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnlineEpidemicSearch;

import java.util.List;

public class SpecialDisplayView extends BaseView implements View.OnClickListener{
	/**
	 * Detail rows filled by showPoi: beginDate shows the orientation text, salePhone and helpPhone
	 * show the price and star values as tappable numbers, and activeMsg shows the categories.
	 */
	private TextView poiName,poiAddress,poiDis , beginDate , endDate , salePhone , helpPhone,activeMsg;
	private ImageView imageView ;
	/**
	 * Point currently on screen; the go-navigate button plans a route to this one.
	 */
	private PoiObj poiObj ;
	private ScrollView scrollView;
	private List<PoiObj> poiObjList ;
	private TextView activeMsgMores;
	/**
	 * Position in poiObjList of the shown point; reset to 0 when a search response arrives, on
	 * startNavi and in clear.
	 */
	private int index ; 
	private SearchResult searchResult ;
	/**
	 * Set when the user starts routing from this panel and cleared on startNavi; callers read it
	 * through isNeedRecover.
	 */
	private boolean isNeedRecover ;
	public SpecialDisplayView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public SpecialDisplayView(Context context) {
		super(context);
	}
	@Override
	public void initView(Context context) {
		// Inflated without a parent and then added at MATCH_PARENT in both directions, so these
		// sizes replace the layout root's own size.
		View layout = LayoutInflater.from(context).inflate(R.layout.navi_special_view_layout, null);
		addView(layout,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		poiName = (TextView)layout.findViewById(R.id.poiName);
		poiAddress = (TextView)layout.findViewById(R.id.poiAddress);
		poiDis = (TextView)layout.findViewById(R.id.poiDis);
		beginDate = (TextView)layout.findViewById(R.id.beginDate);
		endDate = (TextView)layout.findViewById(R.id.endDate);
		salePhone = (TextView)layout.findViewById(R.id.salePhone);
		helpPhone = (TextView)layout.findViewById(R.id.helpPhone);
		activeMsg = (TextView)layout.findViewById(R.id.activeMsg);
		imageView = (ImageView)layout.findViewById(R.id.poiImg);
		activeMsgMores = (TextView)layout.findViewById(R.id.activeMsgMores);
		scrollView = (ScrollView)layout.findViewById(R.id.scrollView);
		layout.findViewById(R.id.goNaviLayout).setOnClickListener(this);
		layout.findViewById(R.id.poiBack).setOnClickListener(this);
	}
	@Override
	public void updata(MapStatus status, Object o) {
		switch (status) {
		case epidemicData:
			if(o != null){
				// Map touches are intercepted while the panel shows; startNavi, clear and the
				// go-navigate click each turn this off again.
				mNaviManager.getMapView().setInterceptTouch(true);
				searchResult = (SearchResult)o;
				poiObjList = searchResult.getPois();
				mNaviManager.setLockMap(false);
				mNaviManager.getPointsOverLay().clean();
				mNaviManager.addPointOverLays(poiObjList);
				// The first point is shown by jumping the map center to it, with no animation.
				showPoi(poiObjList.get(0), false);
				// Posted so the scroll to the top runs after the new text has been laid out, not
				// against the old content height.
				scrollView.post(new Runnable() {
					
					@Override
					public void run() {
						scrollView.fullScroll(ScrollView.FOCUS_UP);
					}
				});
			}
			break;
		case checkPrePoi:
		case checkNextPoi:
			// o must be an Integer index into the list from the last loaded result; the map
			// animates to that point and a cursor line is drawn to it.
			index = (Integer)o ;
			showPoi(poiObjList.get(index), true);
			mNaviManager.drawCursorLine(poiObjList.get(index).getShowPoint());
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
			break;
		case startNavi:
			// Dropping the result makes hasEpidemicData return false, and setRecover does nothing
			// until a new result is loaded.
			index = 0 ;
			searchResult = null ;
			mNaviManager.getPointsOverLay().clean();
			mNaviManager.getMapView().setInterceptTouch(false);
			if(status == MapStatus.startNavi){
				isNeedRecover = false ;
			}
			break;
		case routed:
			// With Commons.isDestHostSearch set, a finished route starts a search around its end
			// point.
			if(Commons.isDestHostSearch){
				requesDestEpidemic();
			}
			break;
		default:
			break;
		}
	}
	public boolean isNeedRecover(){
		return isNeedRecover ;
	}
	/**
	 * Replays a kept result: it broadcasts epidemicData with it, sets zoom 9.0, passes the saved
	 * index to the bottom view as checkPrePoi, then shows the point at that index and draws its
	 * cursor line. It does nothing once the result has been dropped.
	 */
	public void setRecover(){
		if(searchResult != null){
			mNaviManager.notifyObservers(MapStatus.epidemicData, searchResult);
			mNaviManager.getMapController().setZoomLevel(9.0f);
			mNaviManager.getmapPage().getBottomView().updata(MapStatus.checkPrePoi, index);
			showPoi(poiObjList.get(index), false);
			mNaviManager.drawCursorLine(poiObjList.get(index).getShowPoint());
			scrollView.post(new Runnable() {
				
				@Override
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
	}
	/**
	 * Searches online around the route end point, passing x as longitude and y as latitude. On a
	 * non-null response the result replaces the current one, index resets to 0, the overlay is
	 * redrawn with its points and a dialog is queued. A null response leaves everything unchanged.
	 */
	private void requesDestEpidemic() {
		SearchParamBean param = new SearchParamBean();
		ISearchControl control = new OnlineEpidemicSearch();
		param.setContext(getContext());
		param.setiSearchListener(new ISearchListener() {
			
			@Override
			public void onSearchResponseSuccess(Object result, SearchParamBean param, int position) {
				if(result != null){
					searchResult = (SearchResult)result ;
					index = 0 ;
					poiObjList = searchResult.getPois();
					mNaviManager.getPointsOverLay().clean();
					mNaviManager.addPointOverLays(searchResult.getPois());
					showDailog(searchResult);
				}
			}
		});
		Point point = NaviManager.getNaviManager().getRouteEndPoi().pos ;
		param.setLongitude(point.x);
		param.setLatitude(point.y);
		control.doSearch(param);
	}
	public boolean hasEpidemicData(){
		return searchResult != null ;
	}
	/**
	 * Each optional row is shown only when its text is non-empty and hidden otherwise, so nothing
	 * from the previous point stays visible. split picks an animated move (true) or a jump (false)
	 * of the map center. A null point leaves both the panel and the map unchanged.
	 */
	private void showPoi(final PoiObj poiObj , boolean split){
		if(poiObj != null){
			this.poiObj = poiObj ;
			poiName.setText(poiObj.name);
			poiAddress.setText(poiObj.address);
			Point p = poiObj.getShowPoint() ;
			// The distance runs from the car position to the point and is formatted by
			// Tools.formatKMen before it is appended to the label.
			String distance = Tools.formatKMen(mNaviManager.getDistance(p,mNaviManager.getCarPoint()));
			poiDis.setText(getContext().getResources().getString(R.string.topic_poi_distance)+distance); 
			if(!TextUtils.isEmpty(poiObj.getOrientation())){
				beginDate.setText(poiObj.getOrientation());
				beginDate.setVisibility(View.VISIBLE);
			}else{
				beginDate.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(poiObj.getPrice())){
				String head = getContext().getString(R.string.saleHeadStr);
				SpannableString spannableString = new SpannableString(head+poiObj.getPrice());
				// Only the number after the heading is underlined: with a 4-character heading and
				// the price "12345", the span covers indexes 4 to 9.
				spannableString.setSpan(new UnderlineSpan(), head.length(), (head+poiObj.getPrice()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				salePhone.setText(spannableString);
				salePhone.setVisibility(View.VISIBLE);
				// The listener captures the final parameter, so a tap dials the number of the
				// point shown when this row was last filled.
				salePhone.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toTel(poiObj.getPrice());
					}
				});
			}else{
				salePhone.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(poiObj.getStar())){
				String head = getContext().getString(R.string.helpHeadStr);
				SpannableString spannableString = new SpannableString(head+poiObj.getStar());
				spannableString.setSpan(new UnderlineSpan(), head.length(), (head+poiObj.getStar()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				helpPhone.setText(spannableString);
				helpPhone.setVisibility(View.VISIBLE);
				helpPhone.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) { 
						toTel(poiObj.getStar());
						
					}
				});
			}else{
				helpPhone.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(poiObj.getCategories())){
				String head = getContext().getString(R.string.xianshiyouhui);
				String msg = poiObj.getCategories();
				activeMsg.setText(head+msg);
				activeMsg.setVisibility(View.VISIBLE);
			}else{
				activeMsg.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(poiObj.getDetail())){
				// A tap opens the detail value as a URL in the map page's web view, titled with
				// the point's name.
				activeMsgMores.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						toWeb(poiObj.getDetail(), poiObj.getName());
						
					}
				});
				activeMsgMores.setVisibility(View.VISIBLE);
				activeMsgMores.setText(R.string.checkxianshiyouhui);
				activeMsgMores.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			}else{
				activeMsgMores.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(poiObj.getSource())){
				// The image is loaded from the source value through a new ImageCacheUtil on each
				// call.
				new ImageCacheUtil(getContext()).disPlayHotTopicImage(imageView, poiObj.getSource(), null);
				imageView.setVisibility(View.VISIBLE);
			}else{
				imageView.setVisibility(View.GONE);
			}
			if(split){
				mNaviManager.getMapController().animateTo(p);
			}else{
				mNaviManager.getMapController().setMapCenter(p);
			}
		}
	}
	/**
	 * ACTION_CALL dials at once and needs the CALL_PHONE permission; the number goes into the tel:
	 * URI as given.
	 */
	private void toTel(String phone){
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		getContext().startActivity(intent);
	}
	private void toWeb(String url , String title){
		mNaviManager.getmapPage().getNaviWebView().showWebView(url, title);
	}

	@Override
	public void onClick(View v) {
		// When the result came from outside this page, the previous page is shown first; the panel
		// is cleared in both cases.
		if(v.getId() == R.id.poiBack){
			if(searchResult.isFromOut()){
				mNaviManager.getActivityInterface().showPrevious();
			}
			clear();
		}else if(v.getId() == R.id.goNaviLayout){
			// Marks the shown result for recovery, releases map touches and plans a route to the
			// shown point.
			isNeedRecover = true ;
			mNaviManager.getMapView().setInterceptTouch(false);
			mNaviManager.starRoutPlan(this.poiObj.getPoiFavorite());
		}
	}
	/**
	 * Hides the panel. With no route on the map, the result and its overlay are dropped and
	 * observers get cancleSet. Otherwise both are kept for setRecover and observers get
	 * clossEpidemic.
	 */
	private void clear(){
		index = 0 ;
		mNaviManager.getMapView().setInterceptTouch(false);
		this.setVisibility(View.GONE);
		if(!mNaviManager.isRouteExist()){
			searchResult = null ;
			mNaviManager.getPointsOverLay().clean();
			mNaviManager.notifyObservers(MapStatus.cancleSet, null);
		}else{
			mNaviManager.notifyObservers(MapStatus.clossEpidemic, null);
		}
		
	}
	/**
	 * Only cancel acts: it broadcasts the result and zooms to 9.0, while ok and okToNav do
	 * nothing. The content text, holding the point count, is written to the shared Configs field,
	 * and the countdown and button labels are set, all before the dialog is queued under ID 42.
	 */
	private void showDailog(final SearchResult searchResult){
		PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(new OnDialogListener() {
			
			@Override
			public void onOk() { 
			}
			
			@Override
			public void onCancel() {
				mNaviManager.notifyObservers(MapStatus.epidemicData, searchResult);
				mNaviManager.getMapController().setZoomLevel(9.0f);
			}
		}, null , new MainActivity.NavOkClickListener() {
			@Override
			public void okToNav() {
			}
		});
		
		Configs.NAV_ROUTE_EXIST_CONTENT = String.format(getResources().getString(R.string.topic_poi_content),
				searchResult.getPois().size()); 
		PopDialogManager.getInstance(getContext()).setNaviTime(5, getResources().getString(R.string.topic_poi_detail),
				getResources().getString(R.string.topic_poi_close));
		PopDialogManager.getInstance(getContext()).addDialogID(42);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key does the same as the back button and consumes the event; other keys go to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(searchResult.isFromOut()){
				mNaviManager.getActivityInterface().showPrevious();
			}
			clear();
			return true ;
		}
		return super.onKeyDown(keyCode, event);
	}


}
