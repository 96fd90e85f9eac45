/*
 * Lists track search results in pages of three and numbers each row across pages. A click on a row
 * asks OutRecordingManager to play the zero-based global index of that row and then calls
 * onClose(0) on WmAitalkManager. The context passed in must be a MainActivity, because the click
 * handler casts it.
 */
package com.ellaza.meldeza.launcher.news.views.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.util.OutRecordingManager;
import com.ellaza.meldeza.launcher.presenters.manager.WmAitalkManager;
import com.meldeza.welink.music.xima.bean.XiMaMusicInfo;

import java.util.List;

public class XMZhuanJiAdapter extends BaseAdapter {

	private Context mContext;
	private List<XiMaMusicInfo> newlist;
	private int nowPage;

	public XMZhuanJiAdapter(Context context, List<XiMaMusicInfo> newlist, int nowPage) {
		mContext = context;
		this.newlist = newlist;
		this.nowPage = nowPage;
	}

	@Override
	public int getCount() {
		// newlist must not be null; unlike the other adapters there is no guard.
		return newlist.size();
	}

	@Override
	public Object getItem(int position) {
		return newlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		XMZhuanJiViewHolder holder;
		if (convertView == null) {
			holder = new XMZhuanJiViewHolder();
			// The layout is inflated with the application context rather than the activity
			// context.
			convertView = View.inflate(mContext.getApplicationContext(), R.layout.xmly_search_layout, null);
			holder.xmly_title = (TextView) convertView.findViewById(R.id.xmly_search_title);
			convertView.setTag(holder);
		} else {
			holder = (XMZhuanJiViewHolder) convertView.getTag();
		}
		// The shown number is one-based: with nowPage 2 and position 0 the row reads "4、 "
		// followed by the title.
		holder.xmly_title.setText((position + 1) + (nowPage - 1) * 3 + "、 " + newlist.get(position).getTrackTitle());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index passed to the player is zero-based: for the same row on page 2 it is 0
				// + (2 - 1) * 3 = 3.
				OutRecordingManager.playXMLYID((MainActivity) mContext,position + (nowPage - 1) * 3);
				WmAitalkManager.getInstance(mContext).onClose(0);
			}
		});
		return convertView;
	}

	class XMZhuanJiViewHolder {
		private TextView xmly_title;
	}
}
