/*
 * Manages one loading dialog shared through a static field. showLoadDialog creates and shows a new
 * dialog only when none is showing and the given activity is not finishing, and hideLoadDialog
 * dismisses it and clears the field. The show and dismiss overloads only delegate to these two
 * methods.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;

public class LoadingDialog extends Dialog {
	private static LoadingDialog loadDialog;
	private Context context;
	private String message;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.Translucent_NoTitle);
		this.context = context;
		this.message = message;
		// Touching outside does not close it, but the back key does.
		setCanceledOnTouchOutside(false);
		setCancelable(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.navi_myprogress_dailog);
		TextView tvPrompt = (TextView) findViewById(R.id.dialog_content_tv);
		// With a null or empty message, the prompt keeps the visibility set in the layout.
		if (!TextUtils.isEmpty(message)) {
			tvPrompt.setVisibility(View.VISIBLE);
			tvPrompt.setText(message);
		}
	}

	/**
	 * 弹出Dialog
	 */
	public static void show(Context context, String message) {
		LoadingDialog.showLoadDialog(context, message);
	}

	/**
	 * 弹出Dialog
	 */
	public static void show(Context context, int stringID) {
		LoadingDialog.showLoadDialog(context, context.getResources().getString(stringID));
	}

	/**
	 * 关闭Dialog
	 */
	public static void dismiss(Context context) {
		LoadingDialog.hideLoadDialog(context);
	}

	/**
	 * 显示加载中对话框
	 */
	public static void showLoadDialog(Context context, String message) {
		if (context instanceof Activity) {
			if (((Activity) context).isFinishing()) {
				return;
			}
		}
		// A second show while one is visible is dropped, so its message never appears.
		if (loadDialog != null && loadDialog.isShowing()) {
			return;
		}

		loadDialog = new LoadingDialog(context, message);
		loadDialog.show();
	}

	/**
	 * 隐藏加载中对话框
	 */
	public static void hideLoadDialog(Context context) {
		// If either the given context or the dialog's own activity is finishing, the reference is
		// dropped without dismissing. An exception also clears it, so the next show builds a fresh
		// dialog.
		try {
			if (context instanceof Activity) {
				if (((Activity) context).isFinishing()) {
					loadDialog = null;
					return;
				}
			}
			if (loadDialog != null && loadDialog.isShowing()) {
				Context context1 = loadDialog.getContext();
				if (context1 != null && context1 instanceof Activity) {
					if (((Activity) context1).isFinishing()) {
						loadDialog = null;
						return;
					}
				}
				loadDialog.dismiss();
				loadDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			loadDialog = null;
		}
	}
}
