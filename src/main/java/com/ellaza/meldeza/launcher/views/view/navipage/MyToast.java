/*
 * Reuses one static toast, created on first use from the toast layout, and shows a string or
 * string resource at the bottom centre with no offset.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.views.widget.AOAToast;

public class MyToast extends AOAToast {
	private static MyToast myToast;
	private ScaleTextView mTextView;

	

	
	private MyToast(Context context) {
		super(context);
		LayoutInflater inflate = LayoutInflater.from(context);
		View view = inflate.inflate(R.layout.navi_toast, null);
		mTextView = (ScaleTextView) view
				.findViewById(R.id.text);
		setView(view);
		this.setGravity(Integer.valueOf(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM), 0,
				0);

	}

	public static void makeToast(Context context, int resId) {
		// The instance is built with the context of the first call and kept; the context passed to
		// later calls is not used.
		if (myToast == null) {
			myToast = new MyToast(context);
		}
		// Each call replaces the text of the shared toast before showing it again.
		myToast.mTextView.setText(resId);
		myToast.setDuration(1);
		myToast.show();
	}

	public static void makeToast(Context context, String text) {
		if (myToast == null) {
			myToast = new MyToast(context);
		}
		myToast.mTextView.setText(text);
		myToast.setDuration(1);
		myToast.show();
	}
}
