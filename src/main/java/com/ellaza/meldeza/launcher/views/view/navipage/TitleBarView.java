/*
 * Inflates a title bar with left and right areas, each holding an image button and a title, plus a
 * middle title and a divider. Callers can set its background, texts and images. A tap on the left
 * area or its image button calls leftClick on the listener, and the right side calls rightClick;
 * with no listener set, taps are ignored. Empty side titles and image IDs of -1 make the matching
 * view INVISIBLE, so it keeps its space.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleImageButton;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleLinearLayout;
import com.ellaza.scale.ScaleRelativeLayout;
import com.ellaza.scale.ScaleTextView;

/**
 * This class provides the view structure of TitleBarView. Such view includes
 * left image, left title, middle title, right image, right title, background
 * image, background color.
 */
public class TitleBarView extends RelativeLayout implements View.OnClickListener {
	private ScaleRelativeLayout rv_title;
	private ScaleLinearLayout fv_left, fv_right;
	private ScaleImageButton iv_left_img, iv_right_img;
	private ScaleTextView tv_left_title, tv_middle_title, tv_right_title;
	private ScaleImageView iv_divider;
	private TitleBarClickListener titleBarClickListener;

	public TitleBarView(Context context) {
		super(context);
		init(context);
	}

	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated with this view as the root, so the layout's views are attached directly here.
		View layout = LayoutInflater.from(context).inflate(R.layout.navi_titlebar_comment_layout, this);

		rv_title = (ScaleRelativeLayout) layout.findViewById(R.id.rv_title);

		fv_left = (ScaleLinearLayout) layout.findViewById(R.id.fv_left);
		fv_left.setOnClickListener(this);
		iv_left_img = (ScaleImageButton) layout.findViewById(R.id.iv_left_img);

		tv_left_title = (ScaleTextView) layout.findViewById(R.id.tv_left_title);
		tv_middle_title = (ScaleTextView) layout.findViewById(R.id.tv_middle_title);

		fv_right = (ScaleLinearLayout) layout.findViewById(R.id.fv_right);
		fv_right.setOnClickListener(this);
		iv_right_img = (ScaleImageButton) layout.findViewById(R.id.iv_right_img);
		tv_right_title = (ScaleTextView) layout.findViewById(R.id.tv_right_title);
		iv_divider = (ScaleImageView) layout.findViewById(R.id.img_divider);

		// The image buttons get their own listener because a clickable child takes the touch
		// before its parent area would see it.
		iv_left_img.setOnClickListener(this);
		iv_right_img.setOnClickListener(this);
	}

	public void setTitleBarBackgroundColor(int color) {
		rv_title.setBackgroundColor(color);
	}

	public void setTitleBarBackgroundImg(int resId) {
		rv_title.setBackgroundResource(resId);
	}

	/**
	 * The middle title is set as given, even when empty. The left and right titles are hidden with
	 * INVISIBLE rather than GONE, so they keep their space.
	 */
	public void setLeftMiddleRightTitle(String leftTitle, String middleTitle, String rightTitle) {
		tv_middle_title.setText(middleTitle);
		if (!TextUtils.isEmpty(leftTitle)) {
			tv_left_title.setVisibility(View.VISIBLE);
			tv_left_title.setText(leftTitle);
		} else {
			tv_left_title.setVisibility(View.INVISIBLE);
		}

		if (!TextUtils.isEmpty(rightTitle)) {
			tv_right_title.setVisibility(View.VISIBLE);
			tv_right_title.setText(rightTitle);
		} else {
			tv_right_title.setVisibility(View.INVISIBLE);
		}
	}

	public void setLeftAndRightImageButton(int leftImgResId, int rightImgResId) {

		/* left image button, -1 hides it */
		if (leftImgResId != -1) {
			iv_left_img.setVisibility(View.VISIBLE);
			iv_left_img.setImageResource(leftImgResId);
		} else {
			iv_left_img.setVisibility(View.INVISIBLE);
		}

		/* right image button, -1 hides it */
		if (rightImgResId != -1) {
			iv_right_img.setVisibility(View.VISIBLE);
			iv_right_img.setImageResource(rightImgResId);
		} else {
			iv_right_img.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Both IDs for each side lead to the same callback, so a tap on the button or on its area
		// gives the same result.
		switch (v.getId()) {
		case R.id.iv_left_img:
		case R.id.fv_left:
			if (titleBarClickListener != null) {
				titleBarClickListener.leftClick();
			}
			break;
		case R.id.iv_right_img:
		case R.id.fv_right:
			if (titleBarClickListener != null) {
				titleBarClickListener.rightClick();
			}
			break;
		}
	}

	public void setTitleBarClickListener(TitleBarClickListener titleBarClickListener) {
		this.titleBarClickListener = titleBarClickListener;
	}

	public interface TitleBarClickListener {

		public void leftClick();

		public void rightClick();
	}
}
