/*
 * Feeds an expandable help list from arrays in AitalkConstants. Group titles come from
 * GROUP_HELP_AITALK. Each group's entries come from CHILD_HELP_AITALK_EBO when
 * GlobalConfig.isIsEBO() is true, and from CHILD_HELP_AITALK otherwise. Both child arrays are
 * indexed by group position, so each needs at least as many rows as there are titles. The flag is
 * read on every call rather than cached, so counts and bound texts agree only while it stays the
 * same. Group rows show an arrow that reflects expansion, and child rows show v_foot only on a
 * group's last entry.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.constants.AitalkConstants;
import com.ellaza.meldeza.launcher.common.constants.GlobalConfig;

/**
 * 帮助页面Adapter.
 */

public class HelpAdapter extends BaseExpandableListAdapter {

	private Context mContext;

	public HelpAdapter(Context context) {
		mContext = context;

	}

	@Override
	public int getGroupCount() {
		return AitalkConstants.GROUP_HELP_AITALK.length;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is the length of that group's row in whichever child array the flag selects; a
		// group whose row holds 4 strings has 4 children.
		int len = 0;
		
		if(GlobalConfig.isIsEBO()){
			len = AitalkConstants.CHILD_HELP_AITALK_EBO[groupPosition].length;
		}else{
			len = AitalkConstants.CHILD_HELP_AITALK[groupPosition].length;
		}
		
		return len;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return AitalkConstants.GROUP_HELP_AITALK[groupPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		String strChild = "";
		if(GlobalConfig.isIsEBO()){
			strChild = AitalkConstants.CHILD_HELP_AITALK_EBO[groupPosition][childPosition];
		}else{
			strChild = AitalkConstants.CHILD_HELP_AITALK[groupPosition][childPosition];
		}
		return strChild;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_aitalk_expendlist_group, null);
			holder = new GroupHolder();
			holder.txt_group_name = (TextView) convertView
					.findViewById(R.id.txt_group_name);

			holder.img_group_icon = (ImageView) convertView
					.findViewById(R.id.img_group_icon);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// Collapsed groups get aitalk_help_down and expanded ones get aitalk_help_up. Both
		// branches set the image because a recycled header can move between groups in either
		// state.
		if (!isExpanded) {
			holder.img_group_icon
					.setImageResource(R.drawable.aitalk_help_down);
		} else {
			holder.img_group_icon.setImageResource(R.drawable.aitalk_help_up);
		}
		holder.txt_group_name.setText(AitalkConstants.GROUP_HELP_AITALK[groupPosition]);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.layout_aitalk_expendlist_item, null);
			holder = new ItemHolder();
			holder.txt_item_name = (TextView) convertView
					.findViewById(R.id.txt_item_name);
			holder.v_foot = convertView.findViewById(R.id.v_foot);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Must choose the same array as getChildrenCount; a child index valid in one array can be
		// out of bounds in the other.
		if(GlobalConfig.isIsEBO()){
			holder.txt_item_name
			.setText(AitalkConstants.CHILD_HELP_AITALK_EBO[groupPosition][childPosition]);
		}else{
			holder.txt_item_name
			.setText(AitalkConstants.CHILD_HELP_AITALK[groupPosition][childPosition]);
		}
		
		// A recycled child can move between last and non-last positions, so v_foot visibility is
		// set both ways.
		if (isLastChild) {
			holder.v_foot.setVisibility(View.VISIBLE);
		} else {
			holder.v_foot.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class GroupHolder {

		public TextView txt_group_name;
		public ImageView img_group_icon;

	}

	class ItemHolder {
		public TextView txt_item_name;
		public View v_foot;

	}

}
