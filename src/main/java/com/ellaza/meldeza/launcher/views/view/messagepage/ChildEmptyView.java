/*
 * Child view that only inflates a fixed empty-state layout. It keeps no state, so destroy and
 * loadingPageData have nothing to do.
 */
package com.ellaza.meldeza.launcher.views.view.messagepage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.views.interfaces.AbsChildView;

public class ChildEmptyView extends
		AbsChildView {
	private Context mContext = null;
	 
	 public ChildEmptyView(Context context){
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
		// Inflates a new, unattached view on every call.
		return LayoutInflater.from(mContext).inflate(R.layout.layout_empty_view,null, false);
	}

}
