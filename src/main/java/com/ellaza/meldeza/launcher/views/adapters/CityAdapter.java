/*
 * Shows rows of up to four city names, each row built from one inner list of CityInfo, and reports
 * a tapped name to a ClickCityCallBack. getScaleView inflates or reuses a row and fills it through
 * setView. It then tags each name view with the row position and routes its clicks to this
 * adapter's onClick. onClick uses that tag and the view id to pick the row and the slot within it.
 * notifyDataSetChanged(list) swaps in a new outer list, which every later lookup reads.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleAdapter;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.models.bean.navi.CityInfo;

import java.util.List;

public class CityAdapter extends ScaleAdapter implements View.OnClickListener {
	private LayoutInflater mInflater;
	private ClickCityCallBack mCallback;
	/**
	 * One outer entry per row; each inner list supplies that row's names in slot order, at most
	 * four of them.
	 */
	private List<List<CityInfo>> mCityInfos;

	public CityAdapter(Context context, List<List<CityInfo>> cityInfos, ClickCityCallBack callback) {
		mCityInfos = cityInfos;
		mCallback = callback;
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * Replaces the rows and asks the list to redraw; getCount, getScaleView and onClick all read
	 * the new list from then on.
	 */
	public void notifyDataSetChanged(List<List<CityInfo>> cityInfos) {
		mCityInfos = cityInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null row list counts as zero rows, so nothing is shown before data is supplied.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.navi_citypage_item, null);
			holder.name01 = (ScaleTextView) convertView.findViewById(R.id.tv_name01);
			holder.name02 = (ScaleTextView) convertView.findViewById(R.id.tv_name02);
			holder.name03 = (ScaleTextView) convertView.findViewById(R.id.tv_name03);
			holder.name04 = (ScaleTextView) convertView.findViewById(R.id.tv_name04);
			holder.line01 = (ScaleImageView) convertView.findViewById(R.id.iv_line01);
			holder.line02 = (ScaleImageView) convertView.findViewById(R.id.iv_line02);
			holder.line03 = (ScaleImageView) convertView.findViewById(R.id.iv_line03);
			// The holder is cached on the row so that a recycled convertView skips the
			// findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Text and visibility are set again on every bind, because a recycled row may still show
		// another row's names.
		setView(holder, mCityInfos.get(position));
		// Each name view carries its row position; onClick combines it with the view id to find
		// which CityInfo was tapped.
		holder.name01.setTag(position);
		holder.name02.setTag(position);
		holder.name03.setTag(position);
		holder.name04.setTag(position);
		holder.name01.setOnClickListener(this);
		holder.name02.setOnClickListener(this);
		holder.name03.setOnClickListener(this);
		holder.name04.setOnClickListener(this);
		return convertView;
	}

	private void setView(ViewHolder holder, List<CityInfo> list) {
		// Every slot is made visible first, so a recycled row that hid slots for a shorter list
		// shows them again.
		holder.name01.setVisibility(View.VISIBLE);
		holder.name02.setVisibility(View.VISIBLE);
		holder.name03.setVisibility(View.VISIBLE);
		holder.name04.setVisibility(View.VISIBLE);

		holder.line01.setVisibility(View.VISIBLE);
		holder.line02.setVisibility(View.VISIBLE);
		holder.line03.setVisibility(View.VISIBLE);

		// The list size picks how many slots get text. For size 2, names fill slots 1 and 2, while
		// slots 3 and 4 and the third divider are hidden. INVISIBLE keeps the hidden views' space,
		// so the shown names stay in place, and Android sends no touches to them.
		if (list.size() == 1) {
			holder.name01.setText(list.get(0).getCname());
			holder.name02.setVisibility(View.INVISIBLE);
			holder.name03.setVisibility(View.INVISIBLE);
			holder.name04.setVisibility(View.INVISIBLE);
			holder.line02.setVisibility(View.INVISIBLE);
			holder.line03.setVisibility(View.INVISIBLE);
		} else if (list.size() == 2) {
			holder.name01.setText(list.get(0).getCname());
			holder.name02.setText(list.get(1).getCname());
			holder.name03.setVisibility(View.INVISIBLE);
			holder.name04.setVisibility(View.INVISIBLE);
			holder.line03.setVisibility(View.INVISIBLE);
		} else if (list.size() == 3) {
			holder.name01.setText(list.get(0).getCname());
			holder.name02.setText(list.get(1).getCname());
			holder.name03.setText(list.get(2).getCname());
			holder.name04.setVisibility(View.INVISIBLE);
		} else if (list.size() == 4) {
			holder.name01.setText(list.get(0).getCname());
			holder.name02.setText(list.get(1).getCname());
			holder.name03.setText(list.get(2).getCname());
			holder.name04.setText(list.get(3).getCname());
		}
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		// The tag may hold a position bound before the rows were replaced with a shorter list;
		// such taps are ignored.
		if (position >= mCityInfos.size()) {
			return;
		}
		List<CityInfo> list = mCityInfos.get(position);
		// The slot's view id maps to index 0 to 3 in the row's list; tapping tv_name03 in row 5
		// passes mCityInfos.get(5).get(2).
		switch (v.getId()) {
		case R.id.tv_name01:
			mCallback.clickCity(list.get(0));
			break;
		case R.id.tv_name02:
			mCallback.clickCity(list.get(1));
			break;
		case R.id.tv_name03:
			mCallback.clickCity(list.get(2));
			break;
		case R.id.tv_name04:
			mCallback.clickCity(list.get(3));
			break;
		default:
			break;
		}
	}

	class ViewHolder {
		ScaleTextView name01;
		ScaleTextView name02;
		ScaleTextView name03;
		ScaleTextView name04;
		ScaleImageView line01;
		ScaleImageView line02;
		ScaleImageView line03;
	}

	public static interface ClickCityCallBack {
		/**
		 * Receives the CityInfo behind the tapped name.
		 */
		void clickCity(CityInfo cityInfo);
	}

}
