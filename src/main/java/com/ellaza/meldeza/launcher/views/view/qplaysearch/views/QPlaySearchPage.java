/*
 * Search page for QPlay songs: it shows the saved search history, a searching spinner, an error or
 * empty notice, or a paged list of results, and turns taps and keyboard actions into calls on
 * QPlaySearchPresenter. The presenter runs the searches and calls back through IQPlaySearchView
 * methods such as showHistory, showSearching, showSearchResult and showEmptyView, which switch
 * which panel is visible. Results build up in searchResult and are shown five at a time.
 * albumNowPage and albumPageTotal drive both the slice handed to SearchResultAdapter and the
 * enabled state of the page buttons. Picking a row hands its absolute index and the whole result
 * list back to the previous page.
 */
package com.ellaza.meldeza.launcher.views.view.qplaysearch.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.android.model.FilterObj;
import com.ellaza.scale.ScaleEditText;
import com.ellaza.scale.ScaleFrameLayout;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.QPlayUtil;
import com.ellaza.meldeza.launcher.views.view.qplaysearch.presenters.QPlaySearchPresenter;
import com.ellaza.meldeza.launcher.views.view.qplaysearch.views.adapters.SearchHistoryAdapter;
import com.ellaza.meldeza.launcher.views.view.qplaysearch.views.adapters.SearchResultAdapter;
import com.ellaza.meldeza.launcher.views.view.qplaysearch.views.interfaces.IQPlaySearchView;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.meldeza.android.welink.control.input.IEditorActionListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class QPlaySearchPage extends BasePage implements IQPlaySearchView,View.OnClickListener,TextWatcher, TextView.OnEditorActionListener{
    private Context context;
    private View view;
    private ActivityInterface anInterface;
    private QPlaySearchPresenter presenter;

    private ScaleEditText edtSearch;
    private ScaleImageView imvClearInput;
    private ScaleFrameLayout flytHistory;
    private RecyclerView rvSearchHistory;
    private ScaleLinearLayout lnlytSearchResult;
    private View lnlytSearchResultLine;
    private ListView lvSearchResult;
    private ScaleTextView tvPageIndex;
    private ScaleRelativeLayout rlytSearchingNEmpty;
    private ProgressBar pbarSearching;
    private ScaleTextView tvSearching;
    private ScaleImageView imvEmpty;
    private ScaleTextView tvEmpty;
    private ScaleImageView btnPre;
    private ScaleImageView btnNext;
    private SearchHistoryAdapter historyAdapter;
    private SearchResultAdapter searchResultAdapter;
    private List<String> searchHistory;
    private List<QPlayAutoSongListItem> newAlbumList;
    /**
     * Number of results held so far; set from searchResult.size() each time the list is shown.
     */
    private int totalRecord;
    /**
     * Page count rounded up, for example 12 results give 3 pages; it is 0 when there are no
     * results.
     */
    private int albumPageTotal ;
    HashMap<String, Bitmap> picMap = new HashMap<String, Bitmap>();// 专辑图片map
    private int albumNowPage = 1;// 当前第几页
    private int albumPageCount = 5;//每页5条
    /**
     * Every result received so far. showSearchResult may append to it, so it can hold several
     * fetched batches.
     */
    private List<QPlayAutoSongListItem> searchResult = new ArrayList<>();

    public QPlaySearchPage(Context context, View pageView, ActivityInterface activityInterface) {
        super(context, pageView, activityInterface);
        this.context = context;
        this.view = pageView;
        this.anInterface = activityInterface;
        // The presenter is created before initView because the history adapter and the editor
        // listeners take it as a field.
        presenter = new QPlaySearchPresenter(context, this);
        initView();
        // start runs only after initView has bound every view field.
        presenter.start();
    }

    private void initView(){
        edtSearch = (ScaleEditText) view.findViewById(R.id.edt_search);
        // Configs.isKeyboardStart is static, so the shared input controller is started once for
        // all instances of this page, not once per page.
        if(!Configs.isKeyboardStart) {
            Configs.isKeyboardStart = true;
            ((MainActivity)context).mMainController.mInputController.start(edtSearch);
        }
        ((MainActivity)context).mMainController.mInputController.setListener(new IEditorActionListener() {
            @Override
            public void onEditorAction(EditText editText, Object action) {
                // Any action that is not a String becomes an empty string, so the equals check
                // below cannot throw on null.
                String isEnter = (action instanceof String) ? (String)action : "";
                if (isEnter.equals("ENTER")) {
                    //回车键
                    ((MainActivity)context).mMainController.mInputController.setInputViewVisible(false);
                    presenter.search();
                }
            }
        });
        // The input controller is handed the touch event so it can take over the field.
        edtSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ((MainActivity)context).mMainController.mInputController.setCurrentEditText(edtSearch, event);
                // Returning true consumes the touch, so the EditText's own touch handling does not
                // run.
                return true;
            }
        });
        imvClearInput = (ScaleImageView) view.findViewById(R.id.imv_clear_input);
        flytHistory = (ScaleFrameLayout) view.findViewById(R.id.flyt_history);
        rvSearchHistory = (RecyclerView) view.findViewById(R.id.rv_search_history);
        lnlytSearchResult = (ScaleLinearLayout) view.findViewById(R.id.lnlyt_search_result);
        lnlytSearchResultLine =  view.findViewById(R.id.lnlyt_search_result_line);
        lvSearchResult = (ListView) view.findViewById(R.id.lv_album_list);
        tvPageIndex = (ScaleTextView) view.findViewById(R.id.tv_page_index);
        rlytSearchingNEmpty = (ScaleRelativeLayout) view.findViewById(R.id.rlyt_searching);
        pbarSearching = (ProgressBar) view.findViewById(R.id.pbar_searching);
        tvSearching = (ScaleTextView) view.findViewById(R.id.tv_searching);
        imvEmpty = (ScaleImageView) view.findViewById(R.id.imv_empty);
        tvEmpty = (ScaleTextView) view.findViewById(R.id.tv_empty);
        btnPre = (ScaleImageView) view.findViewById(R.id.btn_previous_page);
        btnNext = (ScaleImageView) view.findViewById(R.id.btn_next_page);
        view.findViewById(R.id.imv_back).setOnClickListener(this);
        view.findViewById(R.id.imv_switch_music_source).setOnClickListener(this);
        view.findViewById(R.id.tv_clear_history).setOnClickListener(this);
        btnPre.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        imvClearInput.setOnClickListener(this);
        edtSearch.addTextChangedListener(this);
        edtSearch.setOnEditorActionListener(this);
        rvSearchHistory.setLayoutManager(new LinearLayoutManager(context));
        // searchHistory is still null at this point; showHistory passes the real list in later
        // through setData.
        historyAdapter = new SearchHistoryAdapter(context, searchHistory, presenter);
        rvSearchHistory.setAdapter(historyAdapter);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes back to the previous page and is consumed; other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            anInterface.showPrevious(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReceiveData(int fromViewPosition,int command, Object data) {
        super.onReceiveData(fromViewPosition,command, data);
        if (fromViewPosition == getMyViewPosition() && command == 0) {
            presenter.onGetData(data);
        }
    }

    @Override
    public void setkeyWord(String keyWord) {
        edtSearch.setText(keyWord);
        // The cursor goes to the end of the inserted word. keyWord must not be null, since its
        // length is read.
        edtSearch.setSelection(keyWord.length());
    }

    @Override
    public void showHistory(List<String> modelList) {
        searchHistory = modelList;
        if (searchHistory != null && searchHistory.size() != 0) {
            flytHistory.setVisibility(View.VISIBLE);
            rvSearchHistory.setVisibility(View.VISIBLE);
            lnlytSearchResult.setVisibility(View.GONE);
            lnlytSearchResultLine.setVisibility(View.GONE);
            imvEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            showEmptyView(2);
        }
        historyAdapter.setData(searchHistory);
    }

    @Override
    public void showErrorView() {
        showEmptyView(1);
    }

    @Override
    public void showSearching(boolean isSearching) {
        if (isSearching) {// 正在搜索
            flytHistory.setVisibility(View.GONE);
            rvSearchHistory.setVisibility(View.GONE);
            rlytSearchingNEmpty.setVisibility(View.VISIBLE);
            rlytSearchingNEmpty.setClickable(false);
            pbarSearching.setVisibility(View.VISIBLE);
            tvSearching.setVisibility(View.VISIBLE);
            imvEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
        } else {
            rlytSearchingNEmpty.setVisibility(View.GONE);
            rlytSearchingNEmpty.setClickable(false);
            pbarSearching.setVisibility(View.GONE);
            tvSearching.setVisibility(View.GONE);
            imvEmpty.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.GONE);
        }
    }

    @Override
    public void showSearchResult(QPlayAutoSongListItem[] resultList) {
        albumNowPage = 1;
        searchResult.clear();
        flytHistory.setVisibility(View.GONE);
        rvSearchHistory.setVisibility(View.GONE);
        lnlytSearchResult.setVisibility(View.VISIBLE);
        lnlytSearchResultLine.setVisibility(View.VISIBLE);
        searchResult.addAll(Arrays.asList(resultList));
        showAlbumListView();
    }

    @Override
    public void showSearchResult(boolean clear, QPlayAutoSongListItem[] resultList) {
        // With clear false the page number is kept and the new items are appended after the cached
        // ones. This is how a batch requested for a later page joins the list.
        if(clear){
            albumNowPage = 1;
            searchResult.clear();
        }
        flytHistory.setVisibility(View.GONE);
        rvSearchHistory.setVisibility(View.GONE);
        lnlytSearchResult.setVisibility(View.VISIBLE);
        lnlytSearchResultLine.setVisibility(View.VISIBLE);
        searchResult.addAll(Arrays.asList(resultList));
        showAlbumListView();
    }

    /** 专辑列表 */
    private void showAlbumListView() {
        // Worked example: 10 results divide evenly into 2 pages, and 12 results give 12/5 + 1 = 3
        // pages.
        totalRecord = searchResult.size();
            if(totalRecord % albumPageCount == 0) {
                albumPageTotal = totalRecord / albumPageCount;
            } else {
                albumPageTotal = totalRecord / albumPageCount + 1;
            }
        tvPageIndex.setText(String.format(getString(R.string.xima_page_show), 1, albumPageTotal));
        // 更新adapter
        updateAlbumAdapter();
    }

    /** 更新专辑的listviewadapter */
    private void updateAlbumAdapter() {
        // Each render builds a fresh list and a new adapter instead of changing the old list in
        // place.
        if (newAlbumList != null) {
            newAlbumList.clear();
            newAlbumList = null;
            picMap.clear();
        }
        newAlbumList = new ArrayList<>();

        // On any page but the last, the slice covers indexes [(page-1)*5, page*5), with a size
        // check for short lists. On the last page the slice runs to the end of the list. For
        // example, with 12 results page 3 takes indexes 10 and 11.
        if (albumNowPage != albumPageTotal) {
            for (int i = (albumNowPage - 1) * albumPageCount; i < (albumNowPage) * albumPageCount; i++){
                if(searchResult.size() > i){
                    newAlbumList.add(searchResult.get(i));
                }
            }
        } else if(searchResult != null) {
            for (int i = (albumNowPage - 1) * albumPageCount; i < searchResult.size(); i++) {
                if (searchResult.size() > i) {
                    newAlbumList.add(searchResult.get(i));
                }
            }
        }
        searchResultAdapter = new SearchResultAdapter(context, newAlbumList);
        lvSearchResult.setAdapter(searchResultAdapter);
        lvSearchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The row position is local to the visible page, so it is turned into an absolute
                // index: page 3, row 2 gives (3-1)*5 + 2 = 12.
                if(position < newAlbumList.size()){
                    int Pos = (albumNowPage-1) * 5 + position;
                    selectMusic(Pos);
                }
            }
        });

        tvPageIndex.setText(String.format(getString(R.string.qq_page_show), albumNowPage));
        // 设置翻页按钮状态
        setAlbumPageStatus();
    }

    /**
     * The previous page receives a FilterObj tagged 1 whose list holds the chosen index and then
     * the same searchResult list object this page keeps.
     */
    private void selectMusic(int position){
        FilterObj obj = new FilterObj();
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(position);
        list.add(searchResult);
        obj.setObjs(list);
        obj.setTag(1);
        anInterface.showPrevious(obj);
    }
    
    /** 设置专辑页按钮状态 */
    private void setAlbumPageStatus() {
        // Previous is disabled on page 1 and next on the last page. With no results the total is
        // 0, so next stays enabled, but the bound check in onClick keeps the page from advancing.
        if (albumNowPage == 1) {
            btnPre.setEnabled(false);
        } else {
            btnPre.setEnabled(true);
        }
        if (albumNowPage == albumPageTotal) {
            btnNext.setEnabled(false);
        } else {
            btnNext.setEnabled(true);
        }
    }
    
    @Override
    public void showEmptyView(int type) {
        lnlytSearchResult.setVisibility(View.GONE);
        lnlytSearchResultLine.setVisibility(View.GONE);
        flytHistory.setVisibility(View.GONE);
        rvSearchHistory.setVisibility(View.GONE);
        pbarSearching.setVisibility(View.GONE);
        tvSearching.setVisibility(View.GONE);
        rlytSearchingNEmpty.setVisibility(View.VISIBLE);
        imvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
        switch (type) {
            case 1:// 网络错误
                tvEmpty.setText(R.string.xima_net_failed);
                imvEmpty.setImageResource(R.drawable.music_ximalaya_wifi);
                rlytSearchingNEmpty.setClickable(true);
                rlytSearchingNEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        presenter.reSearch();
                    }
                });
                break;
            case 2:// 未搜索到历史记录
                tvEmpty.setText(R.string.qq_not_no_record);
                imvEmpty.setImageResource(R.drawable.music_ximalaya_ic_find);
                rlytSearchingNEmpty.setClickable(false);
                break;
            case 0:// 专辑无数据
                tvEmpty.setText(R.string.xima_search_empty);
                imvEmpty.setImageResource(R.drawable.music_ximalaya_ic_find);
                rlytSearchingNEmpty.setClickable(false);
                break;
        }
    }

    @Override
    public String getSearchWord() {
        return edtSearch.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // While the telephone or standby flag is set, every button on this page, back included,
        // only shows a toast and does nothing else.
        if(Configs.isTelphoneState) {
            AOAToast.makeText(context, context.getResources().getString(R.string.welink_mix_telphone_str), Toast.LENGTH_SHORT).show();
            return;
        }
        if(Configs.isStandbyState) {
            AOAToast.makeText(context, context.getResources().getString(R.string.welink_mix_standby_str), Toast.LENGTH_SHORT).show();
            return;
        }
        switch (v.getId()) {
            case R.id.imv_back:
                // The on-screen keyboard is hidden first so it does not stay over the page being
                // returned to.
                if (((MainActivity)context).mMainController.mInputController.isKeyboardShow()) {
                    ((MainActivity)context).mMainController.mInputController.setInputViewVisible(false);
                }
                anInterface.showPrevious(null);
                break;
            case R.id.imv_clear_input:
                // Clearing the text runs afterTextChanged, which hides this button and brings the
                // history back.
                edtSearch.setText("");
                break;
            case R.id.imv_switch_music_source:// 切换音源
                if (((MainActivity)context).mMainController.mInputController.isKeyboardShow()) {
                    ((MainActivity)context).mMainController.mInputController.setInputViewVisible(false);
                }
                QPlayUtil.setMusicDialog(context,
                        1,
                        anInterface, 0, 0, null);
                break;
            case R.id.btn_previous_page:// 上一页专辑
                // Going back a page re-renders from the cached results and never asks the
                // presenter for data.
                if (albumNowPage > 1) {
                    albumNowPage--;
                    updateAlbumAdapter();
                }
                break;
            case R.id.btn_next_page:// 下一页专辑
                if (albumNowPage < albumPageTotal) {
                    albumNowPage++;
                    // Going forward may need data that has not been fetched yet, so
                    // updateSearchContent decides between the cache and a new request.
                    updateSearchContent(totalRecord);
                }
                break;
            case R.id.tv_clear_history:// 清空搜索记录
                presenter.clearHistory();
                break;
        }
    }

    @Override
    public int getMyViewPosition() {
        // The position onReceiveData compares against to accept data meant for this page.
        return 10022;
    }

    public void updateSearchContent(int totalRecord) {
        // A request goes to the presenter only when the first index of the current page is past
        // the cached count. For example, page 4 starts at index 15, and with 12 cached results
        // that triggers requestNextPage. Otherwise the page is drawn from the cache.
        if((albumNowPage - 1) * albumPageCount > searchResult.size()) {
            presenter.requestNextPage();
        } else {
            updateAlbumAdapter();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Text that is only whitespace counts as empty: the clear button hides and the presenter
        // is asked to show the history again.
        if (!s.toString().trim().isEmpty()) {
            imvClearInput.setVisibility(View.VISIBLE);
        } else {
            imvClearInput.setVisibility(View.GONE);
            presenter.showHistory();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Either the IME search action or an Enter key event starts the search. The event is null
        // for plain IME actions, so it is checked for null first.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            presenter.search();
            /*隐藏软键盘*/
            InputMethodManager imm = (InputMethodManager) edtSearch.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hides the system soft keyboard for the search field's window once the search has
            // started. Returning true marks the action as handled.
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    @Override
    public void viewWillAppear(int viewPosition) {
        super.viewWillAppear(viewPosition);
    }
}
