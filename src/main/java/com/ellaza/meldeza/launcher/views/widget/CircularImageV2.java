package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.meldeza.android.welink.wechat.view.MyNetworkImageView;

/** A chat avatar: a network image of the chat service drawn inside a circle. */
public class CircularImageV2 extends MyNetworkImageView {
    private final Path clip = new Path();

    public CircularImageV2(Context context) {
        super(context);
    }

    public CircularImageV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularImageV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        clip.reset();
        clip.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
