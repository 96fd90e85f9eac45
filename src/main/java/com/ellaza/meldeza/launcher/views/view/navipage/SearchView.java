/*
 * Search screen that stacks three panels (main, history and suggestion) under one edit box and
 * routes keyboard, touch, text and back events to the owning SearchPage. initView inflates the
 * layout, gives itself to each panel through setPage, binds MainActivity's shared pinyin input
 * controller and then registers listeners. setPage must be called before any event arrives,
 * because almost every handler calls mPage. Typing runs suggestion searches while the network is
 * linked, and the search key or pinyin ENTER runs a keyword search. onBack steps from suggestion
 * to history to main and returns true only when the host should leave the search module.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleEditText;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.common.util.navi.NetInfoUtil;
import com.ellaza.meldeza.launcher.common.util.navi.Utils;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;
import com.meldeza.android.welink.control.input.IEditorActionListener;

import java.util.List;

/**
 * 搜索输入SearchView.
 */
public class SearchView extends BaseView implements View.OnClickListener,
        TextWatcher, View.OnTouchListener, View.OnFocusChangeListener,
        TextView.OnEditorActionListener{

    private Context mContext;

    private HistorySearchView mHistorySearchView;
    private SearchMainView mSearchMainView;
    private SearchSuggestView mSearchSuggestView;

    private ScaleImageView mIvClear;
    private ScaleEditText mSearchEdit;
    private ScaleLinearLayout mCitySelectLayout;
    private ScaleLinearLayout mSearchTitleLayout;
    private ScaleTextView mTvCity;

    private String mKeyword;
    private SearchPage mPage;

    /**
     * Guards the empty-text branch of onTextChanged: that branch calls setText(""), which fires
     * onTextChanged again. Setting this flag first stops the nested call from repeating the block.
     * Non-empty text resets it to false.
     */
    private boolean isCleared;
    /**
     * Makes the no-network toast appear once while typing; it is reset only by clear().
     */
    private boolean mNetTip = false;

    /**
     * True after setFromPage. It is cleared when the edit gains focus over the main panel and by
     * clear(). It decides whether back from the history panel also sends the host to another page.
     */
    private boolean mFromMapPage = false;

    private View mView;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void updata(MapStatus status, Object data) {

    }

    public void init() {

    }

    @Override
    public void initView(Context context) {
        mContext = context;
        mView = LayoutInflater.from(context).inflate(R.layout.navi_searchview_layout, null);
        this.addView(mView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        mSearchMainView = (SearchMainView) mView.findViewById(R.id.search_main_view);
        mSearchMainView.setPage(this);

        mHistorySearchView = (HistorySearchView) mView.findViewById(R.id.search_history_view);
        mHistorySearchView.setPage(this);

        mSearchSuggestView = (SearchSuggestView) mView.findViewById(R.id.search_suggest_view);
        mSearchSuggestView.setPage(this);
        //输入框
        mSearchTitleLayout = (ScaleLinearLayout) mView.findViewById(R.id.ll_search_title);
        mSearchEdit = (ScaleEditText) mView.findViewById(R.id.search_edit);

        //拼音键盘配置
        if (!Configs.isKeyboardStart) {// 防止多次绑定
            // Configs.isKeyboardStart is global, so only the first SearchView to reach this point
            // starts the input controller on its edit text. Later edits are made current through
            // setCurrentEditText on touch.
            Configs.isKeyboardStart = true;
            ((MainActivity) mContext).mMainController.mInputController.start(mSearchEdit);
        }
        // Returning true consumes the touch before the EditText's own handling, so onFocusChange
        // is called by hand to switch to the history panel.
        mSearchEdit.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MainActivity) mContext).mMainController.mInputController
                        .setCurrentEditText(mSearchEdit, event);// 设置当前输入框
                onFocusChange(v, true);
                return true;
            }
        });
        ((MainActivity) mContext).mMainController.mInputController
                .setListener(new IEditorActionListener() {
            // The listener is set on the shared controller, so the most recent SearchView set here
            // receives ENTER. It reuses onEditorAction with null view and event, which that method
            // never reads.
            @Override
            public void onEditorAction(EditText editText, Object obj) {
                // 点击拼音ENTER
                if ("ENTER".equals((String) obj)) {
                    SearchView.this.onEditorAction(null, EditorInfo.IME_ACTION_SEARCH, null);
                    ((MainActivity) mContext).mMainController.mInputController.setInputViewVisible(false);
                }
            }
        });
        mIvClear = (ScaleImageView) mView.findViewById(R.id.iv_clear_edit);
        mCitySelectLayout = (ScaleLinearLayout) mView.findViewById(R.id.ll_city_select);
        mTvCity = (ScaleTextView) mView.findViewById(R.id.tv_select_city);

        // Must run after every findViewById above, since setListener dereferences those fields.
        setListener();
    }

    private void setListener() {
        // Any touch on the root view hides the keyboard and drops focus; onTouch returns false so
        // the touch still reaches children.
        mView.setOnTouchListener(this);
        mSearchEdit.addTextChangedListener(this);
        mSearchEdit.setOnFocusChangeListener(this);
        mSearchEdit.setOnEditorActionListener(this);
        mIvClear.setOnClickListener(this);
        mCitySelectLayout.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Only the search action is handled, and whitespace-only input shows a toast. Returning
        // false leaves the action to default editor handling as well.
        if(actionId == EditorInfo.IME_ACTION_SEARCH){
            mPage.closeInputMethod(mContext, mSearchEdit);
            String keyword = mSearchEdit.getText().toString().trim();
            if (!Utils.isNull(keyword)) {
                gotoResultPage(keyword);
            } else {
                mPage.showToast(R.string.navi_please_input_keyword);
            }
        }

        return false;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        switch (view.getId()) {
        case R.id.search_edit:
            // Switches only from the main panel; focus while history or suggestion shows changes
            // nothing. Clearing mFromMapPage makes back from history return to the main panel
            // rather than leave.
            if (hasFocus && mSearchMainView.getVisibility() == View.VISIBLE) {
                mFromMapPage = false;
                showHistorySearchView();
            }
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        closeInput();
        return false;
    }

    public void closeInput() {
        mPage.closeInputMethod(mContext, mSearchEdit);
        if(mSearchEdit.isFocused()){
            mSearchEdit.clearFocus();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_clear_edit:
            mPage.closeInputMethod(mContext, mSearchEdit);
            // setText(null) runs onTextChanged's empty branch, which hides the clear icon. The
            // check below then brings history back when the suggestion panel was showing.
            mSearchEdit.setText(null);
            if (mHistorySearchView.getVisibility() == View.GONE && mSearchMainView.getVisibility() == View.GONE) {
                mHistorySearchView.setVisibility(View.VISIBLE);
                mSearchSuggestView.setVisibility(View.GONE);
            }

            break;
        case R.id.ll_city_select:
            //选择城市
            mPage.closeInputMethod(mContext, mSearchEdit);
            mPage.showContentView(4);
            break;
        }
    }

    public SearchMainView getSearchMainView() {
        return mSearchMainView;
    }

    public HistorySearchView getHistorySearchView() {
        return mHistorySearchView;
    }

    public ScaleEditText getEditText(){
        return mSearchEdit;
    }

    public void setPage(SearchPage page) {
        mPage = page;
    }

    public SearchPage getPage() {
        return mPage;
    }

    public void setFromPage() {
        mFromMapPage = true;
    }

    public void setCityText(String cityName) {
        // Null or empty names are ignored and the previous city stays shown.
        if(!Utils.isNull(cityName)){
            mTvCity.setText(cityName);
        }
    }

    //跳转到搜索列表页面
    public void gotoResultPage(String content) {
        // Ignores empty content. Otherwise it stores the keyword with the arguments 1 and false,
        // then starts the search with the current link state.
        if(Utils.isNull(content)){
            return;
        }
        mPage.setSearchParam(content, 1, false);
        final boolean isNetLinked = NetInfoUtil.getInstance().
                        isNetLinked();
        mPage.startSearchByKeyword(isNetLinked);
    }

    /**
     * 设置EditText输入的内容
     * @param text 设置的内容
     * @param keyBoardShow 是否弹出键盘
     */
    public void setEditTextKeyWord(String text,boolean keyBoardShow){
        mSearchEdit.requestFocus();
        // Clearing first makes a repeated identical text still pass through the empty branch and
        // then the non-empty branch of onTextChanged, so a suggestion search runs again. The
        // cursor is then put after the last character.
        mSearchEdit.setText(null);
        mSearchEdit.setText(text);
        mSearchEdit.setSelection(text.length());
        if (keyBoardShow) {
            mPage.openInputMethod(mContext, mSearchEdit);
        }
    }

    @Override
    public void afterTextChanged(final Editable editable) {

    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence, final int start, final
    int count, final int after) {

    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start, final int before,
            final int count) {
        // Each non-empty change starts a suggestion search with the whole current text, not just
        // the typed characters. Offline, only the first change shows the toast until clear() runs.
        if (!Utils.isNull(charSequence.toString())) {
            isCleared = false;
            mIvClear.setVisibility(View.VISIBLE);
            if (NetInfoUtil.getInstance().isNetLinked()) {
                mPage.setSearchParam(charSequence.toString(), 1, false);
                mPage.startSearchBySuggestWord();
            } else {
                if (!mNetTip) {
                    mPage.showToast(R.string.navi_please_check_net);
                    mNetTip = true;
                }
            }
        } else {
            // Example: deleting the last character sets isCleared, and the nested setText("") call
            // then only hides the icon. The outer call restores history if suggestions were
            // showing.
            if(!isCleared) {
                isCleared = true;
                mSearchEdit.setText("");
                if (mHistorySearchView.getVisibility() == View.GONE && mSearchMainView.getVisibility() == View.GONE) {
                    mHistorySearchView.setVisibility(View.VISIBLE);
                    mSearchSuggestView.setVisibility(View.GONE);
                }
            }
            mIvClear.setVisibility(View.INVISIBLE);
        }
    }

    public void showSearchMainView(boolean isSearchHistory) {
        mSearchMainView.setVisibility(View.VISIBLE);
        mHistorySearchView.setVisibility(View.GONE);
        mSearchSuggestView.setVisibility(View.GONE);
        // Focus is dropped before the text is cleared, and because the main panel is already
        // visible the empty-text branch does not switch to history.
        if (mSearchEdit.isFocused()) {
            mSearchEdit.clearFocus();
        }
        mSearchEdit.setText(null);
        if (isSearchHistory) {
            mSearchMainView.init();
        }
    }

    public void showHistoryViewFromOutTag() {
        mHistorySearchView.setVisibility(View.VISIBLE);
        mSearchMainView.setVisibility(View.GONE);
        mSearchSuggestView.setVisibility(View.GONE);
        // Both history methods show the history panel alone and differ only in the value given to
        // updateHistoryView.
        mHistorySearchView.updateHistoryView(1);
    }

    public void showHistorySearchView() {
        mHistorySearchView.setVisibility(View.VISIBLE);
        mSearchMainView.setVisibility(View.GONE);
        mSearchSuggestView.setVisibility(View.GONE);
        mHistorySearchView.updateHistoryView(0);
    }

    public void showSearchSuggestView() {
        mSearchSuggestView.setVisibility(View.VISIBLE);
        mHistorySearchView.setVisibility(View.GONE);
        mSearchMainView.setVisibility(View.GONE);
    }


    public void updateHistoryView() {
        mHistorySearchView.updateHistoryView(true, false);
    }

    public void refreshListView(List<PoiObj> poiList) {
        // The suggestion panel is shown before it is filled, so new results always replace history
        // or main.
        showSearchSuggestView();
        mSearchSuggestView.refreshListView(poiList);
    }

    public void removeObserver() {
        // Null check allows a call before initView has run.
        if (mSearchMainView != null) {
            mSearchMainView.removeObserver();
        }
    }

    /**
     * Hides the keyboard first. Suggestion leads back to history with the text cleared, and
     * history leads back to main (false is returned). Main or no visible panel resets state and
     * returns true so the caller leaves.
     */
    public boolean onBack() {
        mPage.closeInputMethod(mContext, mSearchEdit);
        if (mSearchEdit.isFocused()) {
            mSearchEdit.clearFocus();
        }
        if(mSearchSuggestView.getVisibility() == View.VISIBLE){
            this.showHistorySearchView();
            mSearchEdit.setText(null);
        }else if(mHistorySearchView.getVisibility() == View.VISIBLE) {
            //判断从哪个页面进入搜索页面
            if(mFromMapPage){
                //退出搜索模块
                clear();
                // Only on the map-origin path: the values 8 and 20001 are passed on as they stand,
                // and the main panel is still shown afterwards.
                mPage.setSetType(8);
                ((MainActivity)mContext).showPage(mPage.getMyViewPosition(), 20001, null);
            }
            this.showSearchMainView(false);
        }else if(mSearchMainView.getVisibility() == View.VISIBLE){
            //退出搜索模块
            clear();
            return true;
        } else {
            //退出搜索模块
            clear();
            return true;
        }
        return false;
    }

    private int getDp(int dp) {
        // Converts dp to pixels by screen density; at density 2.0, getDp(10) gives 20.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 集中销毁一些数据.
     */
    private void clear() {
        // Resets only the per-session flags; text and panel visibility are left as they are.
        mNetTip = false;
        mFromMapPage = false;
    }

    public void viewWillDisappear(int myViewType) {
        // Both disappear callbacks hide the keyboard and drop focus, whatever the view type.
        closeInput();
    }

    public void viewDidDisappear(int myViewType) {
        closeInput();
    }
}
