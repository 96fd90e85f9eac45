/*
 * Supplies the twelve keys of a phone dial pad to a grid, one text key per cell. Each cell gets
 * the height passed at construction. getView inflates a cell with layout params from the parent,
 * sets its height and writes the key label. It then picks a background drawable by position:
 * positions 0, 2, 9 and 11 each have their own, and the rest share one.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;

public class DialPadAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Key labels in grid order; index 10 holds "0" and "+" on two lines, and getView handles that
	 * index separately.
	 */
	private String[] buttons = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0\n+", "#" };
	/**
	 * Height applied to each cell's layout params, in pixels, as LayoutParams expects.
	 */
	private int dialOneKeyHeight;

	public DialPadAdapter(Context mContext, DialPadAdapterCallBack DialPadAdapterCallBack, int dialOneKeyHeight) {
		super();
		this.mContext = mContext;
		this.dialOneKeyHeight = dialOneKeyHeight;
	}

	@Override
	public int getCount() {
		return buttons.length;
	}

	@Override
	public Object getItem(int position) {
		return buttons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			// Inflating against the parent with attachToRoot false gives the root layout params,
			// which the next lines change; with a null parent, getLayoutParams would return null.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_phone_dialp_item, parent, false);
			ViewGroup.LayoutParams param = convertView.getLayoutParams();
			// The height is set only when a cell is first inflated; recycled cells keep the height
			// they got then.
			param.height = dialOneKeyHeight;
			convertView.setLayoutParams(param);
			holder.lnlytKeyboard = (LinearLayout) convertView.findViewById(R.id.lnlyt_keyboard);
			holder.tvNum = (TextView) convertView.findViewById(R.id.tv_num);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final String number = buttons[position];
		if (position == 10) {
			SpannableStringBuilder format = new SpannableStringBuilder(number);
			// A size of 15 with dip true means 15 density-independent pixels. The span runs from
			// index 1 to the end, covering the newline and "+", and leaves "0" at its normal size.
			AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(15, true);
			format.setSpan(sizeSpan, 1, number.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.tvNum.setText(format);
			// Returning true consumes the long press on this key, so no click follows it.
			holder.tvNum.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					return true;
				}
			});

		} else {
			holder.tvNum.setText(number);
		}

		holder.lnlytKeyboard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		holder.tvNum.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		holder.tvNum.setText(number);
		// The background is set on every bind, because a recycled cell may still carry another
		// key's selector.
		if (position == 0) {
			holder.tvNum.setBackground(mContext.getResources().getDrawable(R.drawable.phone_number_01_seletor));
		} else if (position == 2) {
			holder.tvNum.setBackground(mContext.getResources().getDrawable(R.drawable.phone_number_03_seletor));
		} else if (position == 9) {
			holder.tvNum.setBackground(mContext.getResources().getDrawable(R.drawable.phone_number_x_seletor));
		} else if (position == 11) {
			holder.tvNum.setBackground(mContext.getResources().getDrawable(R.drawable.phone_number_y_seletor));
		} else {
			holder.tvNum.setBackground(mContext.getResources().getDrawable(R.drawable.phone_number_other_seletor));
		}
		return convertView;
	}

	private class Holder {
		LinearLayout lnlytKeyboard;
		TextView tvNum;
	}

	public interface DialPadAdapterCallBack {
		public void callBack(String num);

	}
}
