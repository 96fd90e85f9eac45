/*
 * Fills a fixed grid of six weather index cells. Each cell's icon and title come from static
 * arrays in WeatherData, indexed by position. The description comes from the matching entry in
 * data, with a placeholder text shown when data is missing or the description is empty.
 */
package com.ellaza.meldeza.launcher.weather.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.weather.models.bean.WeatherBean;
import com.ellaza.meldeza.launcher.weather.models.dao.WeatherData;

import java.util.List;

public class WeatherIndexAdapter extends RecyclerView.Adapter<WeatherIndexAdapter.ViewHolder> {

    private Context context;
    /**
     * May stay null when the one-argument constructor is used; every cell then shows the
     * placeholder.
     */
    private List<WeatherBean.IndicesBean> data;

    public WeatherIndexAdapter(Context context) {
        this.context = context;
    }

    public WeatherIndexAdapter(Context context, List<WeatherBean.IndicesBean> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Unlike the favourite and history adapters, this setter refreshes the whole list itself.
     */
    public void setData(List<WeatherBean.IndicesBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public WeatherIndexAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching lets the item's XML layout params take
        // effect.
        View view = LayoutInflater.from(context).inflate(R.layout.item_weather_index, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // The placeholder covers both a null list and an empty description.
        String info = "未知";
        if (data != null) {
            // The item count is fixed at 6, so a non-null list needs at least six entries or this
            // get throws.
            info = data.get(position).getDesc();
            if (TextUtils.isEmpty(info)) {
                info = "未知";
            }
        }
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        // Position indexes the static icon and title arrays directly, so each must hold at least
        // six entries.
        holder.imvIcon.setImageResource(WeatherData.WEATHER_INDEX_TYPE_ICON[position]);
        String type = WeatherData.WEATHER_INDEX_TYPE_TITLE[position];
        holder.tvInfo.setText(info);
        holder.tvType.setText(type);
    }

    @Override
    public int getItemCount() {
        // Always six cells, whatever the size of data.
        return 6;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ScaleImageView imvIcon;
        private ScaleTextView tvType;
        private ScaleTextView tvInfo;

        public ViewHolder(View itemView) {
            super(itemView);
            imvIcon = itemView.findViewById(R.id.imv_index_icon);
            tvInfo = itemView.findViewById(R.id.tv_index_info);
            tvType = itemView.findViewById(R.id.tv_index_type);
        }
    }
}
