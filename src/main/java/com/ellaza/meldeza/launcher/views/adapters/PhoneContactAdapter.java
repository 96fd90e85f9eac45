/*
 * Lists PhoneContact entries by name and phone number in layout_phone_contact_item rows, caching
 * view lookups in a Holder stored as each row's tag. The contact list comes only from the
 * constructor and is kept by reference. No member replaces it, so changes made to that list show
 * only after the owner calls notifyDataSetChanged.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.models.bean.PhoneContact;

import java.util.List;

public class PhoneContactAdapter extends BaseAdapter {

	private List<PhoneContact> contacts;
	private Context mContext;
	public PhoneContactAdapter(Context context,List<PhoneContact>contacts){
		this.mContext=context;
		// Must be non-null, since getCount and getView call into it without a check.
		this.contacts=contacts;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if(convertView==null){
			convertView=View.inflate(mContext, R.layout.layout_phone_contact_item, null);
			holder=new Holder();
			holder.tvCallName=(TextView)convertView.findViewById(R.id.tv_call_name);
			holder.tvCallNumber=(TextView)convertView.findViewById(R.id.tv_call_number);
			holder.imvCallPortrait=(ImageView)convertView.findViewById(R.id.imv_call_portrait);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		// Positions index directly into the constructor's list, so rows follow its current order.
		PhoneContact contact=contacts.get(position);
		holder.tvCallName.setText(contact.getName());
		holder.tvCallNumber.setText(contact.getPhone());
		return convertView;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class Holder{
		ImageView imvCallPortrait;
		TextView tvCallName;
		TextView tvCallNumber;
	}
	
	
}
