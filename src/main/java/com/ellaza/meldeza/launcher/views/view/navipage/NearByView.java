/*
 * A panel of nearby-category shortcuts that turns each tap into a keyword search on its owning
 * SearchPage. initView inflates the layout and registers this view as the click listener for every
 * category item. onClick maps the tapped id to a keyword string resource and a numeric type code.
 * goSearch resolves the keyword, stores both on the page with setSearchParam, then starts the
 * search with the current network-link state. initView and setPage must both have run before the
 * first tap, because goSearch reads mContext and mPage.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.NetInfoUtil;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class NearByView extends BaseView implements View.OnClickListener{

	/**
	 * Set only in initView; goSearch uses it to resolve the keyword string resources.
	 */
	private Context mContext;
	/**
	 * Root of the inflated layout; every clickable category item is looked up under it.
	 */
	private View mView;
	/**
	 * Page that receives the search parameters and runs the search; it is set only through
	 * setPage.
	 */
	private SearchPage mPage;

	public NearByView(Context context) {
		super(context);
	}

	public NearByView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化视图
	 */
	@Override
	public void initView(Context context) {
		mContext = context;
		// Inflated without a parent, so the layout is attached only by the addView call below,
		// with match-parent params.
		mView = LayoutInflater.from(context).inflate(R.layout.navi_nearby_layout, null);
		// Runs right after inflation because setListener looks up ids in mView, which is null
		// until the line above.
		setListener();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		addView(mView, layoutParams);
	}
	
	/*
	 * 为各分类项添加点击事件
	 */
	private void setListener() {
		// Every id registered here has a matching case in onClick; an id with no case would fall
		// to default and do nothing.
		mView.findViewById(R.id.ll_nearby_gas).setOnClickListener(this);
		mView.findViewById(R.id.ll_nearby_park).setOnClickListener(this);
		mView.findViewById(R.id.ll_nearby_car_service).setOnClickListener(this);
		mView.findViewById(R.id.ll_nearby_toilet).setOnClickListener(this);
		
		mView.findViewById(R.id.tv_nearby_china_food).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_west_food).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_fast_food).setOnClickListener(this);
		
		mView.findViewById(R.id.tv_nearby_hotel_chain).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_hotel_five_star).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_hotel_three_star).setOnClickListener(this);

		mView.findViewById(R.id.tv_nearby_bars).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_bath).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_scenic).setOnClickListener(this);
		
		mView.findViewById(R.id.tv_nearby_carkeep).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_4s).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_charging).setOnClickListener(this);
		
		mView.findViewById(R.id.tv_nearby_supermarket).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_shop_medicine).setOnClickListener(this);
		mView.findViewById(R.id.tv_nearby_atm).setOnClickListener(this);
		
		// Group header rows; each searches its whole category key rather than a single subtype.
		mView.findViewById(R.id.ll_food).setOnClickListener(this);
		mView.findViewById(R.id.ll_hotel).setOnClickListener(this);
		mView.findViewById(R.id.ll_lie).setOnClickListener(this);
		mView.findViewById(R.id.ll_traffic).setOnClickListener(this);
		mView.findViewById(R.id.ll_live).setOnClickListener(this);
	}

	/*
	 * 设置所属的搜索页面
	 */
	public void setPage(SearchPage page) {
		mPage = page;
	}
	@Override
	public void onClick(final View v) {
		// Each case passes a keyword resource and a type code that goSearch forwards unchanged,
		// e.g. tapping ll_nearby_gas resolves navi_nearby_gas_key and sends it with 150.
		int id = v.getId();
		switch (id) {
		//美食
		case R.id.ll_food:
			goSearch(R.string.navi_nearby_food_key,169);
			break;
		//宾馆酒店
		case R.id.ll_hotel:
			goSearch(R.string.navi_nearby_hotel_key,254);
			break;
		//休闲娱乐
		case R.id.ll_lie:
			goSearch(R.string.navi_nearby_leisure_key,208);
			break;
		//交通设施
		case R.id.ll_traffic:
			goSearch(R.string.navi_nearby_traffic_key,432);
			break;
		//日常生活
		case R.id.ll_live:
			goSearch(R.string.navi_nearby_live_key,274);
			break;
		//加油站
		case R.id.ll_nearby_gas:
			goSearch(R.string.navi_nearby_gas_key,150);
			break;
		//附近停车场
		case R.id.ll_nearby_park:
			goSearch(R.string.navi_nearby_park_key,163);
			break;
		//汽车维修
		case R.id.ll_nearby_car_service:
			goSearch(R.string.navi_nearby_car_service_key,149);
			break;
		//公共厕所
		case R.id.ll_nearby_toilet:
			goSearch(R.string.navi_nearby_toilet_key,416);
			break;
		//中餐厅
		case R.id.tv_nearby_china_food:
			goSearch(R.string.navi_nearby_china_food_key,171);
			break;
		//西餐厅
		case R.id.tv_nearby_west_food:
			goSearch(R.string.navi_nearby_west_food_key,184);
			break;
		//快餐连锁
		case R.id.tv_nearby_fast_food:
			goSearch(R.string.navi_nearby_fast_food_key,193);
			break;
		//连锁酒店
		case R.id.tv_nearby_hotel_chain:
			goSearch(R.string.navi_nearby_hotel_chain2_key,259);
			break;
		//五星酒店
		case R.id.tv_nearby_hotel_five_star:
			goSearch(R.string.navi_nearby_hotel_five_star_key,267);
			break;
		//三星酒店
		case R.id.tv_nearby_hotel_three_star:
			goSearch(R.string.navi_nearby_hotel_three_star_key,265);
			break;
		//酒吧
		case R.id.tv_nearby_bars:
			goSearch(R.string.navi_nearby_bars_key,192);
			break;
		//洗浴
		case R.id.tv_nearby_bath:
			goSearch(R.string.navi_nearby_bath_key,216);
			break;
		//景点
		case R.id.tv_nearby_scenic:
			goSearch(R.string.navi_nearby_scenic_key,236);
			break;
		case R.id.tv_nearby_carkeep:
			goSearch(R.string.navi_nearby_carkeep_key,164);
			break;
		//汽车4S
		case R.id.tv_nearby_4s:
			// This is the only negative code in the table; it is forwarded like the others, with
			// no check here.
			goSearch(R.string.navi_nearby_4s_key,-400);
			break;
		//汽车充电站
		case R.id.tv_nearby_charging:
			goSearch(R.string.navi_nearby_charging_key,162);
			break;
		//超市
		case R.id.tv_nearby_supermarket:
			goSearch(R.string.navi_nearby_supermarket_key,275);
			break;
		//药店
		case R.id.tv_nearby_shop_medicine:
			goSearch(R.string.navi_nearby_shop_medicine_key,470);
			break;
		//自动提款机
		case R.id.tv_nearby_atm:
			goSearch(R.string.navi_nearby_atm_key,347);
			break;
		default:
			break;
		}

	}
	
	private void goSearch(int id,int poiSearchtype){
		// Resolved at tap time, so the keyword comes from the context's current resources.
		String key=mContext.getString(id);
		// Every entry of this panel passes true as the third argument.
		mPage.setSearchParam(key,poiSearchtype,true);
		// The network state is read after the parameters are stored, and it is the only argument
		// the page's search call receives.
		boolean  b= NetInfoUtil.getInstance().isNetLinked();
		mPage.startSearchByKeyword(b);
	}

	@Override
	public void updata(MapStatus mode, Object userData) {

	}
	

	private void clear() {

	}

	/**
	 * 处理回退按钮
	 */
	public boolean onBack() {
		// clear does nothing, so back is always reported as handled.
		clear();
		return true;
	}

	public void init() {

	}


}
