/*
 * Shows suggested POIs as rows that display only each POI's name. getItem still returns the whole
 * PoiObj for whoever handles the selection. refresh replaces the list reference and redraws.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;

import java.util.List;

public class SuggestSearchAdapter extends ScaleAdapter {
    /**
     * Must be non-null: unlike SuggestCityAdapter, getCount has no null check.
     */
    private List<PoiObj> mPoiItems;
    private LayoutInflater mInflater;
    private Context mContext;

    public SuggestSearchAdapter(Context context, List<PoiObj> pois) {
        mContext = context;
        mPoiItems = pois;
        mInflater = LayoutInflater.from(context);
    }
    
    public void refresh(List<PoiObj> pois){
        mPoiItems = pois;
        notifyDataSetChanged();
    }
    

    @Override
    public int getCount() {
        return mPoiItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mPoiItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getScaleView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflated rows keep their ScaleTextView in the tag, so recycled rows skip the lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.navi_searchpage_suggest_item, null);
            holder.name = (ScaleTextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.name.setText(mPoiItems.get(position).getName());
        return convertView;
    }

    class ViewHolder {
        ScaleTextView name;
    }
}
