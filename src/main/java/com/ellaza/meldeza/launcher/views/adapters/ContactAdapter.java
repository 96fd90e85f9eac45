/*
 * Lists phone contacts as numbered lines of name and number, and places a call when a row is
 * tapped. The numbers continue across pages, using the page index given at construction. A tap
 * first calls WmAitalkManager's onClose(0) and then CommonUtil.makeCall with the row's phone
 * number.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;
import com.ellaza.meldeza.launcher.models.bean.PhoneContact;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;

import java.util.List;

public class ContactAdapter extends BaseAdapter {
	/**
	 * One-based page index; it only offsets the numbers shown, not which records are read.
	 */
	private int nowPage;
	private Context mContext;
	private List<PhoneContact> vRecords;

	public ContactAdapter(Context mContext, List<PhoneContact> vRecords, int nowPage) {
		super();
		this.nowPage = nowPage;
		this.mContext = mContext;
		this.vRecords = vRecords;
	}

	@Override
	public int getCount() {
		if (vRecords != null) {
			return vRecords.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return vRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_phone, null);
			holder.txt_message = (TextView) convertView.findViewById(R.id.txt_message);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final PhoneContact poiObject = vRecords.get(position);
		// The number is position + 1 + (nowPage - 1) * 3, so row 0 on page 2 reads 4 and row 2
		// reads 6.
		holder.txt_message.setText((position + 1 + (nowPage - 1) * 3) + "、 "
				+ poiObject.getName() + "   " + poiObject.getPhone());
		// A new listener per bind captures this row's contact, so a recycled view always dials the
		// contact it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				WmAitalkManager.getInstance(mContext).onClose(0);
				// Any exception from the call is logged rather than thrown, so a failed dial does
				// not escape the click handler.
				try {
					String phone = poiObject.getPhone();
					CommonUtil.makeCall(mContext, phone);
				} catch (Exception e) {
					Log.e("message", "exception:" + e.getMessage());
				}
			}
		});
		return convertView;
	}

	class Holder {
		TextView txt_message;
	}
}
