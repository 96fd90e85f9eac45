/*
 * Draws a multi-day forecast in one canvas. Day text sits at the top and night text at the bottom,
 * with day and night icons, and the day and night temperatures drawn as dots joined by smoothed
 * Bezier curves. A translucent rectangle covers the second column. setData builds text layouts,
 * clears the point lists and resets isDraw. The next onDraw then measures the view, computes
 * column spacing, the temperature scale and the points, and builds the paths. Later draws reuse
 * those cached points and paths and recompute only the labels and icons.
 */
package com.ellaza.meldeza.launcher.weather.views.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ellaza.meldeza.launcher.common.util.CommonUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ForecastView extends View {

    /**
     * Vertical margin in pixels, used at the top and bottom and as a unit of spacing in the
     * curve's height budget.
     */
    private static int sMarginVer = 10;
    /**
     * Static, so one value is shared by every ForecastView; it is added on both sides of the
     * column layout.
     */
    private static int sMarginHor;

    /**
     * Horizontal gap between columns, computed on the first draw after setData.
     */
    private int blankHor;
    private Paint mPaint;
    private TextPaint mTextPaint;
    private int viewWidth;
    private int viewHeight;
    /**
     * Width of one column: the width of a five-character sample at the 12dp text size.
     */
    private float mLength;
    private List<StaticLayout> layoutsDay;
    private List<StaticLayout> layoutsNight;
    private List<PointF> mPointHigh;
    private List<PointF> mPointLow;
    private Path highPath;
    private Path lowPath;
    /**
     * False after setData; set true at the end of a draw, after which the metrics, points and
     * paths are not recomputed.
     */
    private boolean isDraw;
    /**
     * Pixels per degree, set by calculate.
     */
    private float per;
    /**
     * Lowest night temperature; it sits at highY on screen.
     */
    private float min;
    /**
     * Fraction of the neighbouring points' span used to offset the Bezier control points; 0 would
     * give straight segments.
     */
    private float lineSmoothness = 0.16F;
    /**
     * Shows at most one decimal and drops a trailing zero, so 23.0 prints as "23" and 18.5 as
     * "18.5".
     */
    private DecimalFormat df = new DecimalFormat("####.#");
    private List<Float> dayTemperature;
    private List<Float> nightTemperature;
    private List<Integer> dayIcon;
    private List<Integer> nightIcon;
    private TextPaint whitePaint;
    private int textH;
    private Paint mPaintRect;
    /**
     * Number of columns drawn: the smaller of the day and night text counts.
     */
    private int showLines;
    /**
     * Highlight spanning the second column from top to bottom.
     */
    private RectF rectToday;
    private Paint mPointPaint;
    private TextPaint grayPaint;
    /**
     * One-character layout used only for its line height, which is reserved twice in the curve's
     * vertical budget.
     */
    private StaticLayout mLayoutOne;
    private int oneTextH;
    private int marginWordNImg;

    public ForecastView(Context context) {
        this(context, null);
    }

    public ForecastView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ForecastView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(5f);

        mPaintRect = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRect.setStyle(Paint.Style.FILL);
        mPaintRect.setColor(Color.WHITE);
        mPaintRect.setAlpha(50);

        grayPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setColor(Color.parseColor("#808080"));
        grayPaint.setTextSize(CommonUtil.dp2px(12));
        whitePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        whitePaint.setColor(Color.WHITE);
        whitePaint.setTextSize(CommonUtil.dp2px(12));

        mPointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointPaint.setColor(Color.WHITE);
        mPointPaint.setStrokeCap(Paint.Cap.ROUND);
        mPointPaint.setStrokeWidth(CommonUtil.dp2px(8));

        mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(CommonUtil.dp2px(12));
        mTextPaint.setColor(Color.WHITE);

        highPath = new Path();
        lowPath = new Path();
        mPointHigh = new ArrayList<>();
        mPointLow = new ArrayList<>();
        mLength = mTextPaint.measureText("五个字长度");
        // Laid out one character wide so its height equals a single text line.
        mLayoutOne = new StaticLayout("天", mTextPaint, (int) mTextPaint.measureText("一"), Layout.Alignment.ALIGN_CENTER, 1.0F, 0.0F, true);
        rectToday = new RectF();
        marginWordNImg = (int) CommonUtil.dp2px(2);
    }

    /**
     * All six lists are read by column index; temperatures and icons need at least as many entries
     * as there are columns. Any exception is swallowed. An empty day text list, for example,
     * throws at get(0) after layoutsDay has already been cleared, so onDraw then draws nothing.
     */
    public void setData(List<String> dayWeatherText, List<String> nightWeatherText, List<Float> dayTemperature,
                        List<Float> nightTemperature, List<Integer> dayIcon, List<Integer> nightIcon) {
        try {
            layoutsDay = new ArrayList<>();
            layoutsNight = new ArrayList<>();

            // Index 0 is built before the loop, which starts at 1, giving the same result as a
            // loop from 0.
            layoutsDay.add(new StaticLayout(dayWeatherText.get(0), whitePaint, (int) mLength, Layout.Alignment.ALIGN_CENTER,
                    1.0F, 0.0F, true));

            layoutsNight.add(new StaticLayout(nightWeatherText.get(0), whitePaint, (int) mLength, Layout.Alignment.ALIGN_CENTER,
                    1.0F, 0.0F, true));

            int showDayCout = dayWeatherText.size();

            for (int i = 1; i < showDayCout; i++) {
                layoutsDay.add(new StaticLayout(dayWeatherText.get(i), whitePaint, (int) mLength, Layout.Alignment.ALIGN_CENTER,
                        1.0F, 0.0F, true));
            }
            int showNightCount = nightWeatherText.size();
            for (int i = 1; i < showNightCount; i++) {
                layoutsNight.add(new StaticLayout(nightWeatherText.get(i), whitePaint, (int) mLength, Layout.Alignment.ALIGN_CENTER,
                        1.0F, 0.0F, true));
            }

            // Entries beyond the shorter text list are laid out but never drawn.
            showLines = Math.min(showDayCout, showNightCount);
            this.dayTemperature = dayTemperature;
            this.nightTemperature = nightTemperature;
            this.dayIcon = dayIcon;
            this.nightIcon = nightIcon;
            // Fresh point lists, together with isDraw reset to false, make the next draw recompute
            // every point and both paths.
            mPointHigh = new ArrayList<>();
            mPointLow = new ArrayList<>();
            isDraw = false;
            invalidate();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until setData has produced at least one day layout.
        if (layoutsDay != null && layoutsDay.size() != 0) {
            curve(canvas);
        }
    }

    private void curve(Canvas canvas) {
        if (!isDraw) {
            try {
                viewWidth = getWidth();
                viewHeight = getHeight();
            } catch (Exception e) {

            }
            // Spreads the leftover width over showLines - 1 gaps, so at least two columns are
            // needed. Example: width 1000, margin 0, mLength 120, 5 columns gives (1000 - 600) / 4
            // = 100.
            blankHor = (int) ((viewWidth - sMarginHor * 2 - mLength * showLines) / (showLines - 1));
            // The first night layout's height serves as the text row height for both rows.
            textH = layoutsNight.get(0).getHeight();
            oneTextH = mLayoutOne.getHeight();
            rectToday.top = 0;
            rectToday.bottom = viewHeight;
            // Starts halfway into the gap after column 0 and spans one column plus one gap. With
            // the numbers above it runs from 170 to 390, around column 1 at 220 to 340.
            rectToday.left = sMarginHor + mLength + blankHor / 2;
            rectToday.right = rectToday.left + mLength + blankHor;
        }
        int highY = 0, firstImgH = 0;
        for (int i = 0; i < showLines; i++) {
            canvas.save();
            // Column i starts at margin + (gap + mLength) * i; with the example numbers column 2
            // starts at 440.
            canvas.translate(sMarginHor + (blankHor + mLength) * i, sMarginVer);
            layoutsDay.get(i).draw(canvas);
            canvas.restore();

            canvas.save();
            // Night text is anchored to the bottom edge, sMarginVer above it.
            canvas.translate(sMarginHor + (blankHor + mLength) * i, viewHeight - textH - sMarginVer);
            layoutsNight.get(i).draw(canvas);
            canvas.restore();

            // getBitmap loads and halves each icon on every draw pass.
            Bitmap dayBitmap = getBitmap(dayIcon.get(i));
            Bitmap nightBitmap = getBitmap(nightIcon.get(i));

            int imgW = dayBitmap.getWidth();
            int imgH = dayBitmap.getHeight();

            // Centres the icon horizontally in its column.
            int imgX = (int) (sMarginHor + (blankHor + mLength) * i + mLength / 2 - imgW / 2);
            int dayImgY = textH + marginWordNImg;
            // Mirrors the day icon's offset from the bottom, adding the extra sMarginVer.
            int nightImgY = viewHeight - dayImgY - imgH - sMarginVer;

            canvas.drawBitmap(dayBitmap, imgX, dayImgY, mPaint);
            canvas.drawBitmap(nightBitmap, imgX, nightImgY, mPaint);
            if (firstImgH == 0) {
                // Runs once per draw, using the first icon's height. The curve gets the height
                // left after eight vertical margins, two text rows, two icon heights and two
                // single-line heights.
                calculate(viewHeight - sMarginVer * 8 - textH * 2 - imgH * 2 - oneTextH * 2);
                // Baseline where the minimum temperature is drawn; warmer values rise above it.
                highY = viewHeight - sMarginVer * 4 - textH - imgH - oneTextH;
                firstImgH = imgH;
            }

            int x = (int) (sMarginHor + (blankHor + mLength) * i + mLength / 2);
            // Day and night points share one scale and baseline. Example: per 10, min 15, day 25,
            // highY 400 places the point at y = 300.
            float highPointY = (highY - (dayTemperature.get(i) - min) * per);
            // Points are recorded only on the first pass; later passes reuse them while the labels
            // are redrawn at the same computed spots.
            if (!isDraw) {
                mPointHigh.add(new PointF(x, highPointY));
            }
            String dayTemp = df.format(dayTemperature.get(i)) + "°";
            float textW = mTextPaint.measureText(dayTemp);
            // This local shadows the textH field and holds the font's line spacing, used to drop
            // the night label below its point.
            float textH = mTextPaint.getFontSpacing();
            // The day label sits 25px above its point, and the night label sits one line plus 5px
            // below its own point.
            canvas.drawText(dayTemp, x - textW / 2, highPointY - 25, mTextPaint);

            float lowPointY = (highY - (nightTemperature.get(i) - min) * per);
            if (!isDraw) {
                mPointLow.add(new PointF(x, lowPointY));
            }
            String nightTem = df.format(nightTemperature.get(i)) + "°";
            float textW2 = mTextPaint.measureText(nightTem);
            canvas.drawText(nightTem, x - textW2 / 2, lowPointY + textH + 5, mTextPaint);

        }
        // Paths are rebuilt only when the points were just recomputed.
        if (!isDraw) {
            highPath = calculateBezier(mPointHigh);
            lowPath = calculateBezier(mPointLow);
        }

        mPaint.setColor(Color.parseColor("#F7C200"));
        canvas.drawPath(highPath, mPaint);
        mPaint.setColor(Color.parseColor("#7BCDF2"));
        canvas.drawPath(lowPath, mPaint);

        // Both point lists were filled in the same loop, so they are the same length.
        for (int i = 0; i < mPointHigh.size(); i++) {
            PointF highPoint = mPointHigh.get(i);
            PointF lowPoint = mPointLow.get(i);
            canvas.drawPoint(highPoint.x, highPoint.y, mPointPaint);
            canvas.drawPoint(lowPoint.x, lowPoint.y, mPointPaint);
        }
        // Drawn last with alpha 50, so it tints everything already painted in the second column.
        canvas.drawRect(rectToday, mPaintRect);
        isDraw = true;
    }

    /**
     * Loads the drawable by resource id, scales it to half its intrinsic size and converts it to a
     * Bitmap.
     */
    private Bitmap getBitmap(int wetherType) {
        Drawable drawable = getResources().getDrawable(wetherType);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        Drawable newDrawable = CommonUtil.zoomDrawable(drawable, width / 2, height / 2);
        Bitmap bitmap = CommonUtil.drawableToBitmap(newDrawable);
        return bitmap;
    }

    // Smooth curve through the points, control points derived from the neighbouring points
    private Path calculateBezier(List<PointF> pointFS) {
        // Each segment ends at point i, with control points previous + (current - prePrevious) * s
        // and current - (next - previous) * s; the end points stand in for missing neighbours.
        // Example with s 0.16 and points (0,0), (100,50), (200,0): the first segment's controls
        // are (16,8) and (68,50).
        Path path = new Path();
        Path path2 = new Path();
        float prePreviousPointX = Float.NaN;
        float prePreviousPointY = Float.NaN;
        float previousPointX = Float.NaN;
        float previousPointY = Float.NaN;
        float currentPointX = Float.NaN;
        float currentPointY = Float.NaN;
        float nextPointX;
        float nextPointY;

        int size = pointFS.size();
        for (int i = 0; i < size; i++) {
            // The NaN checks fire only at i = 0; afterwards the window shift at the end of the
            // loop fills all three points.
            if (Float.isNaN(currentPointX)) {
                PointF point = pointFS.get(i);
                currentPointX = point.x;
                currentPointY = point.y;
            }
            if (Float.isNaN(previousPointX)) {
                if (i > 0) {
                    PointF point = pointFS.get(i - 1);
                    previousPointX = point.x;
                    previousPointY = point.y;
                } else {
                    previousPointX = currentPointX;
                    previousPointY = currentPointY;
                }
            }
            if (Float.isNaN(prePreviousPointX)) {
                if (i > 1) {
                    PointF point = pointFS.get(i - 2);
                    prePreviousPointX = point.x;
                    prePreviousPointY = point.y;
                } else {
                    prePreviousPointX = previousPointX;
                    prePreviousPointY = previousPointY;
                }
            }
            if (i < size - 1) {
                PointF point = pointFS.get(i + 1);
                nextPointX = point.x;
                nextPointY = point.y;
            } else {
                // The last point uses itself as its next point, so its second control point uses
                // only the previous point.
                nextPointX = currentPointX;
                nextPointY = currentPointY;
            }

            if (i == 0) {
                path.moveTo(currentPointX, currentPointY);
                path2.moveTo(currentPointX, currentPointY);
            } else {
                float firstControlX = previousPointX + (currentPointX - prePreviousPointX) * lineSmoothness;
                float firstControlY = previousPointY + (currentPointY - prePreviousPointY) * lineSmoothness;

                float secondControlX = currentPointX - (nextPointX - previousPointX) * lineSmoothness;
                float secondControlY = currentPointY - (nextPointY - previousPointY) * lineSmoothness;

                path.cubicTo(firstControlX, firstControlY, secondControlX, secondControlY, currentPointX, currentPointY);
                path2.lineTo(firstControlX, firstControlY);
                path2.lineTo(secondControlX, secondControlY);
                path2.lineTo(currentPointX, currentPointY);
            }
            // Slides the four-point window forward by one.
            prePreviousPointX = previousPointX;
            prePreviousPointY = previousPointY;
            previousPointX = currentPointX;
            previousPointY = currentPointY;
            currentPointX = nextPointX;
            currentPointY = nextPointY;
        }
        return path;
    }

    /**
     * Maps the span from the highest day temperature to the lowest night temperature onto high
     * pixels. Example: high 200, max 30, min 10 gives per = 10. When the span is zero, float
     * division gives an infinite scale rather than an exception.
     */
    private void calculate(int high) {
        try {
            float max = CommonUtil.getMax(dayTemperature);
            min = CommonUtil.getMin(nightTemperature);
            float length = max - min;
            per = high / length;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
