/*
 * A TextView drawn as a padded, rounded tag. The constructor sets the padding and a mutated shape
 * background. setColor recolours that background's fill, and setInfo sets the text together with a
 * fixed small size.
 */
package com.ellaza.meldeza.launcher.weather.views.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.common.util.CommonUtil;

public class TagView extends TextView {

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setPadding((int)CommonUtil.dp2px(10),(int)CommonUtil.dp2px(2),(int)CommonUtil.dp2px(10),(int)CommonUtil.dp2px(2));
        // mutate gives this tag its own drawable state, so setColor does not recolour other views
        // using the same resource.
        setBackground(getResources().getDrawable(R.drawable.shape_weather_tag).mutate());
    }

    public void setColor(int color) {
        // The cast requires the shape resource to inflate to a GradientDrawable.
        GradientDrawable background = (GradientDrawable) getBackground();
        background.setColor(color);
        setBackground(background);
    }

    /**
     * The text size is reapplied on every call, so it replaces any size set elsewhere.
     */
    public void setInfo(CharSequence info) {
        setText(info);
        // The dp value is converted to pixels and applied as a pixel size.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dp2px(5));
    }
}
