/*
 * Backs a chat-style list of Dialogue entries: setData swaps in a new list and asks the list to
 * redraw, and getView inflates a single row layout that holds both a left and a right message
 * bubble, showing only one of them per entry. REQUEST entries go to the right bubble and every
 * other type goes to the left. Rows are recycled through a HolderView stored as the view's tag, so
 * findViewById runs only when a row is first inflated.
 */
package com.ellaza.meldeza.launcher.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.enums.Dialogue;

import java.util.ArrayList;
import java.util.List;

/**
 * Ai对话对齐.
 */

public class DialogueAdapter extends BaseAdapter {

	/**内容和类型*/
	private List<Dialogue> dialogues = new ArrayList<Dialogue>();
	
	private Context mContext;
	public DialogueAdapter(Context context){
		mContext = context;
	}
	
	public void  setData(List<Dialogue>list){
		// The caller's list is kept by reference, and it must not be null because getCount calls
		// size() on it without a check.
		dialogues = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return dialogues.size();
	}

	@Override
	public Object getItem(int position) {
		return dialogues.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With an empty list, the recycled view is returned unchanged, which may be null.
		if(dialogues == null || dialogues.size() == 0){
			return convertView;
		}
		HolderView holder = null ;
		if(convertView ==null ){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_item_dialog_message, null);
			holder = new HolderView();
			holder.lay_aitalk_left_message = convertView.findViewById(R.id.lay_aitalk_left_message);
			holder.txt_left_message = (TextView) convertView.findViewById(R.id.txt_left_message);
			holder.lay_aitalk_right_message = convertView.findViewById(R.id.lay_aitalk_right_message);
			holder.txt_right_message = (TextView) convertView.findViewById(R.id.txt_right_message);
			convertView.setTag(holder);
		}else{
			holder = (HolderView) convertView.getTag();
		}
		Dialogue dia = dialogues.get(position);
		Dialogue.Type type =  dia.type;
		holder.type =type;
		// Each recycled row carries both bubbles, so each branch sets both visibilities; otherwise
		// a bubble from the row's previous entry could stay visible.
		if(Dialogue.Type.REQUEST == type ){
			holder.lay_aitalk_left_message.setVisibility(View.GONE);
			holder.lay_aitalk_right_message.setVisibility(View.VISIBLE);
			holder.txt_right_message.setText(dia.message);
		}else{
			holder.lay_aitalk_left_message.setVisibility(View.VISIBLE);
			holder.lay_aitalk_right_message.setVisibility(View.GONE);
			holder.txt_left_message.setText(dia.message);
			
		}
		return convertView;
	}
	
	static class  HolderView{
		
		View lay_aitalk_left_message;
		TextView txt_left_message;
		
		View lay_aitalk_right_message;
		TextView txt_right_message;
		
		Dialogue.Type type;
	}

}
