/*
 * Runs a weather page with two swipeable panels, today's conditions and a forecast, plus a pair of
 * indicator images that follow the selected panel. A WeatherPresenter created in the constructor
 * drives the page. It gets coordinates from setFilterObj, or from the refresh and empty-state
 * clicks once location permission is granted. It then calls back through the IWeatherView methods
 * to show loading, the empty state, current weather, indices, the forecast and the update time.
 * strWeather holds the composed weather-and-wind line, and mCurCity remembers the last city so the
 * traffic restriction lookup runs only when the city changes. Configs.STR_LIMIT keeps the
 * restriction text across calls.
 */
package com.ellaza.meldeza.launcher.weather.views;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.scale.ScaleFrameLayout;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.XPermissionManager;
import com.ellaza.meldeza.launcher.weather.models.api.WeatherCallback;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherAlarmBean;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherData;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherManager;
import com.ellaza.meldeza.launcher.weather.presenters.WeatherPresenter;
import com.ellaza.meldeza.launcher.weather.views.adapters.WeatherPagerAdapter;
import com.ellaza.meldeza.launcher.weather.views.interfaces.IWeatherView;
import com.ellaza.meldeza.launcher.weather.views.widget.ForecastView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IWeatherView so the presenter can push data into the widgets, and OnClickListener for
 * the refresh icon and the empty-state text.
 */
public class WeatherPage extends BasePage implements IWeatherView ,View.OnClickListener {

    private Context context;
    private ActivityInterface anInterface;
    private View view;
    private ViewPager vpContent;
    /**
     * 索引 Tab
     */
    private ScaleImageView imvPageOne;
    /**
     * 概览 Tab
     */
    private ScaleImageView imvPageTwo;
    /**
     * 当前天气状况、风向等信息
     */
    private String strWeather;
    /**
     * 用于切换页面
     */
    private ScaleLinearLayout lnlytIndicator;
    /**
     * 加载对话框
     */
    private LinearLayout mLoadingDialog;
    private ScaleFrameLayout lnlytEmpty;
    private WeatherPresenter presenter;

    private View viewToday;
    private ScaleTextView tvCity;
    private ScaleImageView imvRefresh;
    private ScaleTextView tvUpdateTime;
    private ScaleTextView tvTemperature;
    private ScaleTextView tvWeatherNWind;
    private ScaleTextView tvAirQuality;
    private ScaleTextView tvSeeing;
    private ScaleImageView imvWeatherIcon;
    private ScaleTextView tvAirQualityIndex;
    private ForecastView viewForecast;


    /**
     * Starts empty, so the first non-empty city from showWeatherInfo triggers a restriction
     * lookup. If the location is missing, locCity stays "" and equals this value, so no lookup is
     * made.
     */
    private String mCurCity = "";
    private ScaleTextView tvWeatherTrafficNum;
    private ScaleTextView tvIndexWear;
    private ScaleTextView tvIndexWash;
    private ScaleTextView tvIndexUVRays;
    private ScaleTextView tvIndexTour;
    private ScaleTextView tvIndexTraffic;
    private ScaleTextView tvIndexSport;


    /**
     * init runs before presenter.showPage so every view field is assigned before the presenter is
     * asked to show the page.
     */
    public WeatherPage(Context context, View view, ActivityInterface anInterface) {
        super(context, view, anInterface);
        this.context = context;
        this.anInterface = anInterface;
        this.view = view;
        presenter = new WeatherPresenter(this, anInterface);
        init();
        presenter.showPage();
    }

    /**
     * initToday and initForecast must run before the page list is built, because they create
     * viewToday and viewForecast, which go into the adapter.
     */
    private void init() {
        mLoadingDialog = (LinearLayout) view.findViewById(R.id.lnlyt_loading_dialog);

        imvPageOne = (ScaleImageView) view.findViewById(R.id.imv_weather_index_one);
        imvPageTwo = (ScaleImageView) view.findViewById(R.id.imv_weather_index_two);
        // The pager opens at position 0, so the first indicator starts selected to match it before
        // any page change fires.
        imvPageOne.setSelected(true);

        lnlytEmpty = view.findViewById(R.id.lnlyt_weather_empty);
        View tvEmpty = view.findViewById(R.id.tv_weather_empty);
        tvEmpty.setOnClickListener(this);

        lnlytIndicator = (ScaleLinearLayout) view.findViewById(R.id.lnlyt_weather_index);
        initToday();
        initForecast();

        vpContent = (ViewPager) view.findViewById(R.id.vp_weather_content);
        List<View> views = new ArrayList<>();

        // Adapter order fixes the positions: index 0 is today and index 1 is the forecast, which
        // is what onPageSelected maps to the two indicator images.
        views.add(viewToday);
        views.add(viewForecast);
        WeatherPagerAdapter adapter = new WeatherPagerAdapter(views);
        vpContent.setAdapter(adapter);

        vpContent.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

                // Exactly one indicator is selected for each of the two positions, so the images
                // always mirror the visible panel.
                imvPageOne.setSelected(position == 0);
                imvPageTwo.setSelected(position == 1);
            }
        });

    }

    private void initToday() {
        // Seeds the weather line with the loading text. showWeatherInfo writes strWeather to
        // tvWeatherNWind even when no current weather arrives, so this placeholder is what shows
        // in that case.
        strWeather = context.getResources().getString(R.string.loading);
        // Inflated without a parent, because the pager adapter is what places the view into the
        // ViewPager.
        viewToday = LayoutInflater.from(context).inflate(R.layout.layout_weather_today, null);
        tvIndexWear = viewToday.findViewById(R.id.tv_index_info_wear);
        tvIndexWash = viewToday.findViewById(R.id.tv_index_info_wash);
        tvIndexUVRays = viewToday.findViewById(R.id.tv_index_info_uv_rays);
        tvIndexTour = viewToday.findViewById(R.id.tv_index_info_tourism);
        tvIndexTraffic = viewToday.findViewById(R.id.tv_index_info_traffic);
        tvIndexSport = viewToday.findViewById(R.id.tv_index_info_sport);

        tvCity = viewToday.findViewById(R.id.tv_weather_city);
        imvRefresh = viewToday.findViewById(R.id.imv_refresh);
        imvRefresh.setOnClickListener(this);

        tvUpdateTime = viewToday.findViewById(R.id.tv_update_time);

        tvTemperature = viewToday.findViewById(R.id.tv_temperature);
        imvWeatherIcon = viewToday.findViewById(R.id.imv_weather_icon);
        tvWeatherNWind = viewToday.findViewById(R.id.tv_weather_and_wind);
        tvAirQualityIndex = viewToday.findViewById(R.id.tv_air_quality_index);
        tvAirQuality = viewToday.findViewById(R.id.tv_air_quality);
        tvSeeing = viewToday.findViewById(R.id.tv_seeing);
        tvWeatherTrafficNum = viewToday.findViewById(R.id.tv_weather_traffic_num);
    }

    private void initForecast() {
        // The cast needs the root of this layout to be a ForecastView, or a ClassCastException is
        // thrown during construction.
        viewForecast = (ForecastView) LayoutInflater.from(context).inflate(R.layout.layout_weather_forecast, null);

    }


    /**
     * Back is consumed and goes back; other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBack() {
        // Back navigation is handed to the hosting interface instead of being handled by the page.
        anInterface.showPrevious(1, null, null, null);
    }


    @Override
    public void showEmptyView(boolean show) {
        // Hides the loading view first, then shows either the pager with its indicator or the
        // empty layout, never both.
        stopDialog();
        if (show) {
            vpContent.setVisibility(View.GONE);
            lnlytIndicator.setVisibility(View.GONE);
            lnlytEmpty.setVisibility(View.VISIBLE);
        } else {
            vpContent.setVisibility(View.VISIBLE);
            lnlytIndicator.setVisibility(View.VISIBLE);
            lnlytEmpty.setVisibility(View.GONE);
        }

    }

    @Override
    public void showWeatherInfo(WeatherBean.DataBean dataBean) {
        // dataBean is dereferenced at once, so it must not be null. Each section below is filled
        // only when its part is present, and otherwise the widget keeps its previous text.
        WeatherBean.LocationBean location = dataBean.getLocation();
        String locProvince = "";
        String locCity = "";
        if (null != location) {
            locProvince = location.getAdminname();
            locCity = location.getCityname();
            // The city label is replaced only when both province and city are non-empty, with the
            // city filled into the template before the province.
            if (!TextUtils.isEmpty(locProvince) && !TextUtils.isEmpty(locCity)) {
                String fmt = String.format(context.getResources().getString(R.string.weather_city), locCity, locProvince);
                tvCity.setText(fmt);
            }
        }

        WeatherBean.CurrentWeatherBean now = dataBean.getCurrentWeather();
        if (null != now) {
            if (!TextUtils.isEmpty(now.getTemperature())) {
                tvTemperature.setText(context.getResources().getString(R.string.weather_temperature, now.getTemperature()));
            }

            // The returned array is read by position: element 0 is the weather description used in
            // strWeather, and element 1 is the drawable resource id for the icon, chosen with the
            // day/night flag.
            Object[] objects = WeatherData.weatherInfo(now.getWeather(), CommonUtil.isNight());

            Drawable drawable = context.getResources().getDrawable((Integer) objects[1]);
            // Scales the icon to six times its intrinsic size, so a 32×32 drawable becomes
            // 192×192.
            Drawable zoomDrawable = CommonUtil.zoomDrawable(drawable, 6 * drawable.getIntrinsicWidth(), 6 * drawable.getIntrinsicHeight());
            imvWeatherIcon.setImageDrawable(zoomDrawable);

            // Builds the line from the description, the mapped wind direction and the wind power
            // formatted through the wind-level template. It is stored in strWeather and shown
            // further down.
            strWeather = context.getResources().getString(R.string.weather_n_wind, objects[0],
                    WeatherData.windDirection(now.getWindDirection()), String.format(
                            context.getResources().getString(R.string.wind_level), now.getWindPower()));
            tvSeeing.setText(context.getResources().getString(R.string.weather_visibility, now.getVisibility()));
        }

        WeatherBean.WeatherAirBean air = dataBean.getWeatherAir();
        if (null != air) {
            tvAirQualityIndex.setText(context.getResources().getString(R.string.weather_air_index, air.getAqi()));
            if (!TextUtils.isEmpty(air.getDesc())) {
                tvAirQuality.setText(air.getDesc());
            }

            // The air-quality label's background must be a GradientDrawable. Its fill colour is
            // set from the AQI value through WeatherData.airIndexColor.
            GradientDrawable drawable = (GradientDrawable) tvAirQuality.getBackground();
            drawable.setColor(WeatherData.airIndexColor(air.getAqi()));
            tvAirQuality.setBackground(drawable);
        }

        // Shows the restriction text cached from an earlier lookup, or the loading text until the
        // callback below supplies one.
        if (!TextUtils.isEmpty(Configs.STR_LIMIT)) {
            tvWeatherTrafficNum.setText(context.getResources().getString(R.string.weather_traffic_num, Configs.STR_LIMIT));
        } else {
            tvWeatherTrafficNum.setText(context.getResources().getString(R.string.weather_traffic_num, context.getResources().getString(R.string.loading)));
        }


        tvWeatherNWind.setText(strWeather);

        // A lookup is made only on a city change. With city A, then a refresh still in city A,
        // only the first call queries WeatherManager, and the second reuses Configs.STR_LIMIT.
        if (!mCurCity.equals(locCity)) {
            mCurCity = locCity;
            WeatherManager.getInstance().getDayLimitInfo(mCurCity, new WeatherCallback() {
                @Override
                public void onDayLimitNotify(String mLimit) {
                    if (LogManager.isLoggable()) {
                        LogManager.e("weather", "onDayLimitNotify = [" + mLimit + "]");
                    }
                    if (!TextUtils.isEmpty(mLimit)) {
                        // a three-character value such as "1和6" is shown as "1/6"
                        if (mLimit.length() == 3) {
                            Configs.STR_LIMIT = mLimit.charAt(0) + "/" + mLimit.charAt(2);
                        } else {
                            // For a non-Chinese locale, the Chinese no-limit text is swapped for
                            // its English resource. Any other value of a different length is
                            // stored as received.
                            if (!CommonUtil.isChinese() && mLimit.equals(context.getResources().getString(R.string.no_limit_tips))) {
                                Configs.STR_LIMIT = context.getResources().getString(R.string.no_limit_tips_en);
                            } else {
                                Configs.STR_LIMIT = mLimit;
                            }
                        }
                        // Updates the label right away so the new restriction shows without
                        // waiting for another showWeatherInfo call.
                        tvWeatherTrafficNum.setText(context.getResources().getString(R.string.weather_traffic_num, Configs.STR_LIMIT));
                    }
                }
            });
        }
    }


    @Override
    public void setFilterObj(int viewPosition, FilterObj filterObj) {
        // Only a filter tagged 57 starts a fetch. Its objs list must hold longitude at index 0 and
        // latitude at index 1 as Float values, since the cast unboxes them.
        super.setFilterObj(viewPosition, filterObj);

        if (filterObj != null) {
            if (filterObj.getTag() != null) {
                if ((int) filterObj.getTag() == 57) {
                    ArrayList objs = filterObj.getObjs();
                    float lon = (float) objs.get(0);
                    float lat = (float) objs.get(1);
                    // Cached weather is allowed first on this path, unlike the manual refresh
                    // after a permission grant, which passes false.
                    boolean showCacheFirst = true;
                    presenter.getWeatherInfo(lon, lat, showCacheFirst);
                }
            }
        }

    }

    @Override
    public void onReceiveData(int viewPosition, int type, Object obj) {
        super.onReceiveData(viewPosition, type, obj);
        // Broadcast data meant for another page position is ignored before the type is examined.
        if (viewPosition != getMyViewPosition()) {
            return;
        }
        // Type 1 carries a DataBean that feeds both the today panel and the forecast through the
        // presenter. Type 64 only asks WeatherManager to update, and other types are ignored.
        switch (type) {
            case 1:
                WeatherBean.DataBean dataBean = (WeatherBean.DataBean) obj;
                presenter.showTodayWeather(dataBean);
                presenter.showForecastView(dataBean);
                break;
            case 64:
                WeatherManager.getInstance().updateWeather();
                break;
        }

    }

    @Override
    public void showIndex(List<WeatherBean.IndicesBean> indicesBeans) {
        // The list must hold at least six entries in a fixed order: wear, wash, UV rays, tourism,
        // traffic, sport. A shorter list throws IndexOutOfBoundsException. Each empty description
        // is replaced by the same fixed placeholder text.
        WeatherBean.IndicesBean wear = indicesBeans.get(0);
        String wearDesc = wear.getDesc();
        if(TextUtils.isEmpty(wearDesc)){
            wearDesc="未知";
        }
        tvIndexWear.setText(wearDesc);
        WeatherBean.IndicesBean wash = indicesBeans.get(1);
        String washDesc = wash.getDesc();
        if(TextUtils.isEmpty(washDesc)){
            washDesc="未知";
        }
        tvIndexWash.setText(washDesc);
        WeatherBean.IndicesBean ray = indicesBeans.get(2);
        String rayDesc = ray.getDesc();
        if(TextUtils.isEmpty(rayDesc)){
            rayDesc="未知";
        }
        tvIndexUVRays.setText(rayDesc);

        WeatherBean.IndicesBean tour = indicesBeans.get(3);
        String tourDesc = tour.getDesc();
        if(TextUtils.isEmpty(tourDesc)){
            tourDesc="未知";
        }
        tvIndexTour.setText(tourDesc);

        WeatherBean.IndicesBean traffic = indicesBeans.get(4);
        String trafficDesc = traffic.getDesc();
        if(TextUtils.isEmpty(trafficDesc)){
            trafficDesc="未知";
        }
        tvIndexTraffic.setText(trafficDesc);

        WeatherBean.IndicesBean indicesBean = indicesBeans.get(5);
        String desc = indicesBean.getDesc();
        if(TextUtils.isEmpty(desc)){
            desc="未知";
        }
        tvIndexSport.setText(desc);


    }

    @Override
    public void showForecast(List<String> day, List<String> weather, List<Float> highTemp, List<Float> lowTemp, List<Integer> highIcons, List<Integer> lowIcons) {
        // The lists are passed through unchanged, and ForecastView pairs them up and draws them.
        viewForecast.setData(day, weather, highTemp, lowTemp, highIcons, lowIcons);
    }

    @Override
    public void showAlarmInfo(List<WeatherAlarmBean.DataBean> data) {

    }

    @Override
    public void clearAlarmInfo() {

    }

    @Override
    public int getMyViewPosition() {
        // This fixed value is the page identity that onReceiveData compares against to filter
        // incoming data.
        return 10019;
    }

    @Override
    public void updateRefreshTime(String upTime) {
        // Fills the given time string into the update-time template.
        tvUpdateTime.setText(context.getResources().getString(R.string.weather_update_time, upTime));
    }

    @Override
    public void showDialog() {
        // The pager, indicator and empty layout are all hidden while loading. showEmptyView
        // restores one side afterwards, because stopDialog alone only hides the loading view.
        vpContent.setVisibility(View.GONE);
        lnlytIndicator.setVisibility(View.GONE);
        lnlytEmpty.setVisibility(View.GONE);
        // The visibility check makes repeated calls harmless: the loading view is switched on only
        // from GONE.
        if (mLoadingDialog != null && mLoadingDialog.getVisibility() == View.GONE) {
            mLoadingDialog.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopDialog() {
        if (mLoadingDialog != null && mLoadingDialog.getVisibility() == View.VISIBLE) {
            mLoadingDialog.setVisibility(View.GONE);
        }
    }

    @Override
    public void viewWillAppear(int position) {
        // The context is cast to MainActivity, so the page must be built with that activity. The
        // host tab is selected and a module-open event is recorded each time the page is about to
        // show.
        super.viewWillAppear(position);


        ((MainActivity) context).selectTab(5);
        StatisticsManager.getInstance().onEvent_ModuleOpen(context, "Weather");

    }

    @Override
    public void viewDidAppear(int position) {
        super.viewDidAppear(position);
        // The appear and disappear lifecycle calls are forwarded to the presenter so it can start
        // or stop its own work with the page.
        presenter.viewDidAppear();
    }

    @Override
    public void viewWillDisappear(int position) {
        super.viewWillDisappear(position);
        presenter.viewWillDisappear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();

    }


    @Override
    public void onClick(View view) {
        // The refresh icon and the empty-state text share one action: both re-request location
        // permission, and the weather is fetched only if permission is granted.
        switch (view.getId()) {
            case R.id.imv_refresh:
            case R.id.tv_weather_empty:
                requestLocaltionPermission();
                break;
        }
    }

    private void requestLocaltionPermission() {
        // The global flag is raised before the request is made. The log message reads "requesting
        // location permission".
        Configs.isRequestLocationPermission = true;
        LogManager.e("permissions","请求定位权限");
        // Asks only for fine location, using request code 105, and the three callbacks below
        // handle grant, denial and the tips display.
        XPermissionManager.getInstance(MainActivity.getInstance()).requestPermissions(
                105,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new XPermissionManager.OnPermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        LogManager.e("permissions","获取定位权限成功!!!");
                        // The loading view is shown before the location is read. When a location
                        // exists, the weather is fetched with showCacheFirst false to get fresh
                        // data. When it is null, loading stops and only the empty layout is made
                        // visible, so the pager stays hidden.
                        showDialog();
                        Location location = WeatherManager.getInstance().getCurLocation();
                        if (location != null) {
                            double longitude = location.getLongitude();
                            double latitude = location.getLatitude();
                            boolean showCacheFirst = false;
                            try {
                                presenter.getWeatherInfo((float) longitude, (float) latitude, showCacheFirst);
                            } catch (NumberFormatException numberFormatException) {
                                numberFormatException.printStackTrace();
                            }
                        } else {
                            stopDialog();
                            lnlytEmpty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onPermissionDenied(String[] deniedPermissions, boolean isAllDenied, String sureTitle) {
                        // On any denial, loading stops and the empty layout is shown. Only when
                        // every permission is denied does a dialog offer the system settings page,
                        // and cancelling it does nothing.
                        stopDialog();
                        lnlytEmpty.setVisibility(View.VISIBLE);
                        if (isAllDenied) {
                            PopDialogManager.getInstance(MainActivity.getInstance()).showPermissionDialog(103,
                                    sureTitle, new OnDialogListener() {
                                        @Override
                                        public void onOk() {
                                            XPermissionManager.getInstance(MainActivity.getInstance()).openSettingsPage();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                        }

                    }

                    @Override
                    public void onShowTips(int requestCode, boolean isShow) {
                        LogManager.e("premissions", "onShowTips: requestCode: " + requestCode + ",needShowTips:: " + isShow);
                        // Whether to show permission tips is decided by MainActivity, using the
                        // same request code.
                        MainActivity.getInstance().showPermissionLimitView(requestCode, isShow);
                    }
                });


    }
}
