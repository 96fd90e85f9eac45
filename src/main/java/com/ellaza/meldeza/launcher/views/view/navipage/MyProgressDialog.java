/*
 * Keeps one static progress dialog with a single text line that touching outside does not cancel.
 * showDialog creates and shows it, and dissmisDialog closes it and clears the field.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.views.widget.AOADialog;

public class MyProgressDialog extends AOADialog {
	private String content;
	private static MyProgressDialog myProgressDialog;

	public MyProgressDialog(Context context, String content) {

		super(context, R.style.Translucent_NoTitle);
		setCanceledOnTouchOutside(false);
		this.content = content;
		setContentView(R.layout.navi_progress_dailog);
		((ScaleTextView) findViewById(R.id.dialog_content_tv)).setText(content);

	}

	public static void showDialog(Context context, String content) {
		showDialog(context, content, null);
	}

	public static void showDialog(Context context, String content, final AOADialog.OnCancelListener cancelListener) {
		// While a dialog is still showing, a new call is ignored, so its text is not replaced.
		if (myProgressDialog == null||!myProgressDialog.isShowing()) {
			
			myProgressDialog = new MyProgressDialog(context, content);
			myProgressDialog.setOnCancelListener(new AOADialog.OnCancelListener() {
				
				@Override
				public void onCancel() {
					dissmisDialog();
					if(cancelListener !=null){
						cancelListener.onCancel();
					}	
					
				}
			});
			myProgressDialog.show();
		}
		

	}

	public static void dissmisDialog() {
		if (myProgressDialog != null) {
			myProgressDialog.dismiss();
			// Clearing the field lets the next showDialog build a fresh dialog.
			myProgressDialog = null;
		}
	}
}
