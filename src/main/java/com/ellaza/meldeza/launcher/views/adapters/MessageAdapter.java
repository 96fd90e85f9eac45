/*
 * Shows an array of strings, one per row, in layout_item_message, and reuses inflated rows through
 * a HolderView kept as the view tag. setData replaces the array and asks the list to redraw.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;

public class MessageAdapter extends BaseAdapter {

	/**
	 * Starts as an empty array, so getCount returns 0 before setData. setData must not be given
	 * null, because getCount reads its length.
	 */
	private String[] list= new String[]{};
	private Context mContext;
	public MessageAdapter(Context context){
		mContext = context;
	}
	
	public void  setData(String[] arrMeg){
		list = arrMeg;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the string stored there.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView holder = null ;
		if(convertView ==null ){
			holder = new HolderView();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_message, null);
			holder.txt_message = (TextView) convertView.findViewById(R.id.txt_message);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		holder.txt_message.setText(list[position]);
		return convertView;
	}
	
	static class  HolderView{
		
		TextView txt_message;
	}

}
