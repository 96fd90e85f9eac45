/*
 * Paints a thin download progress bar along the bottom edge of its bounds: a full-width background
 * strip first, then a filled strip whose width follows the stored percentage. Callers set the
 * percentage with updataProgress, and it takes effect on the next draw pass.
 */
package com.ellaza.meldeza.launcher.views.view.navipage.download;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;

import com.fvwcrs.android.launcher.R;

public class DownloadProgressDrawable extends Drawable {

    private Context mContext;
    private Resources resources;
    private TextPaint textPaint;
    private Rect bound;

    private int progress;
    private boolean isLandscape;

    private int loadedColor;
    private int unloadColor;
    private int textColor;
    private int textSize;
    private int progressHeight;

    public DownloadProgressDrawable(Context context){
        mContext = context;
        resources = context.getResources();
        initResources();
    }

    private void initResources(){
        unloadColor = resources.getColor(R.color.nav_downdata_progress_back);
        progressHeight = resources.getDimensionPixelOffset(R.dimen.space_4);
        textSize = resources.getDimensionPixelSize(R.dimen.space_9);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);

        refreshResources();
    }

    /**
     * Holds the color lookups that can be rerun apart from the one-time size and paint setup.
     */
    private void refreshResources(){
        textColor = resources.getColor(R.color.tips_yellow);
        loadedColor = resources.getColor(R.color.tips_yellow);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are read again on every draw, so the bar follows any resize.
        bound = getBounds();
        drawTotalProgress(canvas);
        drawCurrentProgress(canvas);
    }

    /**
     * Drawn before the filled strip so the filled part paints over it; both strips are
     * progressHeight tall, measured up from the bottom edge.
     */
    private void drawTotalProgress(Canvas canvas){
        textPaint.setColor(unloadColor);
        canvas.drawRect(bound.left, bound.bottom - progressHeight, bound.right, bound.bottom, textPaint);
    }

    private void drawCurrentProgress(Canvas canvas){
        // progress is a percentage of the full width
        int drawWidth = bound.width() * progress / 100;

        textPaint.setColor(loadedColor);
        canvas.drawRect(bound.left, bound.bottom - progressHeight, bound.left + drawWidth, bound.bottom, textPaint);
    }

    /**
     * Stores the percentage only; no redraw is requested here.
     */
    public void updataProgress(int progress){
        this.progress = progress;
    }


    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
