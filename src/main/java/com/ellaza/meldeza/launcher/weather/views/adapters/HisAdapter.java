/*
 * Shows the weather search history as a list of city names. Tapping a row selects that city
 * through the presenter using the bean's stored longitude and latitude. The delete icon removes
 * the entry from the list handed to setData and animates only that removal. Click handlers read
 * the holder's live adapter position rather than the bind-time one, because removals shift later
 * rows.
 */
package com.ellaza.meldeza.launcher.weather.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherFavHisBean;
import com.ellaza.meldeza.launcher.weather.presenters.WeatherFavouritePresenter;

import java.util.List;

public class HisAdapter extends RecyclerView.Adapter<HisAdapter.HisViewHolder> {

    private Context context;
    private WeatherFavouritePresenter presenter;
    /**
     * The same list object the caller passed in; deletions shrink it directly, so the caller's
     * list changes too.
     */
    private List<WeatherFavHisBean> hisBeans;

    public HisAdapter(Context context, WeatherFavouritePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Replaces the reference without notifying; the caller must refresh the view itself.
     */
    public void setData(List<WeatherFavHisBean> hisBeans) {
        this.hisBeans = hisBeans;
    }

    @Override
    public HisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_weather_fav_his, null);
        HisViewHolder desViewHolder = new HisViewHolder(view);
        return desViewHolder;
    }

    @Override
    public void onBindViewHolder(final HisViewHolder holder, final int position) {
        holder.rlytItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position goes stale after removals, so ask the holder for its current one
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION means the holder is being removed or awaits layout, so the tap is
                // ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // Unlike the favourites adapter, the bean's longitude and latitude are passed
                // through without scaling.
                presenter.toSelectCity(hisBeans.get(adapterPosition).getLng(), hisBeans.get(adapterPosition).getLat());
            }
        });
        // Binding may use the bind-time position because it runs against the list as it stands at
        // that moment.
        holder.tvCity.setText(hisBeans.get(position).getCity());
        holder.imvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                // With [A, B, C] and A deleted at 0, B's holder was bound at 1 but
                // getAdapterPosition now returns 0, so later taps and deletes hit the right entry.
                hisBeans.remove(adapterPosition);
                // Notifying only the removed index keeps the other holders and animates the gap
                // closing instead of rebinding everything.
                notifyItemRemoved(adapterPosition);
            }
        });

    }

    @Override
    public int getItemCount() {
        return hisBeans == null ? 0 : hisBeans.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so after a delete every later row takes a new id.
        return position;
    }

    static class HisViewHolder extends RecyclerView.ViewHolder {

        ScaleTextView tvCity;
        ScaleImageView imvDelete;
        ScaleRelativeLayout rlytItem;

        public HisViewHolder(View itemView) {
            super(itemView);
            rlytItem = (ScaleRelativeLayout) itemView.findViewById(R.id.rlyt_fav_item);
            tvCity = (ScaleTextView) itemView.findViewById(R.id.tv_fav_his_city);
            imvDelete = (ScaleImageView) itemView.findViewById(R.id.imv_fav_his_delete);
        }
    }
}
