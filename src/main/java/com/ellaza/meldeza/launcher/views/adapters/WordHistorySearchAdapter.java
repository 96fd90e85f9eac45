/*
 * Shows saved search words as rows, plus a clear row when the last list entry equals a fixed
 * marker string. getItemViewType detects the marker, and getScaleView inflates either a word row
 * or the clear footer. With two view types reported, the list recycles each layout separately.
 * Tapping clear deletes all stored suggest words through UserMsg, empties the list in place and
 * hides the suggest view through the HistorySearchView given to setPage, so setPage must come
 * first.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.views.view.navipage.HistorySearchView;
import com.ellaza.meldeza.launcher.views.view.navipage.SearchView;

import java.util.List;

public class WordHistorySearchAdapter extends ScaleAdapter implements View.OnClickListener {

    private static final int NORMAL_ITEM_TYPE = 0;
    private static final int CLEAR_ITEM_TYPE = 1;
    private List<String> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private SearchView mPage;
    private HistorySearchView mSearchView;
    /**
     * Must match the number of distinct values from getItemViewType; both 0 and 1 fall below it,
     * as the list requires.
     */
    private static final int TYPE_COUNT = 2;

    public WordHistorySearchAdapter(Context context, List<String> strs) {
        mContext = context;
        mList = strs;
        mInflater = LayoutInflater.from(context);
    }

    public void refresh(List<String> mHistroyPoiObjs) {
        mList = mHistroyPoiObjs;
        notifyDataSetChanged();
    }

    public void setPage(SearchView page, HistorySearchView searchView) {
        mPage = page;
        mSearchView = searchView;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is checked; the marker anywhere else is shown as ordinary text.
        // For example, ["coffee", marker] gives a word row at 0 and the clear row at 1.
        if (position == mList.size() - 1) {
            if (mList.get(position).equals("[`-100*|^_abc%@@@]")) {
                return CLEAR_ITEM_TYPE;
            }
        }
        return NORMAL_ITEM_TYPE;

    }

    @Override
    public View getScaleView(int position, View convertView, ViewGroup parent) {
        // Casting the tag is only safe because the list hands back convert views of the same type,
        // as getViewTypeCount reports two types.
        int itemType = getItemViewType(position);
        if (itemType == NORMAL_ITEM_TYPE) {
            ItemViewHolder normalHolder = null;
            if (convertView == null) {
                normalHolder = new ItemViewHolder();
                convertView = mInflater.inflate(R.layout.navi_searchpage_word_item, null);
                normalHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(normalHolder);
            } else {
                normalHolder = (ItemViewHolder) convertView.getTag();
            }

            normalHolder.name.setText(mList.get(position));
        } else if (itemType == CLEAR_ITEM_TYPE) {
            ClearViewHolder clearHolder = null;
            if (convertView == null) {
                clearHolder = new ClearViewHolder();
                convertView = mInflater.inflate(R.layout.navi_layout_search_footer_view, null);
                clearHolder.clear = (TextView) convertView.findViewById(R.id.tv_clear_msg);
                convertView.setTag(clearHolder);
            } else {
                clearHolder = (ClearViewHolder) convertView.getTag();
            }

            clearHolder.clear.setTag(position);
            // The adapter itself is the listener, handled in onClick by view id.
            clearHolder.clear.setOnClickListener(this);

        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    class ItemViewHolder {
        TextView name;
    }

    class ClearViewHolder {
        TextView clear;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.tv_clear_msg:
            UserMsg.deleteAllSuggestWord();
            // Clears the list object passed to the constructor or refresh, so the caller's list is
            // emptied too.
            mList.clear();
            notifyDataSetChanged();
            mSearchView.showSuggestWordView(false);
            break;

        default:
            break;
        }
    }
}
