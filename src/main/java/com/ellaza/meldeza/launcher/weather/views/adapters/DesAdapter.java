/*
 * Lists favourite places in a RecyclerView, showing each entry's name and address from the
 * PoiFavorite inside every PoiObj. Clicking the row or its switch-city text turns the favourite's
 * stored integer position into degrees and passes them to the presenter's toSelectCity. setData
 * only swaps the list reference, so the owner must trigger the refresh afterwards.
 */
package com.ellaza.meldeza.launcher.weather.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fvwcrs.android.launcher.R;
import com.ellaza.mapdal.PoiFavorite;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.weather.presenters.WeatherFavouritePresenter;

import java.util.List;

public class DesAdapter extends RecyclerView.Adapter<DesAdapter.DesViewHolder> {

    private Context context;
    private WeatherFavouritePresenter presenter;
    /**
     * Null until setData is called; getItemCount reports 0 in that state, so no binding happens.
     */
    private List<PoiObj> desBeans;

    public DesAdapter(Context context, WeatherFavouritePresenter presenter) {
        this.context = context;
        this.presenter = presenter;
    }

    /**
     * Stores the caller's list as is and does not notify, so the caller has to call a notify
     * method for the change to show.
     */
    public void setData(List<PoiObj> desBeans) {
        this.desBeans = desBeans;
    }

    @Override
    public DesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_weather_fav_des, null);
        DesViewHolder desViewHolder = new DesViewHolder(view);
        return desViewHolder;
    }

    @Override
    public void onBindViewHolder(DesViewHolder holder, int position) {
        // Captured as final so both click listeners act on the favourite bound at this position.
        final PoiFavorite poiFavorite = desBeans.get(position).getPoiFavorite();
        holder.rlytItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored coordinates are integers scaled by 100000, x being longitude and y
                // latitude; for example x = 11639747 becomes 116.39747.
                float lng = (float) (poiFavorite.pos.x * 1e-5);
                float lat = (float) (poiFavorite.pos.y * 1e-5);
                presenter.toSelectCity(lng, lat);
            }
        });
        holder.tvDes.setText(poiFavorite.name);
        holder.tvAddress.setText(poiFavorite.address);
        // The switch-city text does exactly what a row click does, so both paths end in the same
        // presenter call.
        holder.tvSwitchCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float lng = (float) (poiFavorite.pos.x * 1e-5);
                float lat = (float) (poiFavorite.pos.y * 1e-5);
                presenter.toSelectCity(lng, lat);
            }
        });
    }

    @Override
    public int getItemCount() {
        return desBeans == null ? 0 : desBeans.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes whenever items shift.
        return position;
    }

    /**
     * Caches the item's child views once per inflated row so binding avoids repeated lookups.
     */
    static class DesViewHolder extends RecyclerView.ViewHolder {

        ScaleTextView tvDes, tvAddress, tvCity, tvSwitchCity;
        ScaleRelativeLayout rlytItem;

        public DesViewHolder(View itemView) {
            super(itemView);
            rlytItem = (ScaleRelativeLayout) itemView.findViewById(R.id.rlyt_fav_item);
            tvDes = (ScaleTextView) itemView.findViewById(R.id.tv_fav_des_des);
            tvAddress = (ScaleTextView) itemView.findViewById(R.id.tv_fav_des_address);
            tvCity = (ScaleTextView) itemView.findViewById(R.id.tv_fav_des_city);
            tvSwitchCity = (ScaleTextView) itemView.findViewById(R.id.tv_switch_city);
        }
    }
}
