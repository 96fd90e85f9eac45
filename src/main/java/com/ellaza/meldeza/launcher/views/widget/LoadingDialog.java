/*
 * Provides a loading dialog with an editable tip line that shows only for a MainActivity that is
 * not finishing. Because of this, it is never attached to an activity that is closing, and for any
 * other context show() does nothing.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.MainActivity;

public class LoadingDialog extends BaseLoadingDialog{
  private Context mContext = null;
  private TextView mTip;
  public LoadingDialog(Context context) {
    super(context, R.style.Theme_Loading);
    setBackgroundColor(Color.TRANSPARENT);
    mContext = context;
    setContentView(R.layout.dialog_loading);
    mTip = (TextView) findViewById(R.id.loading_tip);
    setCanceledOnTouchOutside(false);
    setCancelable(true);
  }

  public void setTip(String text) {
    mTip.setText(text);
  }

  @Override
	public void show() {
    if(mContext instanceof MainActivity && !((MainActivity)mContext).isFinishing()){
      super.show();
    }
	}

}
