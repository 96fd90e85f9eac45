/*
 * Shows each channel with a checkbox that reflects getbIsCustom and reports checkbox clicks to an
 * IOnChannelCheckedListener as a position and the new checked state. The adapter never writes that
 * state back to the ChannelBean, so the listener has to update the bean; otherwise the next bind
 * of that row resets the checkbox to the stored value. Rows are reused through a
 * CustomChannelHolder kept in the view tag, and that holder also carries the position.
 */
package com.ellaza.meldeza.launcher.news.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.widget.MListViewAdapter;
import com.ellaza.meldeza.launcher.news.models.bean.ChannelBean;

import java.util.List;

public class CustomChannelAdapter extends MListViewAdapter {

	private LayoutInflater inflater;
	private List<ChannelBean> channelBeans = null;
	/**
	 * May be null, in which case checkbox clicks still toggle the box but nothing is reported.
	 */
	private IOnChannelCheckedListener listener;

	public CustomChannelAdapter(Context context, List<ChannelBean> channelBeans, IOnChannelCheckedListener listener) {
		this.inflater	= LayoutInflater.from(context);
		this.channelBeans= channelBeans;
		this.listener	= listener;
	}

	@Override
	public int getCount() {
		return channelBeans== null ? 0 : channelBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(channelBeans == null)
			return null;
		
		CustomChannelHolder holder = null;
		// A recycled view whose tag is not a CustomChannelHolder is replaced by a freshly inflated
		// row.
		if (convertView == null || !(convertView.getTag() instanceof CustomChannelHolder)) {
			convertView = inflater.inflate(R.layout.item_news_channel_customize, null);
			holder = new CustomChannelHolder();
			holder.channelName	= (TextView) convertView.findViewById(R.id.tv_channel_name);
			holder.channelCheck = (CheckBox) convertView.findViewById(R.id.chkbx_channel);
			final CustomChannelHolder checkHolder = holder;
			// This listener is attached only when the row is inflated; it reports the position
			// the row shows now, which the holder keeps across recycling.
			holder.channelCheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						// isChecked is read after the click has toggled the box, so the value
						// passed on is the new state.
						listener.onChecked(checkHolder.position, checkHolder.channelCheck.isChecked());
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (CustomChannelHolder) convertView.getTag();
		}

		// Updated on every bind, whether the row is new or recycled, so the shared click listener
		// always reports the position the row currently shows.
		holder.position = position;
		ChannelBean channelBean= channelBeans.get(position);
		if(channelBean != null) {
			holder.channelName.setText(channelBean.getChannelName());
			// setChecked does not fire the OnClickListener, so binding a row never reports a
			// change to the listener.
			holder.channelCheck.setChecked(channelBean.getbIsCustom());
		}
		return convertView;
	}

	private static class CustomChannelHolder {
		TextView channelName;
		CheckBox channelCheck;
		/**
		 * Position of the channel this row is currently bound to; the click listener reads it
		 * instead of capturing it.
		 */
		int position;
	}
}
