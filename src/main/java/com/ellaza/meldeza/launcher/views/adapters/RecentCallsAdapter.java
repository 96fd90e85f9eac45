/*
 * Lists call records in layout_phone_calls_item rows, each with a name or number, a formatted
 * duration and a call-type icon, and reuses view lookups through a Holder stored as the row's tag.
 * Records come from the constructor list, which is kept by reference. A null or empty list gives a
 * count of zero.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.models.bean.CallRecord;

import java.util.List;

public class RecentCallsAdapter extends BaseAdapter {
	
	private List<CallRecord>records;
	private Context mContext;
	public RecentCallsAdapter(Context context,List<CallRecord>records){
		mContext=context;
		this.records=records;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=View.inflate(mContext, R.layout.layout_phone_calls_item, null);
			holder.imvCallType=(ImageView)convertView.findViewById(R.id.imv_call_type);
			holder.tvNameNNumber=(TextView)convertView.findViewById(R.id.tv_call_name_or_number);
			holder.imvCallPortrait=(ImageView)convertView.findViewById(R.id.imv_call_portrait);
			holder.tvCallTime=(TextView)convertView.findViewById(R.id.tv_call_time);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		CallRecord record=records.get(position);
		// A record whose name equals 未知, ignoring case, shows its number instead. getName must not
		// return null here.
		if(record.getName().equalsIgnoreCase("未知")){
			holder.tvNameNNumber.setText(record.getNumber());
		}else{
			holder.tvNameNNumber.setText(record.getName());
		}
		
		String timeSecond=record.getDuration();
		// The duration string must be numeric, or parseLong throws NumberFormatException. Negative
		// values are clamped to 0 before CommonUtil.secondToTime formats them.
		long time=Long.parseLong(timeSecond);
		if(time<=0){
			time=0;
		}
		String time_format=CommonUtil.secondToTime(time);
		holder.tvCallTime.setText(time_format);
		// Every branch sets an image, so a recycled row never keeps the previous record's icon.
		// Types 1 and 5 share one drawable, and unlisted types reuse the type-2 drawable.
		switch (record.getType()) {
		case 1:
		case 5:
			holder.imvCallType.setImageResource(R.drawable.phone_call_in);
			break;
		case 2:
			holder.imvCallType.setImageResource(R.drawable.phone_call_out);
			break;
		case 3:
			holder.imvCallType.setImageResource(R.drawable.phone_call_missed);
			break;
		default:
			holder.imvCallType.setImageResource(R.drawable.phone_call_out);
			break;
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// A null list and an empty list both give 0.
		if(records!=null && records.size()>0){
			return records.size();
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private class Holder{
		ImageView imvCallType;
		ImageView imvCallPortrait;
		TextView tvCallTime;
		TextView tvNameNNumber;
	}

}
