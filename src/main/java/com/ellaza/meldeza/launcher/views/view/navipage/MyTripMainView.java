/*
 * A home-and-company panel for the trip page that shows each saved address and, once a route has
 * been planned to it, its distance, travel time and traffic bar. On refresh, init reads both
 * addresses from UserMsg and asks the shared navi manager to plan routes to them. The results come
 * back through updata, which fills the text, picks a display status for each side and, when the
 * user asked to go there, starts navigation. Clicks go through a permission check and, if a
 * navigation is already running, a confirm dialog first. The per-side status enums decide which
 * child views are visible.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.model.OnDialogListener;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.navi.RouteBase;
import com.ellaza.navi.RouteCollection;
import com.ellaza.navi.TmcSections;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.ellaza.meldeza.launcher.presenters.manager.StatisticsManager;
import com.ellaza.meldeza.launcher.presenters.manager.navi.OutCallNaviManager;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

public class MyTripMainView extends BaseView implements View.OnClickListener {

    private MyTripPage  mPage;
    private Context     mContext;

    private PoiFavorite homePoi;
    private PoiFavorite comPoi;

    /**
     * Current display state of each side. Every change goes through setHomeViewStatus or
     * setComViewStatus so the visible children always match it.
     */
    private HomeViewStatus mHomeViewStatus;
    private ComViewStatus mComViewStatus;

    private ScaleTextView mTvHomeAddress;
    private ScaleTextView mTvComAddress;

    private ScaleTextView mTvHomeDistance;
    private ScaleTextView mTvComDistance;
    private ScaleTextView mTvHomeTime;
    private ScaleTextView mTvComTime;

    private ScaleTextView mTvHomeRouteSet;
    private ScaleTextView mTvComRouteSet;

    private ScaleTextView mTvHomeNearBy;
    private ScaleTextView mTvComNearBy;

    private CustomTmcView mHomeTmcView;
    private CustomTmcView mComTmcView;

    private ScaleLinearLayout mHomeDtLayout;
    private ScaleLinearLayout mComDtLayout;

    private ScaleLinearLayout mHomeTmcLayout;
    private ScaleLinearLayout mComTmcLayout;

    /**
     * Results of the last initHome and initCom calls: true only when the matching address existed
     * at that time. They gate the automatic route requests in init and the company request that
     * follows a home result.
     */
    private boolean           isHome, isCom;
    /**
     * Set by routeCom and routeHome when the user asked to go somewhere. They tell updata to start
     * navigation as soon as the route result arrives, and are cleared again after each result.
     */
    private boolean           isComNavi;
    private boolean           isHomeNavi;
    /**
     * Last route results received in updata. init sets both back to null when no route exists, so
     * canRoute and checkHomeNav/checkComNav see them as not yet planned.
     */
    private RouteCollection   homeRouteCollection;
    private RouteCollection   comRouteCollection;

    /**
     * Colour applied to the unit part ("km", "m", "h", "min") of the distance and time texts.
     */
    private int               mColor             = Color.parseColor("#ffffff");
    /**
     * Start as true and only become false when updata gets a null result. Together with a null
     * collection they decide whether a click plans a fresh route or navigates at once.
     */
    private boolean           homeRouteResult    = true;
    private boolean           comRouteResult     = true;
    /**
     * Set when a cancleSet event arrives while another page is showing. The refresh is then
     * postponed until the view is attached again.
     */
    private boolean           isAttached;
    /**
     * True from construction until the user starts a route request in routeHome or routeCom. While
     * true, showFailToast stays silent, so the automatic requests from init never show a failure
     * toast.
     */
    private boolean           isInit;

    /**
     * Remembers which action the open confirm dialog stands for: 0 go home, 1 go to company, 2
     * edit home, 3 edit company. The dialog callbacks switch on it.
     */
    private int               mRoutType          = 0;

    /**
     * Both sides start as NoSet. No child view exists yet, so the status is only stored here; the
     * views are shown once initView has inflated the layout.
     */
    public MyTripMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHomeViewStatus = HomeViewStatus.NoSet;
        mComViewStatus = ComViewStatus.NoSet;
        isInit = true;
    }

    @Override
    public void initView(Context context) {
        mContext = context;
        // The layout is inflated without a parent and then added with match-parent size, so it
        // fills this view.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.navi_mytrippage_main_layout, null);
        this.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mTvHomeAddress = (ScaleTextView) view.findViewById(R.id.tv_home_address);
        mTvComAddress = (ScaleTextView) view.findViewById(R.id.tv_company_address);

        mTvHomeDistance = (ScaleTextView) view.findViewById(R.id.tv_home_distance);
        mTvHomeTime = (ScaleTextView) view.findViewById(R.id.tv_home_time);

        mTvComDistance = (ScaleTextView) view.findViewById(R.id.tv_company_distance);
        mTvComTime = (ScaleTextView) view.findViewById(R.id.tv_company_time);

        mTvHomeRouteSet = (ScaleTextView) view.findViewById(R.id.tv_home_route_set);
        mTvComRouteSet = (ScaleTextView) view.findViewById(R.id.tv_company_route_set);

        mHomeTmcView = (CustomTmcView) view.findViewById(R.id.tmc_home_view);
        mComTmcView = (CustomTmcView) view.findViewById(R.id.tmc_company_view);

        mHomeDtLayout = (ScaleLinearLayout) view.findViewById(R.id.ll_home_distancetime);
        mComDtLayout = (ScaleLinearLayout) view.findViewById(R.id.ll_company_distancetime);

        mTvHomeNearBy = (ScaleTextView) view.findViewById(R.id.tv_home_nearby);
        mTvComNearBy = (ScaleTextView) view.findViewById(R.id.tv_company_nearby);

        mComTmcLayout = (ScaleLinearLayout) view.findViewById(R.id.ll_tmc_company);
        mHomeTmcLayout = (ScaleLinearLayout) view.findViewById(R.id.ll_tmc_home);
        // The order matters: the child views must be bound before init, because init sets
        // visibility and text on them. The observer is registered before the first route requests
        // go out, so their results reach updata.
        setListener();
        addObserver();
        init();
    }

    /**
     * Every clickable area of the panel is handled by this view's onClick.
     */
    private void setListener() {
        findViewById(R.id.ll_his_dest).setOnClickListener(this);
        findViewById(R.id.ll_fav_dir).setOnClickListener(this);
        findViewById(R.id.ll_go_home).setOnClickListener(this);
        findViewById(R.id.ll_go_company).setOnClickListener(this);
        findViewById(R.id.ll_home_route_edit).setOnClickListener(this);
        findViewById(R.id.ll_company_route_edit).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This only runs when a cancleSet event arrived while another page was current. The flag
        // is cleared first, so later attaches skip the refresh.
        if (isAttached) {
            isAttached = false;
            init();
        }
    }

    /**
     * True only when neither a home nor a company route result is currently held.
     */
    public boolean canRoute() {
        return homeRouteCollection == null && comRouteCollection == null;
    }

    // 初始化数据
    public void init() {

        // A GONE panel keeps its previous state and sends no route request.
        if (getVisibility() == View.GONE)
            return;
        // 1.设置页面显示初始化状态
        setHomeViewStatus(HomeViewStatus.Default);
        // Both sides are reset to the all-hidden Default state first. initHome and initCom then
        // switch them to NoSet or ShowAddress.
        setComViewStatus(ComViewStatus.Default);

        // 2.从dao中获取常去地址
        comPoi = UserMsg.getComAddress();
        homePoi = UserMsg.getHomeAddress();

        // 3.初始化显示
        isHome = initHome();
        isCom = initCom();

        // Routes are only requested when the map is ready and no route already exists. Otherwise
        // the panel stays at the address-only state that initHome and initCom left.
        if (mNaviManager.isMapInitFinish()) {
            if (!mNaviManager.isRouteExist()) {
                // 4.设置请求常去路线为空
                homeRouteCollection = null;
                comRouteCollection = null;
                // 5.判断家是否为空，如果不为空就请求路线,如果家地址附近50米请求公司路线
                if (isHome && homePoi != null) {
                    // When the car is less than 50 away from home, the home side shows NearBy and
                    // gets no route. The company route is then requested directly here, because no
                    // home result will arrive to trigger it.
                    if (mNaviManager.getDistance(mNaviManager.getCarPoint(), homePoi.displayPos) < 50) {
                        setHomeViewStatus(HomeViewStatus.NearBy);
                        if (isCom && comPoi != null) {
                            if (mNaviManager.getDistance(mNaviManager.getCarPoint(),
                                    comPoi.displayPos) < 50) {
                                setComViewStatus(ComViewStatus.NearBy);
                            }
                            else {
                                mNaviManager.startHomeRoutePlan(comPoi, false);
                            }
                        }
                    }
                    else {
                        // Only the home route is requested here. The company request is sent from
                        // the planRouteHome branch of updata once this result has come back.
                        mNaviManager.startHomeRoutePlan(homePoi, true);
                    }
                }
                // 6.判断公司是否为空，如果公司不为空，请求公司路线
                else if (isCom && comPoi != null) {
                    // With no home address, the company route is requested directly, unless the
                    // car is less than 50 away from it, in which case the company side only shows
                    // NearBy.
                    if (mNaviManager.getDistance(mNaviManager.getCarPoint(), comPoi.displayPos) < 50) {
                        setComViewStatus(ComViewStatus.NearBy);
                    }
                    else {
                        mNaviManager.startHomeRoutePlan(comPoi, false);
                    }
                }
            }
        }
    }

    /** 初始化家的地址 */
    private boolean initHome() {
        // Fills the home address text and returns whether a home address exists. The address field
        // is preferred and the name is the fallback; if both are empty, the text is cleared so a
        // previous value does not remain.
        if (homePoi == null) {
            setHomeViewStatus(HomeViewStatus.NoSet);
            return false;
        }
        else {
            setHomeViewStatus(HomeViewStatus.ShowAddress);
            if (!Utils.isNull(homePoi.address)) {
                mTvHomeAddress.setText(homePoi.address);
            }
            else if (!Utils.isNull(homePoi.name)) {
                mTvHomeAddress.setText(homePoi.name);
            }
            else {
                mTvHomeAddress.setText("");
            }
            return true;
        }
    }

    /** 初始化公司的地址 */
    private boolean initCom() {
        // Same rules as initHome, applied to the company address and its text view.
        if (comPoi == null) {
            setComViewStatus(ComViewStatus.NoSet);
            return false;
        }
        else {
            setComViewStatus(ComViewStatus.ShowAddress);
            if (!Utils.isNull(comPoi.address)) {
                mTvComAddress.setText(comPoi.address);
            }
            else if (!Utils.isNull(comPoi.name)) {
                mTvComAddress.setText(comPoi.name);
            }
            else {
                mTvComAddress.setText("");
            }
            return true;
        }
    }

    public void setPage(MyTripPage page) {
        this.mPage = page;
    }

    /**
     * Registers this view for navi manager updates, which are delivered through updata.
     */
    public void addObserver() {
        mNaviManager.addObserver(this);

    }

    /**
     * Undoes addObserver. After this, route results no longer reach updata.
     */
    public void removeObserver() {
        mNaviManager.deleteObserver(this);
    }

    // 将公里地变换格式
    private void formatKmenSpannable(String tips, TextView tv) {
        // The span covers the trailing unit. For "12.5km" (length 6) it spans 4..6, the "km"; for
        // "800m" (length 4) it spans 3..4, the "m". If neither unit appears, start and end stay 0
        // and the spans are zero-length.
        int start = 0;
        int end = 0;
        // "km" is checked first because any text containing "km" also contains "m".
        if (tips.contains("km")) {
            start = tips.length() - 2;
            end = tips.length();
        }
        else if (tips.contains("m")) {
            start = tips.length() - 1;
            end = tips.length();
        }
        SpannableString spanTestLcn = new SpannableString(tips);
        // The unit is drawn 4 px smaller than the view's current text size and in mColor. The
        // number keeps the view's own style.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) (tv.getTextSize() - 4));
        spanTestLcn.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTestLcn.setSpan(new ForegroundColorSpan(mColor), start, end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanTestLcn);
    }

    // 将时间格式变换格式

    private void formatTimeSpannable(String tips, TextView tv) {
        // All four bounds start at 0, so a part that is not present gets a zero-length span.
        int hourS = 0;
        int hourE = 0;
        int minS = 0;
        int minE = 0;
        // For "1h20min" (length 7), the hour span is indexOf("h")..+1 = 1..2 and the minute span
        // is 4..7. The "min" is assumed to be the last three characters.
        if (tips.contains("h") && tips.contains("min")) {
            hourS = tips.indexOf("h");
            hourE = tips.indexOf("h") + 1;
            minS = tips.length() - 3;
            minE = tips.length();

        }
        else if (tips.contains("h")) {
            hourS = tips.length() - 1;
            hourE = tips.length();

        }
        else if (tips.contains("min")) {
            minS = tips.length() - 3;
            minE = tips.length();
        }
        SpannableString spanTestLcn = new SpannableString(tips);
        AbsoluteSizeSpan sizeSpanH = new AbsoluteSizeSpan((int) (tv.getTextSize() - 4));
        AbsoluteSizeSpan sizeSpanM = new AbsoluteSizeSpan((int) (tv.getTextSize() - 4));
        // Separate span objects are created for hours and minutes, because one span instance set
        // twice on the same text only keeps its last range.
        spanTestLcn.setSpan(sizeSpanH, hourS, hourE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTestLcn.setSpan(sizeSpanM, minS, minE, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTestLcn.setSpan(new ForegroundColorSpan(mColor), hourS, hourE,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTestLcn.setSpan(new ForegroundColorSpan(mColor), minS, minE,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(spanTestLcn);
    }

    /**
     * Treats the argument as a dip value and returns the matching pixel count for the current
     * display metrics, truncated to an int.
     */
    private int getDp(int px) {
        int val = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, px, getResources()
                .getDisplayMetrics());
        return val;
    }

    /**
     * Receives navi manager events. cancleSet refreshes the panel, and planRouteHome and
     * planRouteCom carry a route result, or null when planning failed, for the home and company
     * request.
     */
    @Override
    public void updata(MapStatus status, Object data) {
        switch (status) {
            case cancleSet:
                // The Boolean's value is not read; only its presence counts. If this page is in
                // front, init runs at once; otherwise the refresh waits for onAttachedToWindow.
                if (data != null && data instanceof Boolean) {
                    Object page = ((MainActivity) mContext).getCurrentPageObj().getPage();
                    if (page instanceof MyTripPage) {
                        init();
                    }
                    else {
                        isAttached = true;
                    }
                }
                break;
            case planRouteHome:
                if (data != null) {
                    homeRouteCollection = (RouteCollection) data;
                    // A result with zero routes leaves homeRouteResult unchanged and shows no
                    // distance. Only a null result marks the request as failed.
                    if (homeRouteCollection != null && homeRouteCollection.num > 0) {
                        homeRouteResult = true;
                        RouteBase rb = homeRouteCollection.routes[0];
                        String mDis = Utils.formatKMen(rb.getLength());
                        String mTime = Utils.formatTimeEN(rb.getEstimatedTime());
                        formatKmenSpannable(mDis, mTvHomeDistance);
                        formatTimeSpannable(mTime, mTvHomeTime);
                        // Only the first route is shown. The traffic bar is built for the current
                        // width of its container, so a layout that has not been measured yet gives
                        // a width of 0.
                        TmcSections tmcSections = rb.getTmcBar(this.mHomeTmcLayout.getWidth());
                        mHomeTmcView.update(tmcSections, true);
                        // Worked thresholds, as the code compares rb.getLength(): 1,200,000
                        // becomes MoreThanOneThousandKM (no traffic bar), 30 becomes NearBy, and
                        // 5,000 becomes LessThanOneThousandKm. A route of type 1 is treated like
                        // the long case whatever its length.
                        if (rb.getLength() > 1000000 || rb.getType() == 1) {//1000公里阀值
                            setHomeViewStatus(HomeViewStatus.MoreThanOneThousandKM);
                        }
                        else {
                            if (rb.getLength() <= 50) {//50米阀值
                                setHomeViewStatus(HomeViewStatus.NearBy);
                            }
                            else {
                                setHomeViewStatus(HomeViewStatus.LessThanOneThousandKm);
                            }
                        }

                        // A user-started request ends here: the progress dialog closes, and either
                        // navigation starts or, when the route is 50 or shorter, a
                        // start-equals-end message is shown instead.
                        if (isHomeNavi) {
                            isHomeNavi = false;
                            mPage.hideProgressDialog();
                            if (rb.getLength() <= 50) {//50米阀值
                                Resources res = getContext().getResources();
                                String msg = res.getString(R.string.navi_startEndFail);
                                mPage.showToast(msg);
                            }
                            else {
                                homeNav(homePoi);
                            }
                        }
                    }
                }
                else {
                    // Marks the failure; showFailToast is called further down, once the company
                    // step has been decided.
                    homeRouteResult = false;
                }
                // Cleared on every result, including failures, so a later automatic refresh does
                // not start navigation.
                isHomeNavi = false;
                // Home and company routes are requested one after the other. The company request
                // only goes out once the home result has arrived, so both searches never run at
                // the same time. When there is no company address, or the company is within 50 m,
                // this is the last step and the progress dialog is closed here.
                if (isCom && comPoi != null) {
                    if (mNaviManager.getDistance(mNaviManager.getCarPoint(), comPoi.displayPos) < 50) {
                        setComViewStatus(ComViewStatus.NearBy);
                        mPage.hideProgressDialog();
                        if (!homeRouteResult) {
                            showFailToast();
                        }
                    }
                    else {
                        mNaviManager.startHomeRoutePlan(comPoi, false);
                    }
                }
                else {
                    mPage.hideProgressDialog();
                    if (!homeRouteResult) {
                        showFailToast();
                    }
                }

                break;
            case planRouteCom:
                // The company result is the last step of the chain, so the progress dialog is
                // closed whether or not the result is usable.
                mPage.hideProgressDialog();
                if (data != null) {
                    comRouteCollection = (RouteCollection) data;
                    if (comRouteCollection != null && comRouteCollection.num > 0) {
                        comRouteResult = true;
                        RouteBase rb = comRouteCollection.routes[0];
                        String mDis = Utils.formatKMen(rb.getLength());
                        String mTime = Utils.formatTimeEN(rb.getEstimatedTime());
                        formatKmenSpannable(mDis, mTvComDistance);
                        formatTimeSpannable(mTime, mTvComTime);
                        TmcSections tmcSections = rb.getTmcBar(this.mComTmcLayout.getWidth());
                        mComTmcView.update(tmcSections, true);
                        if (rb.getLength() > 1000000 || rb.getType() == 1) {//1000公里阀值
                            setComViewStatus(ComViewStatus.MoreThanOneThousandKM);
                        }
                        else {
                            if (rb.getLength() <= 50) {//50米阀值
                                setComViewStatus(ComViewStatus.NearBy);
                            }
                            else {
                                setComViewStatus(ComViewStatus.LessThanOneThousandKm);
                            }
                        }
                        if (isComNavi) {
                            isComNavi = false;
                            mPage.hideProgressDialog();
                            if (rb.getLength() <= 50) {//50米阀值
                                Resources res = getContext().getResources();
                                String msg = res.getString(R.string.navi_startEndFail);
                                mPage.showToast(msg);
                            }
                            else {
                                comNav(comPoi);
                            }
                        }
                    }
                }
                else {
                    comRouteResult = false;
                }
                isComNavi = false;

                // Reports a failure of either request. A home failure that reached this point was
                // not yet shown in the planRouteHome branch, because that branch went on to
                // request the company route.
                if (!homeRouteResult || !comRouteResult) {
                    showFailToast();
                }
                break;
            default:
                break;
        }

    }

    /**
     * The toast appears only when this page is in front, the panel is visible and the user has
     * started a route request (isInit false). The context must be a MainActivity for the cast to
     * succeed.
     */
    private void showFailToast() {
        Object page = ((MainActivity) getContext()).getCurrentPageObj().getPage();
        if (page instanceof MyTripPage && this.getVisibility() == View.VISIBLE && !isInit) {
            mPage.showToast("请求路线失败，请重试！");
        }
    }

    /**
     * The navigation and edit actions run inside the callback handed to
     * OutCallNaviManager.requestPermission. The history and favourites entries switch the page
     * content directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_route_edit:
                OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {

                    @Override
                    public void filter() {
                        StatisticsManager.getInstance().onEvent_ModuleTime(mContext,
                                "ModuleTime_Navi", true,
                                System.currentTimeMillis());
                        // 编辑家
                        editHome();

                    }
                });
                break;
            case R.id.ll_company_route_edit:
                OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {

                    @Override
                    public void filter() {
                        StatisticsManager.getInstance().onEvent_ModuleTime(mContext,
                                "ModuleTime_Navi", true,
                                System.currentTimeMillis());
                        // 编辑公司

                        editCom();
                    }
                });
                break;
            case R.id.ll_his_dest:
                // 历史目的地
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext,
                        "MyTrip_HistoricalDestination");
                mPage.showContentView(2, true);
                break;
            case R.id.ll_fav_dir:
                // 常用路线
                StatisticsManager.getInstance().onEvent_View_OnClick(mContext,
                        "MyTrip_Favorites");
                mPage.showContentView(3, true);
                break;
            case R.id.ll_go_home:
                OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {

                    @Override
                    public void filter() {
                        // 回家
                        StatisticsManager.getInstance().onEvent_View_OnClick(mContext,
                                "MyTrip_Home");
                        StatisticsManager.getInstance().onEvent_ModuleTime(getContext(),
                                "ModuleTime_Navi", true,
                                System.currentTimeMillis());
                        // The home address is read fresh from UserMsg rather than from homePoi, so
                        // an address saved since the last init is used. With no address, the click
                        // opens the home editor instead.
                        PoiFavorite homeAddress = UserMsg.getHomeAddress();
                        if (homeAddress != null) {
                            // 去常去地址
                            checkHomeNav(homeAddress);
                        }
                        else {
                            // 跳转到编辑家的页面
                            editHome();
                        }
                    }
                });
                break;
            case R.id.ll_go_company:
                OutCallNaviManager.requestPermission(new OutCallNaviManager.FilterPhoneFunction() {

                    @Override
                    public void filter() {
                        // 回公司
                        StatisticsManager.getInstance().onEvent_View_OnClick(mContext,
                                "MyTrip_Campany");
                        StatisticsManager.getInstance().onEvent_ModuleTime(getContext(),
                                "ModuleTime_Navi", true,
                                System.currentTimeMillis());
                        PoiFavorite comAddress = UserMsg.getComAddress();
                        if (comAddress != null) {
                            // 去常去地址
                            checkComNav(comAddress);
                        }
                        else {
                            // 跳转到编辑公司的页面
                            editCom();
                        }
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Used when no usable route result is held. isHomeNavi makes updata start navigation once the
     * home result arrives, and clearing isInit allows failure toasts. The progress dialog is shown
     * before the address check.
     */
    private void routeHome() {
        isInit = false;
        isHomeNavi = true;
        mPage.showProgressDialog("正在算路...");
        // Falls back to the stored address when init has not loaded one yet.
        if(homePoi==null){
            homePoi = UserMsg.getHomeAddress();
        }
        if(homePoi==null)
            return;
        mNaviManager.startHomeRoutePlan(homePoi, true);
    }

    /**
     * Decides what a "go home" click does. Near the car it only shows a message. With the map not
     * ready it opens the map page with the destination attached. Otherwise it either plans first
     * (no result yet) or navigates directly, asking for confirmation when a real or simulated
     * navigation is running.
     */
    private void checkHomeNav(final PoiFavorite endPoi) {

        // 50米阀值
        if (mNaviManager.getDistance(endPoi.displayPos, mNaviManager.getCarPoint()) < 50) {
            Resources res = getContext().getResources();
            String msg = res.getString(R.string.navi_startEndFail);
            mPage.showToast(msg);

            return;
        }

        // 地图已经初始化
        if (mNaviManager.isMapInitFinish()) {
            // A missing result or a failed request both mean the route must be planned first. The
            // confirmation here is reRouteDailog2, whose OK plans the route rather than navigating
            // straight away.
            if (!homeRouteResult || homeRouteCollection == null) {// 如果没有算路成功
                if (mNaviManager != null && mNaviManager.isRouteExist()) {// 判断是否有已经存在的路线
                    if (mNaviManager.isRealNaving()) { // 判断是否在实际导航
                        // 1.实时导航的情况下走到这
                        mRoutType = 0;
                        reRouteDailog2(false);
                    }
                    else if (mNaviManager.isSimNavi()) {// 判断是否在模拟导航
                        // 2.模拟导航的情况下走到这
                        mRoutType = 0;
                        reRouteDailog2(true);
                    }
                    else {
                        // 3.其他情况走到这
                        routeHome();
                    }
                }
                else {
                    // 4.无已存在路线的情况走到这
                    routeHome();
                }

            }
            else {// 如果算路成功
                // A route result is held, so navigation can start at once. If a navigation is
                // already running, reRouteDailog asks first and its OK calls homeNav.
                if (mNaviManager != null && mNaviManager.isRouteExist()) {// 判断是否有已经存在的路线
                    if (mNaviManager.isRealNaving()) { // 判断是否在实际导航
                        // 1.实时导航的情况下走到这
                        mRoutType = 0;
                        reRouteDailog(endPoi, false);
                    }
                    else if (mNaviManager.isSimNavi()) {// 判断是否在模拟导航
                        // 2.模拟导航的情况下走到这
                        mRoutType = 0;
                        reRouteDailog(endPoi, true);
                    }
                    else {
                        // 3.其他情况走到这
                        homeNav(endPoi);
                    }
                }
                else {
                    // 4.无已存在路线的情况走到这
                    homeNav(endPoi);
                }

            }

        }
        else {
            // 5.地图没有初始化的情况走到这
            FilterObj filterObj = new FilterObj();
            // The destination travels to the map page as the FilterObj tag.
            filterObj.setTag(endPoi);
            ((MainActivity) mContext).showPage(20001, filterObj);
        }
    }

    /**
     * Company counterpart of routeHome. The false argument selects the company request, which
     * updata receives as planRouteCom.
     */
    private void routeCom() {
        isInit = false;
        isComNavi = true;
        mPage.showProgressDialog("正在算路...");
        if(comPoi==null){
            comPoi = UserMsg.getComAddress();
        }
        if(comPoi==null)
            return;
        mNaviManager.startHomeRoutePlan(comPoi, false);
    }

    /**
     * Same decision tree as checkHomeNav, using the company route state, type 1, routeCom and
     * comNav.
     */
    private void checkComNav(final PoiFavorite endPoi) {

        // 50米阀值
        if (mNaviManager.getDistance(endPoi.displayPos, mNaviManager.getCarPoint()) < 50) {
            Resources res = getContext().getResources();
            String msg = res.getString(R.string.navi_startEndFail);
            mPage.showToast(msg);
            return;
        }

        // 地图已经初始化
        if (mNaviManager.isMapInitFinish()) {
            // A company route is counted as planned only when it succeeded and its collection is
            // still held.
            if (!comRouteResult || comRouteCollection == null) {// 如果没有算路成功
                if (mNaviManager != null && mNaviManager.isRouteExist()) {// 判断是否有已经存在的路线
                    if (mNaviManager.isRealNaving()) { // 判断是否在实际导航
                        // 1.实时导航的情况下走到这
                        mRoutType = 1;
                        reRouteDailog2(false);
                    }
                    else if (mNaviManager.isSimNavi()) {// 判断是否在模拟导航
                        // 2.模拟导航的情况下走到这
                        mRoutType = 1;
                        reRouteDailog2(true);
                    }
                    else {
                        // 3.其他情况走到这
                        routeCom();
                    }
                }
                else {
                    // 4.无已存在路线的情况走到这
                    routeCom();
                }

            }
            else {// 如果算路成功
                if (mNaviManager != null && mNaviManager.isRouteExist()) {// 判断是否有已经存在的路线
                    if (mNaviManager.isRealNaving()) { // 判断是否在实际导航
                        // 1.实时导航的情况下走到这
                        mRoutType = 1;
                        reRouteDailog(endPoi, false);
                    }
                    else if (mNaviManager.isSimNavi()) {// 判断是否在模拟导航
                        // 2.模拟导航的情况下走到这
                        mRoutType = 1;
                        reRouteDailog(endPoi, true);
                    }
                    else {
                        // 3.其他情况走到这
                        comNav(endPoi);
                    }
                }
                else {
                    // 4.无已存在路线的情况走到这
                    comNav(endPoi);
                }

            }

        }
        else {
            // 5.地图没有初始化的情况走到这
            FilterObj filterObj = new FilterObj();
            filterObj.setTag(endPoi);
            ((MainActivity) mContext).showPage(20001, filterObj);
        }
    }

    /**
     * Opens the home editor on the map page. If a real or simulated navigation is running, it
     * first asks through reRouteDailog with type 2. The destination is null because the edit
     * actions do not use it.
     */
    private void editHome() {
        if (mNaviManager != null && mNaviManager.isRouteExist()) {// 判断是否有已经存在的路线
            if (mNaviManager.isRealNaving()) { // 判断是否在实际导航
                // 1.实时导航的情况下走到这
                mRoutType = 2;
                reRouteDailog(null, false);
            }
            else if (mNaviManager.isSimNavi()) {// 判断是否在模拟导航
                // 2.模拟导航的情况下走到这
                mRoutType = 2;
                reRouteDailog(null, true);
            }
            else {
                // 3.其他情况走到这
                goHomeToMapPage();
            }
        }
        else {
            // 4.无已存在路线的情况走到这
            goHomeToMapPage();
        }
    }

    /**
     * Company counterpart of editHome, using type 3.
     */
    private void editCom() {
        if (mNaviManager != null && mNaviManager.isRouteExist()) {// 判断是否有已经存在的路线
            if (mNaviManager.isRealNaving()) { // 判断是否在实际导航
                // 1.实时导航的情况下走到这 去地图页面编辑设置公司
                mRoutType = 3;
                reRouteDailog(null, false);
            }
            else if (mNaviManager.isSimNavi()) {// 判断是否在模拟导航
                // 2.模拟导航的情况下走到这 去地图页面编辑设置公司
                mRoutType = 3;
                reRouteDailog(null, true);
            }
            else {
                // 3.其他情况走到这 去地图页面编辑设置公司
                goComToMapPage();
            }
        }
        else {
            // 4.无已存在路线的情况走到这 去地图页面编辑设置公司
            goComToMapPage();
        }
    }

    private void goHomeToMapPage() {
        FilterObj filterObj = new FilterObj();
        // Action 1 marks the home edit and action 2 the company edit. Both open the same map page.
        filterObj.setAction(1);
        ((MainActivity) mContext).showPage(20001, filterObj);
    }

    private void goComToMapPage() {
        FilterObj filterObj = new FilterObj();
        filterObj.setAction(2);
        ((MainActivity) mContext).showPage(20001, filterObj);
    }

    /**
     * Switches to the map page first and then starts route planning to endPoi there.
     */
    private void homeNav(final PoiFavorite endPoi) {

        ((MainActivity) this.getContext()).showPage(20001, null);
        mNaviManager.starRoutPlan(endPoi);

    }

    /**
     * Identical to homeNav; both go through the same starRoutPlan call.
     */
    private void comNav(final PoiFavorite endPoi) {
        ((MainActivity) this.getContext()).showPage(20001, null);
        mNaviManager.starRoutPlan(endPoi);

    }

    /**
     * Confirm dialog for the case where no usable route result is held. OK plans the route again
     * (type 0 home, type 1 company); types 2 and 3 do nothing here. isM chooses the
     * simulated-navigation text over the real-navigation text.
     */
    private void reRouteDailog2(boolean isM) {
        OnDialogListener listener = new OnDialogListener() {
            @Override
            public void onOk() {
                switch (mRoutType) {
                    case 0:
                        routeHome();
                        break;
                    case 1:
                        routeCom();
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onCancel() {

            }
        };
        // The same action is registered both as the dialog's OK listener and as the activity's
        // nav-OK listener.
        MainActivity.NavOkClickListener okListener = new MainActivity.NavOkClickListener() {
            @Override
            public void okToNav() {
                switch (mRoutType) {
                    case 0:
                        routeHome();
                        break;
                    case 1:
                        routeCom();
                        break;
                    default:
                        break;
                }
            }
        };
        // The listeners and the shared Configs text are set before the dialog id is added, so they
        // are in place when that dialog is created.
        PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(
                listener, null, okListener);
        if (isM) {
            Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources().getString(
                    R.string.navi_changSimNaving_tips2);
        }
        else {
            Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources().getString(
                    R.string.navi_changNaving_tip2);
        }

        // The same dialog id is used as in reRouteDailog for types 0 and 1.
        PopDialogManager.getInstance(getContext()).addDialogID(26);
    }

    /**
     * Confirm dialog for navigating with a held route (types 0 and 1) or for opening an editor
     * (types 2 and 3). The type is read from mRoutType when the user confirms, not when the dialog
     * is built, so it must not change in between.
     */
    private void reRouteDailog(final PoiFavorite endPoi, boolean isM) {

        OnDialogListener listener = new OnDialogListener() {
            @Override
            public void onOk() {
                // Type 0 or 1 needs a non-null endPoi; the editor types ignore it.
                switch (mRoutType) {
                    case 0:
                        homeNav(endPoi);
                        break;
                    case 1:
                        comNav(endPoi);
                        break;
                    case 2:
                        goHomeToMapPage();
                        break;
                    case 3:
                        goComToMapPage();
                        break;
                }
            }

            @Override
            public void onCancel() {

            }
        };
        MainActivity.NavOkClickListener okListener = new MainActivity.NavOkClickListener() {
            @Override
            public void okToNav() {
                switch (mRoutType) {
                    case 0:
                        homeNav(endPoi);
                        break;
                    case 1:
                        comNav(endPoi);
                        break;
                    case 2:
                        goHomeToMapPage();
                        break;
                    case 3:
                        goComToMapPage();
                        break;
                }
            }
        };
        PopDialogManager.getInstance(getContext()).setNavDialogDialogListener(
                listener, null, okListener);
        // The text depends on both inputs: simulated or real navigation, and edit or navigate. The
        // edit types use a different string than the navigate types.
        if(isM){
            if(mRoutType==2 || mRoutType==3){
                Configs.NAV_ROUTE_EXIST_CONTENT = getContext().getResources().getString(R.string.navi_changSimNaving_tips);
            }else{
                Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources().getString(R.string.navi_changSimNaving_tips2);
            }
        }else{
            if(mRoutType==2 || mRoutType==3){
                Configs.NAV_ROUTE_EXIST_CONTENT = getContext().getResources().getString(R.string.navi_changNaving_tips);
            }else{
                Configs.NAV_ROUTE_EXIST_CONTENT = mContext.getResources().getString(R.string.navi_changNaving_tip2);
            }
        }
        // The edit types use a different dialog id from the navigate types.
        if(mRoutType==2 || mRoutType==3){
            PopDialogManager.getInstance(getContext()).addDialogID(42);
        }else{
            PopDialogManager.getInstance(getContext()).addDialogID(26);
        }
       
    }

    /**
     * Stores the mode and applies it at once. It needs the views bound by initView, so it must not
     * run before initView.
     */
    public void setHomeViewStatus(HomeViewStatus mode) {
        mHomeViewStatus = mode;
        showHomeViewByStatus();

    }

    public void setComViewStatus(ComViewStatus mode) {
        mComViewStatus = mode;
        showComViewByStatus();
    }

    /**
     * Visibility per state. Default hides everything, NoSet shows only the set-route prompt, and
     * ShowAddress shows only the address. NearBy shows only the nearby text. MoreThanOneThousandKM
     * shows distance/time and the address but not the traffic bar; LessThanOneThousandKm also
     * shows the bar.
     */
    private void showHomeViewByStatus() {
        switch (mHomeViewStatus) {
            case MoreThanOneThousandKM:
                mHomeDtLayout.setVisibility(View.VISIBLE);
                mTvHomeAddress.setVisibility(View.VISIBLE);
                mHomeTmcView.setVisibility(View.GONE);
                mTvHomeNearBy.setVisibility(View.GONE);
                mTvHomeRouteSet.setVisibility(View.GONE);
                break;
            case NearBy:
                mHomeDtLayout.setVisibility(View.GONE);
                mTvHomeAddress.setVisibility(View.GONE);
                mHomeTmcView.setVisibility(View.GONE);
                mTvHomeNearBy.setVisibility(View.VISIBLE);
                mTvHomeRouteSet.setVisibility(View.GONE);
                break;
            case NoSet:
                mHomeDtLayout.setVisibility(View.GONE);
                mTvHomeAddress.setVisibility(View.GONE);
                mHomeTmcView.setVisibility(View.GONE);
                mTvHomeNearBy.setVisibility(View.GONE);
                mTvHomeRouteSet.setVisibility(View.VISIBLE);
                break;
            case ShowAddress:
                mHomeDtLayout.setVisibility(View.GONE);
                mTvHomeAddress.setVisibility(View.VISIBLE);
                mHomeTmcView.setVisibility(View.GONE);
                mTvHomeNearBy.setVisibility(View.GONE);
                mTvHomeRouteSet.setVisibility(View.GONE);
                break;
            case LessThanOneThousandKm:
                mHomeDtLayout.setVisibility(View.VISIBLE);
                mTvHomeAddress.setVisibility(View.VISIBLE);
                mHomeTmcView.setVisibility(View.VISIBLE);
                mTvHomeNearBy.setVisibility(View.GONE);
                mTvHomeRouteSet.setVisibility(View.GONE);
                break;
            case Default:
                mHomeDtLayout.setVisibility(View.GONE);
                mTvHomeAddress.setVisibility(View.GONE);
                mHomeTmcView.setVisibility(View.GONE);
                mTvHomeNearBy.setVisibility(View.GONE);
                mTvHomeRouteSet.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Same visibility table as showHomeViewByStatus, applied to the company views.
     */
    private void showComViewByStatus() {
        switch (mComViewStatus) {
            case MoreThanOneThousandKM:
                mComDtLayout.setVisibility(View.VISIBLE);
                mTvComAddress.setVisibility(View.VISIBLE);
                mComTmcView.setVisibility(View.GONE);
                mTvComNearBy.setVisibility(View.GONE);
                mTvComRouteSet.setVisibility(View.GONE);
                break;
            case NearBy:
                mComDtLayout.setVisibility(View.GONE);
                mTvComAddress.setVisibility(View.GONE);
                mComTmcView.setVisibility(View.GONE);
                mTvComNearBy.setVisibility(View.VISIBLE);
                mTvComRouteSet.setVisibility(View.GONE);
                break;
            case NoSet:
                mComDtLayout.setVisibility(View.GONE);
                mTvComAddress.setVisibility(View.GONE);
                mComTmcView.setVisibility(View.GONE);
                mTvComNearBy.setVisibility(View.GONE);
                mTvComRouteSet.setVisibility(View.VISIBLE);
                break;
            case ShowAddress:
                mComDtLayout.setVisibility(View.GONE);
                mTvComAddress.setVisibility(View.VISIBLE);
                mComTmcView.setVisibility(View.GONE);
                mTvComNearBy.setVisibility(View.GONE);
                mTvComRouteSet.setVisibility(View.GONE);
                break;
            case LessThanOneThousandKm:
                mComDtLayout.setVisibility(View.VISIBLE);
                mTvComAddress.setVisibility(View.VISIBLE);
                mComTmcView.setVisibility(View.VISIBLE);
                mTvComNearBy.setVisibility(View.GONE);
                mTvComRouteSet.setVisibility(View.GONE);
                break;
            case Default:
                mComDtLayout.setVisibility(View.GONE);
                mTvComAddress.setVisibility(View.GONE);
                mComTmcView.setVisibility(View.GONE);
                mTvComNearBy.setVisibility(View.GONE);
                mTvComRouteSet.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * The home and company sides each have their own enum with the same constants, so a status for
     * one side cannot be passed to the other.
     */
    private enum HomeViewStatus {
        NoSet, MoreThanOneThousandKM, LessThanOneThousandKm, NearBy, ShowAddress, Default
    }

    private enum ComViewStatus {
        NoSet, MoreThanOneThousandKM, LessThanOneThousandKm, NearBy, ShowAddress, Default
    }

    /**
     * Always reports the back press as handled, with no other effect.
     */
    public boolean onBack() {
        return true;
    }

}
