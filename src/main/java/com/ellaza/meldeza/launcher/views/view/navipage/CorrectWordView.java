/*
 * Shows a bar below search results that offers up to four corrected keywords or up to four cities,
 * and turns a tap on one of them into a new query on the SearchResultView given through setPage.
 * Each show method fills fixed button slots, stores the backing value in each button's tag and
 * reveals its section. onClick reads the tag back and, by its type, updates the page's keyword or
 * city and calls the page's select with a mode code and the slot index. setPage must be called
 * before any button is tapped or showCityJump runs, because both use the page without a null
 * check.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.poiquery.CityDistributionItem;
import com.ellaza.poiquery.CitySuggestionItem;
import com.ellaza.poiquery.RegionPoiItem;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.List;

public class CorrectWordView extends BaseView implements View.OnClickListener {

	//纠错部分
	private TextView mTvCorrectTip;
	
	/**
	 * Four fixed slots for corrected keywords; each slot's tag holds its keyword String, which
	 * viewCorrect reads back on click.
	 */
	private TextView mBtnWord0;
	private TextView mBtnWord1;
	private TextView mBtnWord2;
	private TextView mBtnWord3;
	
	//城市部分
	private TextView mTvCityTip;
	/**
	 * Four fixed slots for city choices; their tags hold the CityDistributionItem or
	 * CitySuggestionItem that filled them, and viewClick picks its action by that type.
	 */
	private TextView mBtnCity0;
	private TextView mBtnCity1;
	private TextView mBtnCity2;
	private TextView mBtnCity3;

	private Context mContext;
	
	/**
	 * Containers of the two sections; init hides both, and the show methods reveal one or both.
	 */
	private LinearLayout mCorrectLayout;
	private LinearLayout mCityLayout;
	
	/**
	 * Search page that receives the chosen keyword or city; it is set through setPage and used on
	 * every click.
	 */
	private SearchResultView mPage;
	
	private View mView;
	
	public CorrectWordView(Context context) {
		super(context);
	}

	public CorrectWordView(Context context,AttributeSet attrs){
		super(context, attrs);
	}
	
	@Override
	public void initView(Context context) {
		mContext =  context;
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and attached at the end of initView with full width and
		// wrapped height.
		mView = inflater.inflate(R.layout.navi_sresultpage_correct_layout, null);
		
		mCorrectLayout = (LinearLayout) mView.findViewById(R.id.ll_correct);
		mCityLayout = (LinearLayout) mView.findViewById(R.id.ll_city);
		
		//纠错部分
		mTvCorrectTip =(TextView)mView.findViewById(R.id.tv_correct_tip);
		//按钮
		
		mBtnWord0 = (TextView)mView.findViewById(R.id.btn_correct0);
		mBtnWord1 = (TextView)mView.findViewById(R.id.btn_correct1);
		mBtnWord2 = (TextView)mView.findViewById(R.id.btn_correct2);
		mBtnWord3 = (TextView)mView.findViewById(R.id.btn_correct3);
		
		//城市部分
		
		mTvCityTip= (TextView)mView.findViewById(R.id.tv_city_tip);
		
		mBtnCity0 = (TextView)mView.findViewById(R.id.btn_city0);
		mBtnCity1 = (TextView)mView.findViewById(R.id.btn_city1);
		mBtnCity2 = (TextView)mView.findViewById(R.id.btn_city2);
		mBtnCity3 = (TextView)mView.findViewById(R.id.btn_city3);
		
		
		// All eight buttons share this listener; onClick tells them apart by view id.
		mBtnWord0.setOnClickListener(this);
		mBtnWord1.setOnClickListener(this);
		mBtnWord2.setOnClickListener(this);
		mBtnWord3.setOnClickListener(this);

		mBtnCity0.setOnClickListener(this);
		mBtnCity1.setOnClickListener(this);
		mBtnCity2.setOnClickListener(this);
		mBtnCity3.setOnClickListener(this);
		
		addView(mView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	public void setPage(SearchResultView page){
		mPage  = page;
	}
	
	/**
	 * 隐藏纠错和城市部分
	 */
	public void init(){
		// Only the two sections are hidden; the view's own visibility is left as is, which is why
		// each show method also sets it to VISIBLE.
		mCorrectLayout.setVisibility(GONE);
		mCityLayout.setVisibility(GONE);
	}
	
	/**
	 * Status updates are ignored; content changes only through the show methods.
	 */
	@Override
	public void updata(MapStatus status, Object bundle) {
		
	}
	
	/**
	 * Sets both sections to the same height: type 1 gives 62 dp, type 2 gives 68 dp, and any other
	 * type leaves the current heights unchanged.
	 */
	public void setHight(int type){
		if(type==1){
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)mCorrectLayout.getLayoutParams();
			params1.height = getDp(62);
			mCorrectLayout.setLayoutParams(params1);
			
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)mCityLayout.getLayoutParams();
			params2.height = getDp(62);
			mCityLayout.setLayoutParams(params2);
		}else if(type == 2){
			LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams)mCorrectLayout.getLayoutParams();
			params1.height = getDp(68);
			mCorrectLayout.setLayoutParams(params1);
			
			LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams)mCityLayout.getLayoutParams();
			params2.height = getDp(68);
			mCityLayout.setLayoutParams(params2);
		}
		
	}
	private int getDp(int i){
		// Converts dp to pixels with the screen's display metrics and truncates to int; at density
		// 1.5, 62 dp becomes 93 px.
		int dp =(int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, i, getResources()
		        .getDisplayMetrics());
		return dp;
	}

	@Override
	public void onClick(View v) {
		// The tag is whatever the last show call stored on this button, so it may be a String or a
		// city item.
		Object obj = v.getTag();
		// Each id maps to its slot index 0 to 3; correction buttons go to viewCorrect and city
		// buttons to viewClick.
		switch(v.getId()){
		case R.id.btn_correct0:
			viewCorrect(obj,0);
			break;
		case R.id.btn_correct1:
			viewCorrect(obj,1);
			break;
		case R.id.btn_correct2:
			viewCorrect(obj,2);
			break;
		case R.id.btn_correct3:
			viewCorrect(obj,3);
			break;
		case R.id.btn_city0:
			viewClick(obj,0);
			break;
		case R.id.btn_city1:
			viewClick(obj,1);
			break;
		case R.id.btn_city2:
			viewClick(obj,2);
			break;
		case R.id.btn_city3:
			viewClick(obj,3);
			break;
		}
	}
	
	/**
	 * Acts only on a String tag: makes it the page's keyword, records it in the UserMsg suggestion
	 * history (updating an existing entry, otherwise adding a new one), and only then calls select
	 * with mode 2 and the slot index.
	 */
	private void viewCorrect(Object obj,int index){
		if(obj instanceof String){
			String key = (String)obj;
			mPage.setKeyWord(key);
			if(UserMsg.hasSuggestByWord(key)){
				UserMsg.updateSuggestWord(key);
			}else{
				UserMsg.addSuggestWord(key);
			}
			mPage.select(2,index);
		}
	}
	
	/**
	 * Chooses the select mode by the tag's type: RegionPoiItem gives 5, CityDistributionItem gives
	 * 3 and CitySuggestionItem gives 4, taking the city from name or simpleName. With any other
	 * tag nothing is selected and city_name stays empty.
	 */
	private void viewClick(Object obj,int index){
		String city_name = "";
		if(obj instanceof RegionPoiItem){
			RegionPoiItem item = (RegionPoiItem)obj;
			city_name = item.name;
			mPage.select(5,index);
		}else if(obj instanceof CityDistributionItem){
			CityDistributionItem item = (CityDistributionItem)obj;
			city_name = item.name;
			mPage.select(3,index);
		}else if(obj instanceof CitySuggestionItem){
			CitySuggestionItem item = (CitySuggestionItem)obj;
			city_name = item.simpleName;
			mPage.select(4,index);
		}
		
		// The page's city changes only when a name was found; here select runs before setCityName,
		// the reverse of the order in viewCorrect.
		if(!Utils.isNull(city_name)){
			mPage.setCityName(city_name);	
		}
	}
	/**
	 * 显示纠错提示
	 * @param keywords
	 */
	public void showCorrectWord(List<String> keywords){
		// Null or empty input returns early and leaves the bar as it was.
		if(keywords == null||keywords.size()==0){
			return;
		}
		setVisibility(VISIBLE);
		mCorrectLayout.setVisibility(VISIBLE);
		// Keywords are shown on their own here: the city section is hidden.
		mCityLayout.setVisibility(GONE);
		mTvCorrectTip.setText(mContext.getResources().getString(R.string.navi_suggest_keywords));
		
		// Slots past the list size become INVISIBLE, not GONE, so the filled buttons keep their
		// positions; with more than four keywords only the first four are shown.
		switch(keywords.size()){
		case 1:
			mBtnWord0.setText(keywords.get(0));
			mBtnWord0.setTag(keywords.get(0));
			mBtnWord0.setVisibility(VISIBLE);
			mBtnWord1.setVisibility(INVISIBLE);
			mBtnWord2.setVisibility(INVISIBLE);
			mBtnWord3.setVisibility(INVISIBLE);
			break;
		case 2:
			mBtnWord0.setText(keywords.get(0));
			mBtnWord1.setText(keywords.get(1));
			mBtnWord0.setTag(keywords.get(0));
			mBtnWord1.setTag(keywords.get(1));
			mBtnWord0.setVisibility(VISIBLE);
			mBtnWord1.setVisibility(VISIBLE);
			mBtnWord2.setVisibility(INVISIBLE);
			mBtnWord3.setVisibility(INVISIBLE);
			break;
		case 3:
			mBtnWord0.setText(keywords.get(0));
			mBtnWord1.setText(keywords.get(1));
			mBtnWord2.setText(keywords.get(2));
			mBtnWord0.setTag(keywords.get(0));
			mBtnWord1.setTag(keywords.get(1));
			mBtnWord2.setTag(keywords.get(2));
			mBtnWord0.setVisibility(VISIBLE);
			mBtnWord1.setVisibility(VISIBLE);
			mBtnWord2.setVisibility(VISIBLE);
			mBtnWord3.setVisibility(INVISIBLE);
			break;
		default:
			mBtnWord0.setText(keywords.get(0));
			mBtnWord1.setText(keywords.get(1));
			mBtnWord2.setText(keywords.get(2));
			mBtnWord3.setText(keywords.get(3));
			mBtnWord0.setTag(keywords.get(0));
			mBtnWord1.setTag(keywords.get(1));
			mBtnWord2.setTag(keywords.get(2));
			mBtnWord3.setTag(keywords.get(3));
			mBtnWord0.setVisibility(VISIBLE);
			mBtnWord1.setVisibility(VISIBLE);
			mBtnWord2.setVisibility(VISIBLE);
			mBtnWord3.setVisibility(VISIBLE);
			break;
		}
	}
	
	/**
	 * 显示城市提示 1.城市分布
	 * @param list
	 */
	public void showCityDistritView(List<CityDistributionItem> list){
		if(list == null||list.size()==0){
			return;
		}
		setVisibility(VISIBLE);
		// Unlike showCorrectWord, the correction section is left as it is, so both sections can be
		// visible together.
		mCityLayout.setVisibility(VISIBLE);
		mTvCityTip.setText(mContext.getResources().getString(R.string.navi_suggest_cities));
		// Each label is the name followed by the count, e.g. name A with num 12 gives "A (12) ",
		// and the item itself goes into the tag. Extra slots become INVISIBLE and at most four
		// items are shown.
		switch(list.size()){
		case 1:
			mBtnCity0.setText(list.get(0).name+String.format(" (%d) ", list.get(0).num));
			mBtnCity0.setTag(list.get(0));
			mBtnCity0.setVisibility(VISIBLE);
			mBtnCity1.setVisibility(INVISIBLE);
			mBtnCity2.setVisibility(INVISIBLE);
			mBtnCity3.setVisibility(INVISIBLE);
			break;
		case 2:
			mBtnCity0.setText(list.get(0).name+String.format(" (%d) ", list.get(0).num));
			mBtnCity1.setText(list.get(1).name+String.format(" (%d) ", list.get(1).num));
			mBtnCity0.setTag(list.get(0));
			mBtnCity1.setTag(list.get(1));
			mBtnCity0.setVisibility(VISIBLE);
			mBtnCity1.setVisibility(VISIBLE);
			mBtnCity2.setVisibility(INVISIBLE);
			mBtnCity3.setVisibility(INVISIBLE);
			break;
		case 3:
			mBtnCity0.setText(list.get(0).name+String.format(" (%d) ", list.get(0).num));
			mBtnCity1.setText(list.get(1).name+String.format(" (%d) ", list.get(1).num));
			mBtnCity2.setText(list.get(2).name+String.format(" (%d) ", list.get(2).num));
			mBtnCity0.setTag(list.get(0));
			mBtnCity1.setTag(list.get(1));
			mBtnCity2.setTag(list.get(2));
			mBtnCity0.setVisibility(VISIBLE);
			mBtnCity1.setVisibility(VISIBLE);
			mBtnCity2.setVisibility(VISIBLE);
			mBtnCity3.setVisibility(INVISIBLE);
			break;
		default:
			mBtnCity0.setText(list.get(0).name+String.format(" (%d) ", list.get(0).num));
			mBtnCity1.setText(list.get(1).name+String.format(" (%d) ", list.get(1).num));
			mBtnCity2.setText(list.get(2).name+String.format(" (%d) ", list.get(2).num));
			mBtnCity3.setText(list.get(3).name+String.format(" (%d) ", list.get(3).num));
			mBtnCity0.setTag(list.get(0));
			mBtnCity1.setTag(list.get(1));
			mBtnCity2.setTag(list.get(2));
			mBtnCity3.setTag(list.get(3));
			mBtnCity0.setVisibility(VISIBLE);
			mBtnCity1.setVisibility(VISIBLE);
			mBtnCity2.setVisibility(VISIBLE);
			mBtnCity3.setVisibility(VISIBLE);
			break;
		}
	}
	
	/**
	 * 显示城市提示 2.城市建议
	 * @param list
	 */
	public void showCitySuggest(List<CitySuggestionItem> list){
		if(list==null||list.size()==0){
			return;
		}
		setVisibility(VISIBLE);
		mCityLayout.setVisibility(VISIBLE);
		mTvCityTip.setText(mContext.getResources().getString(R.string.navi_suggest_cities));
		// Same slot filling as showCityDistritView, but the label is the simpleName alone.
		switch(list.size()){
		case 1:
			mBtnCity0.setText(list.get(0).simpleName);
			mBtnCity0.setTag(list.get(0));
			mBtnCity0.setVisibility(VISIBLE);
			mBtnCity1.setVisibility(INVISIBLE);
			mBtnCity2.setVisibility(INVISIBLE);
			mBtnCity3.setVisibility(INVISIBLE);
			break;
		case 2:
			mBtnCity0.setText(list.get(0).simpleName);
			mBtnCity1.setText(list.get(1).simpleName);
			mBtnCity0.setTag(list.get(0));
			mBtnCity1.setTag(list.get(1));
			mBtnCity0.setVisibility(VISIBLE);
			mBtnCity1.setVisibility(VISIBLE);
			mBtnCity2.setVisibility(INVISIBLE);
			mBtnCity3.setVisibility(INVISIBLE);
			break;
		case 3:
			mBtnCity0.setText(list.get(0).simpleName);
			mBtnCity1.setText(list.get(1).simpleName);
			mBtnCity2.setText(list.get(2).simpleName);
			mBtnCity0.setTag(list.get(0));
			mBtnCity1.setTag(list.get(1));
			mBtnCity2.setTag(list.get(2));
			mBtnCity0.setVisibility(VISIBLE);
			mBtnCity1.setVisibility(VISIBLE);
			mBtnCity2.setVisibility(VISIBLE);
			mBtnCity3.setVisibility(INVISIBLE);
			break;
		default:
			mBtnCity0.setText(list.get(0).simpleName);
			mBtnCity1.setText(list.get(1).simpleName);
			mBtnCity2.setText(list.get(2).simpleName);
			mBtnCity3.setText(list.get(3).simpleName);
			mBtnCity0.setTag(list.get(0));
			mBtnCity1.setTag(list.get(1));
			mBtnCity2.setTag(list.get(2));
			mBtnCity3.setTag(list.get(3));
			mBtnCity0.setVisibility(VISIBLE);
			mBtnCity1.setVisibility(VISIBLE);
			mBtnCity2.setVisibility(VISIBLE);
			mBtnCity3.setVisibility(VISIBLE);
			break;
		}
	}
	
	/**
	 * 显示城市提示 3.跳转至指定城市
	 * @param item
	 * @param item1
	 */
	public void showCityJump(RegionPoiItem item,CitySuggestionItem item1){
		// Both items are required; if either is null nothing changes.
		if(item ==null||item1==null){
			return;
		}
		setVisibility(VISIBLE);
		mCityLayout.setVisibility(VISIBLE);

		String name1 = item.name;
		String name2 = item1.name;
		// The page's city is switched to the jump target right away, before anything is tapped.
		mPage.setCityName(name1);
		// The tip is HTML text with the target name in a highlight colour between two white
		// fragments, rendered through Html.fromHtml.
		mTvCityTip.setText(Html.fromHtml(String.format("<font color='#ffffff'>已跳转至</font> <font color='#afbe04'>%s</font> <font color='#ffffff'>，您还可以返回以下城市查看结果：</font>", name1)));
		// Only slot 0 is used: it shows the suggestion's name and carries the suggestion item, so
		// a tap reaches viewClick's CitySuggestionItem branch, selects mode 4 and sets the city
		// from its simpleName.
		mBtnCity0.setText(name2);
		mBtnCity0.setTag(item1);
		mBtnCity0.setVisibility(VISIBLE);
		mBtnCity1.setVisibility(INVISIBLE);
		mBtnCity2.setVisibility(INVISIBLE);
		mBtnCity3.setVisibility(INVISIBLE);
	}
}
