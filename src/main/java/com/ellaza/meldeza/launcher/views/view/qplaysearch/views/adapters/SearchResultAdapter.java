/*
 * Adapts a list of song search results to a ListView, showing each song's name, artist and
 * duration as a clock string. getView reuses a recycled row through the holder stored in its tag,
 * so the child views are looked up only when a row is first inflated. setData replaces the held
 * list's contents in place and redraws. addData only appends, so the new rows appear once
 * notifyDataSetChanged is next triggered.
 */
package com.ellaza.meldeza.launcher.views.view.qplaysearch.views.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter {
    private Context context;
    private List<QPlayAutoSongListItem> searchList = new ArrayList<>();
    private HashMap<String, Bitmap> bmps = new HashMap<>();

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    public SearchResultAdapter(Context context, List<QPlayAutoSongListItem> searchList) {
        this.context = context;
        this.searchList = searchList;
    }

    /**
     * Clears and refills the held list object rather than swapping the reference.
     */
    public void setData(List<QPlayAutoSongListItem> list) {
        searchList.clear();
        searchList.addAll(list);
        notifyDataSetChanged();
    }

    public void addData(List<QPlayAutoSongListItem> list) {
        searchList.addAll(list);
    }

    @Override
    public int getCount() {
        return searchList == null ? 0 : searchList.size();
    }

    @Override
    public Object getItem(int position) {
        return searchList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new SearchResultViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_qsearch_result, null);
            viewHolder.imvAlbum = (ScaleImageView) convertView.findViewById(R.id.imv_album);
            viewHolder.tvSong = (ScaleTextView) convertView.findViewById(R.id.tv_song);
            viewHolder.tvSinger = (ScaleTextView) convertView.findViewById(R.id.tv_singer);
            viewHolder.tvTime = (ScaleTextView) convertView.findViewById(R.id.time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (SearchResultViewHolder) convertView.getTag();
        }

        QPlayAutoSongListItem songListItem = searchList.get(position);
        Bitmap bitmap = bmps.get(songListItem.ID);

        viewHolder.tvSong.setText(songListItem.Name);
        viewHolder.tvSinger.setText(songListItem.Artist);
        viewHolder.tvTime.setText(secToTime(songListItem.Duration));

        return convertView;
    }

    /**
     * Formats whole seconds as mm:ss, switching to hh:mm:ss from one hour up; zero or negative
     * input gives 00:00. For 125, minute is 2 and second is 5, giving 02:05. For 3725, minute 62
     * becomes hour 1 and minute 2, and second is 3725 - 3600 - 120 = 5, giving 01:02:05. Anything
     * of 100 hours or more (360000 seconds) is capped at 99:59:59.
     */
    public String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives 07; negative values and values of 10 or more are
     * printed as they are.
     */
    public String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10) {
            retStr = "0" + Integer.toString(i);
        } else {
            retStr = "" + i;
        }
        return retStr;
    }

    static class SearchResultViewHolder {
        private ScaleImageView imvAlbum;
        private ScaleTextView tvSong;
        private ScaleTextView tvSinger;
        private ScaleTextView tvTime;
    }
}
