/*
 * Shows one page of POI search results, each with a running number, brief alias, address and
 * distance, and starts navigation to a POI when its row is tapped. The page number given to the
 * constructor offsets the numbering, which assumes three results per page. A tap first calls
 * onClose(0) on WmAitalkManager and then passes the POI to SoundRecordManager.toNavi.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.models.bean.Poi;
import com.ellaza.meldeza.launcher.presenters.manager.SoundRecordManager;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;

import java.text.DecimalFormat;
import java.util.List;

/**
 * poi搜索结果页面adapter.
 */

public class PoiAdapter extends BaseAdapter {

	/**内容和类型*/
	private List<Poi> pois;
	
	private Context mContext;
	public PoiAdapter(Context context,List<Poi> list,int page){
		mContext = context;
		pois =list;
		nowPage = page;
	}
	
	
	
	@Override
	public int getCount() {
		// A null list counts as empty.
		if(pois!=null)
			return pois.size();
		else
		return 0;
	}

	@Override
	public Poi getItem(int position) {
		return pois.get(position);
	}

	/**
	 * Keeps one decimal place: 1534 metres becomes 1.534, which is formatted as "1.5".
	 */
	private DecimalFormat df = new DecimalFormat("#.0"); 
	/**
	 * A 1-based page number, set by the constructor and used only for row numbering.
	 */
	private int nowPage =0;
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null ;
		if(convertView ==null ){
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_poi, null);
			holder.txt_name = (TextView)convertView.findViewById(R.id.txt_name);
			holder.txt_address = (TextView)convertView.findViewById(R.id.txt_address);
			holder.txt_distance = (TextView)convertView.findViewById(R.id.txt_distance);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		final Poi poi = pois.get(position);
		String name =poi.getBriefalias();
		// 每页3条，序号按页连续
		holder.txt_name.setText((position + 1  + (nowPage-1) * 3)+ "、 "+name);
		holder.txt_address.setText(poi.getAddress());
		// A distance of exactly 0 hides the text. Below 1000 it is rounded to whole metres, so
		// 742.6 shows 743米. From 1000 up it is shown in kilometres through df.
		if(poi.getDistance()==0){
			holder.txt_distance.setVisibility(View.GONE);
		}else{
			holder.txt_distance.setVisibility(View.VISIBLE);
			if(poi.getDistance()<1000){
				holder.txt_distance.setText(Math.round(poi.getDistance())+"米");
			}else{
				holder.txt_distance.setText(df.format(poi.getDistance()/1000.0)+"公里");
			}
			
		}
		
		// A new listener is set on every bind, so a recycled row navigates to the POI it currently
		// shows and not to an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WmAitalkManager.getInstance(mContext).onClose(0);
				SoundRecordManager.getSoundRecordManager().toNavi(poi);
				
			}
		});
		return convertView;
	}
	
	class  Holder{
		
		TextView txt_name;
		TextView txt_address;
		TextView txt_distance;
	}

}
