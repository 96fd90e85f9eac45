/*
 * Shows a dialog that either offers a choice of music source (when type is 1) or lists the songs
 * of one source (any other type). The constructor inflates only the layout for its type, and
 * initView then wires that layout's views. The list update methods rely on the list view that
 * initView finds. setMusicList fills the list once from the source chosen by listViewType (1
 * local, 2 QQ, 3 XiMa), reading player singletons and static MusicConfigs state, and
 * onReceiveData, refreshData and refreshXMData update it later. Each adapter highlights the
 * playing row and posts a delayed handler message that starts or stops that row's animation from
 * the player's current state. Clicking a source or a row forwards the request to the hosting
 * activity and closes the dialog.
 */
package com.ellaza.meldeza.launcher.views.view.qplaypage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.FilterObj;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.common.util.LogManager;
import com.ellaza.meldeza.launcher.presenters.manager.LocalMusicPlayer;
import com.ellaza.meldeza.launcher.views.widget.MenuDialog;
import com.tencent.qplayauto.device.QPlayAutoArguments;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;
import com.meldeza.welink.music.MusicConfigs;
import com.meldeza.welink.music.local.AudioTrackBase;
import com.meldeza.welink.music.local.bean.MusicInfo;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MusicDialog extends MenuDialog implements View.OnClickListener, AdapterView.OnItemClickListener, RefreshListView.OnRefreshListener {
    private Context mContext;
    private MainActivity mActivity;
    /**
     * Layout selector: 1 means the source chooser and anything else means the song list.
     * loadLayout, initView and getView all test it the same way, so each one works with the view
     * that was actually inflated.
     */
    private int type;
    /**
     * Icon and background pairs for the three sources. setMusicSourceBackground makes only the
     * pair matching MusicConfigs.recordMusicPlay visible.
     */
    private ImageView musicImgTwo, musicBackgroundTwo;
    private ImageView musicImgOne, musicBackgroundOne;
    private ImageView musicImgThree, musicBackgroundThree;
    private ActivityInterface mAif;
    /**
     * Animation drawable of the highlighted local row. MyAdapter replaces it each time it binds
     * that row, and handler message 1 starts or stops it.
     */
    private AnimationDrawable anim;
    private RefreshListView musicListView;
    private MyAdapter adapter;
    private MyQQAdapter qqAdapter;
    private MyXiMaAdapter myXiMaAdapter;
    /**
     * Local songs as returned by AudioTrackBase. MyAdapter receives this reference when it is
     * first created.
     */
    private List<MusicInfo> list;
    /**
     * Created empty and never reassigned, so MyQQAdapter shares this exact instance. setQQListInfo
     * refills it in place, and notifyDataSetChanged then shows the new songs.
     */
    private List<QPlayAutoSongListItem> qqList = new ArrayList<>();
    private TextView listName;
    private AnimationDrawable qqAnim, twoAnim, oneAnim, xmAnim, threeAnim;
    private List<XiMaMusicInfo> xiMaMusicList;
    /**
     * Last QQ playlist page received. Its ParentID and PageIndex decide which page onLoadingMore
     * requests next.
     */
    private QPlayAutoArguments.ResponsePlayList playList = null;
    /**
     * Highlighted local row. At -1 no adapter position matches, so no row is highlighted.
     */
    private int index = -1;
    /**
     * Chooses which source setMusicList reads and which page sendDataToPage targets.
     */
    private int listViewType;
    /**
     * 音乐来源选择视图与歌曲列表视图
     **/
    private View musicSourceView, qqView;
    /**
     * Scroll targets copied from MusicConfigs.playIndex and MusicConfigs.xiMaPlayIndex when the QQ
     * or XiMa list is refreshed.
     */
    private int qqIndex = -1;
    private int ximaIndex = -1;

    /**
     * Only inflates the layout here. aif must be a MainActivity, and obj must be a
     * ResponsePlayList or null, otherwise the casts throw ClassCastException. initView has to run
     * before any list update, because musicListView stays null until then.
     */
    public MusicDialog(Context context, int type, ActivityInterface aif, int listViewType, int index, Object obj) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        this.type = type;
        mAif = aif;
        this.mActivity = (MainActivity) aif;
        this.listViewType = listViewType;

        //上次播放的歌曲索引
        this.index = index;
        this.playList = (QPlayAutoArguments.ResponsePlayList) obj;
        loadLayout();
    }

    /**
     * Same type test as loadLayout, so each branch reads from the view inflated for it. Buttons on
     * either layout report to onClick.
     */
    public void initView() {
        if (type == 1) {
            ImageView imLocalMusic = (ImageView) musicSourceView.findViewById(R.id.imv_local_music);
            musicImgTwo = (ImageView) musicSourceView.findViewById(R.id.imv_music_img_two);
            musicBackgroundTwo = (ImageView) musicSourceView.findViewById(R.id.imv_music_background_two);
            musicImgOne = (ImageView) musicSourceView.findViewById(R.id.imv_music_img_one);
            musicBackgroundOne = (ImageView) musicSourceView.findViewById(R.id.imv_music_background_one);
            musicImgThree = (ImageView) musicSourceView.findViewById(R.id.imv_xm_music_img);
            musicBackgroundThree = (ImageView) musicSourceView.findViewById(R.id.imv_xm_music_background);
            ImageView imvMusicClose = (ImageView) musicSourceView.findViewById(R.id.imv_music_source_close);
            ImageView imvMusicXiMa = (ImageView) musicSourceView.findViewById(R.id.imv_xima_music);
            imvMusicClose.setOnClickListener(this);
            imvMusicXiMa.setOnClickListener(this);
            imLocalMusic.setOnClickListener(this);
            ImageView imQQMusic = (ImageView) musicSourceView.findViewById(R.id.imv_qq_music);
            imQQMusic.setOnClickListener(this);
            //播放状态
            setMusicSourceBackground();
        } else {
            musicListView = (RefreshListView) qqView.findViewById(R.id.lv_music_listview);
            listName = (TextView) qqView.findViewById(R.id.type_name);
            ImageView imvMusicListViewClose = (ImageView) qqView.findViewById(R.id.imv_music_listview_close);
            imvMusicListViewClose.setOnClickListener(this);
            // Item clicks always go to onItemClick. Refresh (load more) is only attached later, by
            // the QQ and XiMa update methods.
            musicListView.setOnItemClickListener(this);
        }
    }

    private void loadLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (type == 1) {
            // Inflated without a parent. getView is what hands this view out.
            musicSourceView = inflater.inflate(R.layout.layout_local_music_source_selcet, null);
        } else {
            qqView = inflater.inflate(R.layout.layout_local_music_listview, null);
        }
    }

    /**
     * Wrap-content size with right gravity, cancellable by the back key or by a touch outside, and
     * shown immediately.
     */
    public void setWindowLayout() {
        FrameLayout.LayoutParams attributes = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        attributes.gravity = Gravity.RIGHT;
        setLayoutParams(attributes);
        setCanceledOnTouchOutside(true);
        setCancelable(true);
        show();
    }

    public View getView() {
        if (type == 1) {
            return musicSourceView;
        } else {
            return qqView;
        }
    }

    /**
     * 播放音乐来源
     **/
    private void setMusicSourceBackground() {
        if (MusicConfigs.recordMusicPlay == 1) {
            if (oneAnim != null && oneAnim.isRunning()) {
                oneAnim.stop();
            }

            // The background has to be set to the animation resource before getBackground can be
            // cast to AnimationDrawable.
            if (mActivity.getPlayState() == 3) {
                musicImgTwo.setBackgroundResource(R.drawable.anim_local_music);
                twoAnim = (AnimationDrawable) musicImgTwo.getBackground();
                twoAnim.start();
            }
            musicImgTwo.setVisibility(View.VISIBLE);
            musicBackgroundTwo.setVisibility(View.VISIBLE);

            musicImgOne.setVisibility(View.GONE);
            musicBackgroundOne.setVisibility(View.GONE);

            musicImgThree.setVisibility(View.GONE);
            musicBackgroundThree.setVisibility(View.GONE);

        } else if (MusicConfigs.recordMusicPlay == 2 || MusicConfigs.recordMusicPlay == 0) {
            if (twoAnim != null && twoAnim.isRunning()) {
                twoAnim.stop();
            }
            if (AudioTrackBase.instance(mContext).isPlaying()) {
                musicImgOne.setBackgroundResource(R.drawable.anim_local_music);
                oneAnim = (AnimationDrawable) musicImgOne.getBackground();
                oneAnim.start();
            }
            musicImgOne.setVisibility(View.VISIBLE);
            musicBackgroundOne.setVisibility(View.VISIBLE);
            musicImgThree.setVisibility(View.GONE);
            musicBackgroundThree.setVisibility(View.GONE);
            musicImgTwo.setVisibility(View.GONE);
            musicBackgroundTwo.setVisibility(View.GONE);
        } else if (MusicConfigs.recordMusicPlay == 3) {
            if (oneAnim != null && oneAnim.isRunning()) {
                oneAnim.stop();
            }

            if (twoAnim != null && twoAnim.isRunning()) {
                twoAnim.stop();
            }

            if (XiMaPlayer.getInstance(mContext).isPlaying()) {
                musicImgThree.setBackgroundResource(R.drawable.anim_local_music);
                threeAnim = (AnimationDrawable) musicImgThree.getBackground();
                threeAnim.start();
            } else if (threeAnim != null && threeAnim.isRunning()) {
                threeAnim.stop();
            }
            musicImgThree.setVisibility(View.VISIBLE);
            musicBackgroundThree.setVisibility(View.VISIBLE);
            musicImgTwo.setVisibility(View.GONE);
            musicBackgroundTwo.setVisibility(View.GONE);
            musicImgOne.setVisibility(View.GONE);
            musicBackgroundOne.setVisibility(View.GONE);

        }
    }

    /**
     * 本地装数据
     */
    private void setLocalListInfo() {
        // Reassigns the field. If MyAdapter already exists, it keeps the reference it received
        // when it was created.
        list = AudioTrackBase.instance(mContext).getList();

    }

    /**
     * Clears before copying, so the shared qqList holds exactly the new songs. A null or empty
     * argument leaves it empty.
     */
    private void setQQListInfo(List<QPlayAutoSongListItem> qqMusicList) {

        if (qqList != null) {
            qqList.clear();
        }
        if (qqMusicList != null && qqMusicList.size() != 0) {
            qqList.addAll(qqMusicList);
        }
    }

    /**
     * Does nothing on the source chooser layout, where musicListView is never found.
     */
    private void goIndex(int index) {
        if (musicListView != null) {
            musicListView.setSelection(index);
        }
    }

    /**
     * 更新本地歌曲列表
     */
    public void updateLocalMusic() {
        // The first call creates the adapter and sets the title. Later calls only redraw. Nothing
        // happens until setLocalListInfo has supplied a list.
        if (list != null && musicListView != null) {
            if (adapter == null) {
                adapter = new MyAdapter(list);
                musicListView.setAdapter(adapter);
                listName.setText(R.string.local_music);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * QQ歌曲列表
     */
    public void updateQQMusic() {
        // Unlike the local list, this also registers the dialog for load-more, which leads to
        // onLoadingMore.
        if (qqList != null && musicListView != null) {

            if (qqAdapter == null) {
                qqAdapter = new MyQQAdapter(qqList);
                musicListView.setAdapter(qqAdapter);
                musicListView.setOnRefreshListener(this);
                listName.setText(R.string.list_QQ);
            } else {
                qqAdapter.notifyDataSetChanged();
            }
        }
    }

    public void updateXiMaMusic() {
        // A null or empty list leaves the current adapter as it is. When the adapter already
        // exists, the list reference is still passed again, so a new list object from the player
        // is what gets displayed.
        if (xiMaMusicList != null && xiMaMusicList.size() != 0) {
            if (myXiMaAdapter == null) {
                myXiMaAdapter = new MyXiMaAdapter();
                myXiMaAdapter.setListData(xiMaMusicList);
                musicListView.setAdapter(myXiMaAdapter);
                musicListView.setOnRefreshListener(this);
                listName.setText(R.string.list_xima);
            } else {
                myXiMaAdapter.setListData(xiMaMusicList);
                myXiMaAdapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * 获取到了歌曲列表信息
     **/
    public void setMusicList() {
        // Initial fill. For example, listViewType 2 with MusicConfigs.playIndex 5 copies
        // MusicConfigs.playMusicList into qqList, creates the QQ adapter and scrolls to row 5.
        if (listViewType == 1) {
            setLocalListInfo();
            updateLocalMusic();
            goIndex(index);
        } else if (listViewType == 2) {
            qqIndex = MusicConfigs.playIndex;
            // When the shared playlist is empty, qqList keeps its earlier content (empty on the
            // first call), but the adapter is still created.
            if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() != 0) {
                setQQListInfo(MusicConfigs.playMusicList);
            }
            updateQQMusic();
            goIndex(qqIndex);
        } else if (listViewType == 3) {
            xiMaMusicList = XiMaPlayer.getInstance(mContext).getMusicList();
            updateXiMaMusic();
            goIndex(MusicConfigs.xiMaPlayIndex);
        }
    }

    /**
     * The parameter type shadows the field. For 1, number becomes the highlighted local row. For 2
     * and 3, number is ignored and the row is read from MusicConfigs instead.
     */
    public void onReceiveData(int type, int number) {
        if (type == 1) {
            index = number;
            updateLocalMusic();
            goIndex(number);

        } else if (type == 2) {
            qqIndex = MusicConfigs.playIndex;
            updateQQMusic();
            goIndex(qqIndex);
        } else if (type == 3) {
            ximaIndex = MusicConfigs.xiMaPlayIndex;
            updateXiMaMusic();
            goIndex(ximaIndex);
        }
    }

    /**
     * Handles a QQ page response. The footer is hidden first, so the loading indicator closes on
     * every path. Before the QQ adapter exists the response is ignored. A null response only
     * redraws and keeps the old playList, so the next load-more asks for the same page again. The
     * songs shown come from MusicConfigs.playMusicList, not from data.
     */
    public void refreshData(QPlayAutoArguments.ResponsePlayList data) {
        if (musicListView != null) musicListView.hideFooterView();
        if (qqAdapter == null) return;
        if (data == null) {
            qqAdapter.notifyDataSetChanged();
            return;
        }
        playList = data;
        if (MusicConfigs.playMusicList != null && MusicConfigs.playMusicList.size() != 0) {
            setQQListInfo(MusicConfigs.playMusicList);
        }
        qqAdapter.notifyDataSetChanged();

    }

    /**
     * Requires the XiMa adapter and the list view to exist already. total must parse as a decimal
     * integer, otherwise parseInt throws. For example, 30 items with total "30" shows the loaded
     * state. 20 items with total "30" only hides the footer, so more can still be requested.
     */
    public void refreshXMData(ArrayList<XiMaMusicInfo> mXiMaMusicList, String total) {
        myXiMaAdapter.setListData(mXiMaMusicList);
        myXiMaAdapter.notifyDataSetChanged();
        LogManager.d("1761", "hideFooterView");
        musicListView.hideFooterView();
        if (mXiMaMusicList.size() == Integer.parseInt(total) ||Integer.parseInt(total)==0) {
            musicListView.showLoaded();
        }
    }

    public void hideFooterView() {
        if (musicListView != null) musicListView.hideFooterView();
    }

    public void showLoaded() {
        if (musicListView == null) return;
        musicListView.showLoaded();
    }

    /**
     * Wraps the clicked position in a FilterObj and sends it with code 38 to the page that matches
     * listViewType. Any other listViewType sends nothing.
     */
    private void sendDataToPage(int id) {
        if (listViewType == 1) {
            mActivity.sendToPage(10017, 38, new FilterObj(id));
        } else if (listViewType == 2) {
            mActivity.sendToPage(10016, 38, new FilterObj(id));
        } else if (listViewType == 3) {
            mActivity.sendToPage(10018, 38, new FilterObj(id));
        }
    }

    /**
     * Close buttons and item clicks come here. After dismissing, it stops oneAnim, twoAnim, anim,
     * qqAnim and threeAnim if they are running.
     */
    public void back() {
        dismiss();
        if (oneAnim != null && oneAnim.isRunning()) {
            oneAnim.stop();
        }

        if (twoAnim != null && twoAnim.isRunning()) {
            twoAnim.stop();
        }
        if (anim != null && anim.isRunning()) {
            anim.stop();
        }
        if (qqAnim != null && qqAnim.isRunning()) {
            qqAnim.stop();
        }
        if (threeAnim != null && threeAnim.isRunning()) {
            threeAnim.stop();
        }

    }

    @Override
    public void onClick(View v) {
        // Each source button asks the activity to show that source's page and then dismisses
        // without calling back(), so source icon animations are not stopped on this path.
        switch (v.getId()) {
            //打开本地音乐
            case R.id.imv_local_music:
                mAif.showPage(5, 10017, null, true,
                        null, null);
                dismiss();
                break;

            //打开QQ音乐
            case R.id.imv_qq_music:
                // When the activity's current page position is 10022, it returns to the previous
                // page instead of opening page 10016.
                if (mAif.getCurrentPagePosition() == 10022) {
                    mAif.showPrevious(null);
                } else {
                    mAif.showPage(5, 10016, null, true,
                            null, null);
                }
                dismiss();
                break;

            // 打开喜马拉雅音乐
            case R.id.imv_xima_music:
                FilterObj filter = new FilterObj();
                filter.setTag(3);
                mAif.showPage(5, 10018, filter, true,
                        null, null);
                dismiss();
                break;
            // Both the chooser's and the list's close buttons share one path.
            case R.id.imv_music_source_close:
            case R.id.imv_music_listview_close:

                back();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A position counts as flagged only when the map contains it mapped to itself. For
        // example, with {4→4}, clicking row 4 in a local list of 10 (not all deleted) shows an
        // alert and calls next(4, false), while clicking row 3 sends 3 to the page. With a local
        // list of one song (or none) and not all deleted, a flagged click does nothing except
        // close. The dialog closes on every path.
        HashMap<Integer, Integer> hasMap = MusicConfigs.getHasMap();
        if (hasMap != null && hasMap.size() > 0 && hasMap.get(position) != null && position == hasMap.get(position)) {
            if ((list != null && list.size() != 1) && !MusicConfigs.isDelectLocalMusicAll) {
                this.mAif.showAlert(mContext.getString(R.string.local_song_error_next));
                LogManager.e("Music", "next");
                AudioTrackBase.instance(mContext).next(position, false);
            } else if (MusicConfigs.isDelectLocalMusicAll) {
                this.mAif.showAlert(mContext.getString(R.string.local_file_not_song));
            }
        } else {
            sendDataToPage(position);
        }
        back();
    }

    @Override
    public void onLoadingMore() {
        // Branches on MusicConfigs.recordMusicPlay, not on listViewType. Offline, it shows an
        // alert through mContext, which must therefore be a MainActivity, and closes the footer.
        if (!mActivity.checkNetworkState()) {
            ((MainActivity) mContext).showAlert(R.string.moblie_app_weaknetwork_layout_text);
            LogManager.d("1761", "hideFooterView");
            musicListView.hideFooterView();
        } else {
            if (MusicConfigs.recordMusicPlay == 1) {
                // Requests the page after the last one received, 30 songs per page. For example,
                // PageIndex 2 asks for page 3 of the same ParentID. Without a ParentID the footer
                // just closes.
                if (playList != null && !TextUtils.isEmpty(playList.ParentID))
                    QPlayAutoJNI.RequestPlayList(playList.ParentID, playList.PageIndex + 1, 30);
                else
                    musicListView.hideFooterView();
            } else if (MusicConfigs.recordMusicPlay == 3) {
                // Advances the shared page counter before sending it, so every call asks for the
                // next page.
                MusicConfigs.currentPage++;
                mAif.sendToPage(10018, 54, MusicConfigs.currentPage);
            } else {
                // a local list is whole: nothing to load
                musicListView.hideFooterView();
            }
        }
    }

    @Override
    public void onKeyDown(View fd, int keyCode, KeyEvent event) {
        super.onKeyDown(fd, keyCode, event);
    }

    /**
     * Rows come from the dialog's shared qqList. The highlight follows MusicConfigs.playIndex
     * rather than a field of this dialog.
     */
    public class MyQQAdapter extends MListViewAdapter {
        private List<QPlayAutoSongListItem> qqList;

        public MyQQAdapter(List<QPlayAutoSongListItem> qqMusicList) {
            this.qqList = qqMusicList;
        }

        @Override
        public int getCount() {
            return qqList.size();
        }

        @Override
        public Object getItem(int position) {
            return qqList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder qqHolder = null;
            if (convertView == null) {
                qqHolder = new ViewHolder();
                convertView = View.inflate(mContext.getApplicationContext(), R.layout.item_music_listview, null);
                qqHolder.musicListImg = (ImageView) convertView.findViewById(R.id.imv_music_list_img);
                qqHolder.singer = (TextView) convertView.findViewById(R.id.tv_item_music_singer);
                qqHolder.song = (TextView) convertView.findViewById(R.id.tv_item_music_song);
                qqHolder.duration = (TextView) convertView.findViewById(R.id.tv_item_music_duration);
                convertView.setTag(qqHolder);
            } else {
                qqHolder = (ViewHolder) convertView.getTag();
            }
            // A missing artist or song name is shown as the unknown text.
            if (qqList.get(position).Artist == null) {
                qqHolder.singer.setText(mContext.getString(R.string.xima_unknown));
            } else {
                qqHolder.singer.setText(qqList.get(position).Artist);
            }
            if (qqList.get(position).Name == null) {
                qqHolder.song.setText(mContext.getString(R.string.xima_unknown));
            } else {
                qqHolder.song.setText(qqList.get(position).Name);
            }

            // Duration is multiplied by 1000 before formatting, while MyAdapter passes local
            // durations unchanged.
            qqHolder.duration.setText(CommonUtil.formatTime((qqList.get(position).Duration * 1000)));

            // The highlighted row turns yellow and gets the animated icon. The start is deferred
            // by a 10 ms message 2, and the handler picks start or stop from the play state at
            // delivery.
            if (MusicConfigs.playIndex == position) {
                qqHolder.singer.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                qqHolder.song.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                qqHolder.duration.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                qqHolder.musicListImg.setBackgroundResource(R.drawable.anim_local_music);
                // Holds the drawable of the most recently bound highlighted view, which is the one
                // message 2 acts on.
                qqAnim = (AnimationDrawable) qqHolder.musicListImg.getBackground();
                Message mess = mHandler.obtainMessage();
                mess.what = 2;
                mHandler.sendMessageDelayed(mess, 10);
            } else {
                // Colors and icon are reset on every other row, because a recycled convertView may
                // still carry the highlight.
                qqHolder.musicListImg.setBackgroundResource(R.drawable.qplay_qqmusic_ic_list2);
                qqHolder.singer.setTextColor(mContext.getResources().getColor(R.color.white));
                qqHolder.song.setTextColor(mContext.getResources().getColor(R.color.music_white));
                qqHolder.duration.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView musicListImg;
            TextView singer, song, duration;
        }
    }

    /**
     * Highlights the row equal to the dialog's index field and posts message 1 for its animation.
     */
    public class MyAdapter extends MListViewAdapter {
        private List<MusicInfo> list;

        public MyAdapter(List<MusicInfo> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mContext.getApplicationContext(), R.layout.item_music_listview, null);
                holder.musicListImg = convertView.findViewById(R.id.imv_music_list_img);
                holder.singer = convertView.findViewById(R.id.tv_item_music_singer);
                holder.song = convertView.findViewById(R.id.tv_item_music_song);
                holder.duration = convertView.findViewById(R.id.tv_item_music_duration);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An artist that is null or contains "<unknown>" is shown as the unknown text.
            if (list.get(position).getArtist() != null && !list.get(position).getArtist().contains("<unknown>")) {
                holder.singer.setText(list.get(position).getArtist());
            } else {
                holder.singer.setText(mContext.getString(R.string.xima_unknown));
            }
            if (list.get(position).getSong() == null) {
                holder.song.setText(mContext.getString(R.string.xima_unknown));
            } else {
                holder.song.setText(list.get(position).getSong());
            }
            holder.duration.setText(CommonUtil.formatTime(list.get(position).getDuration()));

            if (index == position) {
                holder.singer.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                holder.song.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                holder.duration.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                holder.musicListImg.setBackgroundResource(R.drawable.anim_local_music);
                anim = (AnimationDrawable) holder.musicListImg.getBackground();
                Message mess = mHandler.obtainMessage();
                mess.what = 1;
                mHandler.sendMessageDelayed(mess, 10);
            } else {
                holder.musicListImg.setBackgroundResource(R.drawable.qplay_qqmusic_ic_list2);
                holder.singer.setTextColor(mContext.getResources().getColor(R.color.white));
                holder.song.setTextColor(mContext.getResources().getColor(R.color.music_white));
                holder.duration.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            return convertView;
        }

        class ViewHolder {
            ImageView musicListImg;
            TextView singer, song, duration;
        }
    }

    /**
     * Message codes 1, 2 and 3 drive the local, QQ and XiMa row animations that the adapters
     * stored in anim, qqAnim and xmAnim. The no-argument Handler is bound to the looper of the
     * thread that constructs the dialog.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The local case checks LocalMusicPlayer, while the source chooser checks
                    // AudioTrackBase.
                    if (LocalMusicPlayer.getInstance(mContext).isPlaying()) {
                        anim.start();
                    } else if (anim != null && anim.isRunning()) {
                        anim.stop();
                    }
                    break;
                case 2:

                    // Same play state test (3) that setMusicSourceBackground uses for its second
                    // icon.
                    if (mActivity.getPlayState() == 3) {
                        qqAnim.start();
                    } else {
                        qqAnim.stop();
                    }
                    break;
                case 3:
                    if (XiMaPlayer.getInstance(mContext).isPlaying()) {
                        xmAnim.start();
                    } else {
                        xmAnim.stop();
                    }
                    break;
            }
        }
    };

    /**
     * Has no constructor argument, so setListData must run before the list asks for a count.
     * updateXiMaMusic calls it before setAdapter.
     */
    public class MyXiMaAdapter extends MListViewAdapter {
        private List<XiMaMusicInfo> xmList;

        public void setListData(List<XiMaMusicInfo> mXiMaMusicList) {
            this.xmList = mXiMaMusicList;
        }

        public List<XiMaMusicInfo> getListData() {
            return xmList;
        }

        @Override
        public int getCount() {
            return xmList.size();
        }

        @Override
        public Object getItem(int position) {
            return xmList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder qqHolder = null;
            // On reuse, view is the same object as convertView, so the returned row is always the
            // inflated or recycled one.
            View view = null;
            if (convertView == null) {
                qqHolder = new ViewHolder();
                view = View.inflate(mContext.getApplicationContext(),
                        R.layout.item_music_listview, null);
                qqHolder.musiclistImg = (ImageView) view
                        .findViewById(R.id.imv_music_list_img);
                qqHolder.singer = (TextView) view
                        .findViewById(R.id.tv_item_music_singer);
                qqHolder.song = (TextView) view
                        .findViewById(R.id.tv_item_music_song);
                qqHolder.duration = (TextView) view
                        .findViewById(R.id.tv_item_music_duration);
                view.setTag(qqHolder);
            } else {
                view = convertView;
                qqHolder = (ViewHolder) view.getTag();

            }
            if (xmList.get(position).getNickname() == null) {
                qqHolder.singer.setText(mContext
                        .getString(R.string.xima_unknown));
            } else {
                qqHolder.singer.setText(xmList.get(position).getNickname());
            }
            if (xmList.get(position).getTrackTitle() == null) {
                qqHolder.song.setText(mContext
                        .getString(R.string.xima_unknown));
            } else {
                Log.i("TAG5", "CCC==" + xmList.get(position).getTrackTitle());
                qqHolder.song.setText(xmList.get(position).getTrackTitle());
            }

            // getDuration returns text that must parse as an integer, otherwise parseInt throws.
            // It is scaled by 1000 the same way as QQ durations.
            String time = CommonUtil.formatTime(Integer.parseInt(xmList.get(position).getDuration()) * 1000);
            qqHolder.duration.setText(time);
            // The highlight follows the shared MusicConfigs.xiMaPlayIndex, and message 3 later
            // starts or stops xmAnim.
            if (MusicConfigs.xiMaPlayIndex == position) {
                qqHolder.singer.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                qqHolder.song.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                qqHolder.duration.setTextColor(mContext.getResources().getColor(R.color.tips_yellow));
                qqHolder.musiclistImg
                        .setBackgroundResource(R.drawable.anim_local_music);
                xmAnim = (AnimationDrawable) qqHolder.musiclistImg
                        .getBackground();
                Message mess = mHandler.obtainMessage();
                mess.what = 3;
                mHandler.sendMessageDelayed(mess, 10);
            } else {
                // Non-playing rows are reset to the list icon and white text, so a recycled
                // highlighted view does not keep yellow.
                qqHolder.musiclistImg
                        .setBackgroundResource(R.drawable.qplay_qqmusic_ic_list2);
                qqHolder.singer.setTextColor(mContext.getResources().getColor(
                        R.color.white));
                qqHolder.song.setTextColor(mContext.getResources().getColor(
                        R.color.white));
                qqHolder.duration.setTextColor(mContext.getResources().getColor(
                        R.color.white));

            }
            return view;
        }

        class ViewHolder {
            ImageView musiclistImg;
            TextView singer, song, duration;
        }

    }
}
