/*
 * Child view that only inflates the fixed layout_linkable_view layout. It holds no state, so
 * destroy and loadingPageData are empty.
 */
package com.ellaza.meldeza.launcher.views.view.messagepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.views.interfaces.AbsChildView;

public class ChildLinkableView extends
		AbsChildView {
	private Context mContext = null;
	 
	 public ChildLinkableView(Context context){
		 mContext = context;
	 }
	 
	@Override
	public void destroy() {
		 
	}

	@Override
	public void loadingPageData() {
		 
	}

	@Override
	public View initView() {
		// Inflates a new view with no parent attached on every call.
		return LayoutInflater.from(mContext).inflate(R.layout.layout_linkable_view,null, false);
	}

}
