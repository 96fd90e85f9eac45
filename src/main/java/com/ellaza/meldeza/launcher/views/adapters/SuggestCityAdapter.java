/*
 * Shows a list of CityInfo as rows displaying each city's cname. Row views are reused through a
 * ViewHolder kept in each view's tag. refresh swaps in a new list and redraws.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.meldeza.launcher.models.bean.navi.CityInfo;

import java.util.List;

public class SuggestCityAdapter extends ScaleAdapter {
    private List<CityInfo> mCityInfos;
    private LayoutInflater mInflater;

    public SuggestCityAdapter(Context context, List<CityInfo> cityInfos) {
        mCityInfos = cityInfos;
        mInflater = LayoutInflater.from(context);
    }
    
    public void refresh(List<CityInfo> cityInfos){
        mCityInfos = cityInfos;
        notifyDataSetChanged();
    }
    

    @Override
    public int getCount() {
        // A null list counts as zero rows, so the list shows empty instead of failing. getItem and
        // getScaleView are only asked for positions below this count.
        return mCityInfos == null ? 0 : mCityInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mCityInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getScaleView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated once and its TextView cached in the tag; recycled rows only get new
        // text.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.navi_citypage_suggest_item, null);
            holder.city = (TextView) convertView.findViewById(R.id.tv_city);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.city.setText(mCityInfos.get(position).getCname());
        return convertView;
    }

    class ViewHolder {
        TextView city;
    }
}
