/*
 * Shows the saved search-history strings in a RecyclerView list, each row with a text label, a
 * clickable body and a delete icon. Tapping a row hands its text to the presenter's search.
 * Tapping the delete icon removes the entry from the held list, tells the presenter and animates
 * the removal. Once the list becomes empty, the presenter is asked to show its empty-history
 * state.
 */
package com.ellaza.meldeza.launcher.views.view.qplaysearch.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.views.view.qplaysearch.presenters.QPlaySearchPresenter;

import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.ViewHolder> {

    private Context context;
    private List<String> list;
    private QPlaySearchPresenter playSearchPresenter;

    public SearchHistoryAdapter(Context context, List<String> list, QPlaySearchPresenter playSearchPresenter) {
        this.context = context;
        this.list = list;
        this.playSearchPresenter = playSearchPresenter;
    }

    /**
     * Swaps in a new list object and redraws every row; later deletions remove entries from this
     * list.
     */
    public void setData(List<String> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_xmly_association_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The listener keeps the position from bind time, and the size check skips the search if
        // the list has since shrunk below it.
        holder.rlytItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() > position)
                    playSearchPresenter.search(list.get(position));
            }
        });
        holder.tvName.setText(list.get(position));

        holder.imvDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (list.size() > position) {
                    list.remove(position);
                    playSearchPresenter.clearHistoryItem();
                    notifyItemRemoved(position);
                    // Rebinding the rows from the removed position onward gives their click
                    // listeners fresh positions, so after row 1 of 4 is deleted, the former row 2
                    // binds again as row 1.
                    notifyItemRangeChanged(position, list.size());
                }

                // This check runs even when nothing was removed, so an already empty list still
                // brings up the empty-history state.
                if (list.size() == 0) {
                    playSearchPresenter.showEmptyHistory();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private ScaleRelativeLayout rlytItem;
        private ScaleTextView tvName;
        private ScaleImageView imvDel;

        public ViewHolder(View view) {
            super(view);
            rlytItem = (ScaleRelativeLayout) view.findViewById(R.id.rlyt_item);
            tvName = (ScaleTextView) view.findViewById(R.id.xmly_association_name);
            imvDel = (ScaleImageView) view.findViewById(R.id.xmly_history_clear);
        }
    }
}
