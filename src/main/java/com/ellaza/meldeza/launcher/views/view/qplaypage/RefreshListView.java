/*
 * Adds a load-more footer to a list, kept hidden by negative top padding until it is needed.
 * Scroll callbacks record whether the last row is on screen. When scrolling stops there and no
 * load is running, it shows the footer's loading state and asks the registered listener for more
 * rows, but only on two page positions read from the host activity. The caller ends each cycle
 * with showLoaded or hideFooterView.
 */
package com.ellaza.meldeza.launcher.views.view.qplaypage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.MainApplication;
import com.meldeza.welink.music.MusicConfigs;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {


    private Context mContext = null;
    private boolean isLoadingMore = false;
    private int footerViewHeight;
    private View footerView;
    private boolean isScrollToBottom;
    private LinearLayout loading;
    private TextView loaded;
    private OnRefreshListener mOnRefreshListener;

    /**
     * The context must be a MainActivity, because onScrollStateChanged casts it to read the
     * current page position.
     */
    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initFooterView();

        setOnScrollListener(this);


    }
    private void initFooterView() {

        footerView = View.inflate(getContext(), R.layout.listview_footer, null);
        loading = (LinearLayout) footerView.findViewById(R.id.loading);
        loaded = (TextView) footerView.findViewById(R.id.loaded);
        // measure(0, 0) passes UNSPECIFIED for both sides, so the footer reports its natural
        // height before any layout pass has run.
        footerView.measure(0, 0);
        footerViewHeight = footerView.getMeasuredHeight();
        // A negative top padding equal to the footer's own height pulls it out of sight while it
        // stays attached as the list's last row.
        footerView.setPadding(0, -footerViewHeight, 0, 0);
        addFooterView(footerView);

    }
    /**
     * The isLoadingMore guard stops repeated calls from stacking loads. setSelection(getCount())
     * jumps to the end so the footer that has just been revealed scrolls into view.
     */
    public void showLoading(){
        if (!isLoadingMore) {
            loading.setVisibility(View.VISIBLE);
            loaded.setVisibility(View.GONE);
            isLoadingMore = true;
            footerView.setPadding(0, 0, 0, 0);
            setSelection(getCount());

        }
    }
    /**
     * This leaves isLoadingMore as it is, so no new load can start until hideFooterView clears it.
     */
    public void showLoaded(){
        loading.setVisibility(View.GONE);
        loaded.setVisibility(View.VISIBLE);
        footerView.setPadding(0, 0, 0, 0);
    }
    /**
     * This is the only place isLoadingMore is reset, so the listener's owner must call it when a
     * load finishes.
     */
    public void hideFooterView(){
        if (footerView != null) {
            footerView.setPadding(0, -footerViewHeight, 0, 0);
            isLoadingMore = false;
        }
    }

    public void setOnRefreshListener(RefreshListView.OnRefreshListener listener) {
        this.mOnRefreshListener = listener;
    }

    interface OnRefreshListener {
        void onLoadingMore();
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        int item = ((MainActivity) mContext).getCurrentPagePosition();
        // A load starts only once scrolling has settled at the bottom and no earlier load is still
        // pending.
        if (scrollState == SCROLL_STATE_IDLE && isScrollToBottom && !isLoadingMore) {

            // load more only on the album detail page (10018) and the "my" page (10016)
            if (item == 10018) {
                if (XiMaPlayer.getInstance(mContext).getMusicList() != null && !MainApplication.isAlbumLoad) {
                    showLoading();
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onLoadingMore();
                    }
                }
            }else if(item == 10016){
                if(!MusicConfigs.isSearchList){
                    showLoading();
                    if (mOnRefreshListener != null) {
                        mOnRefreshListener.onLoadingMore();
                    }
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount includes the footer row. With 20 data rows plus the footer the total is
        // 21, so the flag turns true once position 20 is visible.
        isScrollToBottom = this.getLastVisiblePosition() == totalItemCount - 1;
    }

}
