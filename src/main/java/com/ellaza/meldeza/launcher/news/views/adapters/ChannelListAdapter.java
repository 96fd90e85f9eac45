/*
 * Backs a single-selection list of news channels. getView builds or reuses a row through a
 * ChannelHolder kept in the view tag, shows the channel name and gives the row at selectItem the
 * selection drawable. A click on a name first passes the whole list and the position to the
 * listener, then moves the selection there and redraws every row. getScaleView forwards to
 * getView.
 */
package com.ellaza.meldeza.launcher.news.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.meldeza.launcher.news.models.bean.ChannelBean;

import java.util.List;

public class ChannelListAdapter extends ScaleAdapter{

	private Context context;
	private LayoutInflater inflater;
	private List<ChannelBean> channelList = null;
	private IOnChannelListClickListener listener;
	/**
	 * Index of the highlighted row; it starts at 0, so the first channel is highlighted until
	 * another is chosen.
	 */
	private int selectItem = 0;

	public ChannelListAdapter(Context context, List<ChannelBean> channelList, IOnChannelListClickListener listener) {
		this.context	= context;
		this.inflater	= LayoutInflater.from(context);
		this.channelList= channelList;
		this.listener	= listener;
	}


	@Override
	public int getCount() {
		return channelList == null ? 0 : channelList.size();
	}

	/**
	 * Only stores the index and does not redraw; callers outside the click handler must call
	 * notifyDataSetChanged themselves.
	 */
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}

	@Override
	public Object getItem(int position) {
		// No item object is returned, so a caller works from positions and the list the listener
		// receives.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(channelList == null)
			return null;
		
		ChannelHolder holder = null;
		// The tag check keeps a recycled view that holds a different holder type from being cast
		// to ChannelHolder.
		if (convertView == null || !(convertView.getTag() instanceof ChannelHolder)) {
			convertView = inflater.inflate(R.layout.item_news_channel, parent, false);
			holder = new ChannelHolder();
			holder.flytChannelName = (ScaleRelativeLayout) convertView.findViewById(R.id.flyt_channel_name);
			holder.tvChannelName = (TextView) convertView.findViewById(R.id.tv_channel_name);
			convertView.setTag(holder);
		} else {
			holder = (ChannelHolder) convertView.getTag();
		}

		ChannelBean channelBean = channelList.get(position);
		if(channelBean != null) {
			holder.tvChannelName.setText(channelBean.getChannelName());
		}
		// The background is set on every bind because a recycled row may still carry the selection
		// drawable from another position.
		holder.tvChannelName.setBackground(context.getResources().getDrawable((position == selectItem)?R.drawable.left_menu_select:R.color.transparent));

		// A new listener is attached on each bind so that it captures the position this row shows
		// now.
		holder.tvChannelName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(channelList, position);
				}
				setSelectItem(position);
				// Rebinding every visible row takes the highlight off the old row and puts it on
				// the clicked one.
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private static class ChannelHolder {
		ScaleRelativeLayout flytChannelName;
		TextView tvChannelName;
	}

	@Override
	public View getScaleView(int i, View view, ViewGroup viewGroup) {
		return getView(i, view, viewGroup);
	}
}
