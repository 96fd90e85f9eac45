/*
 * Draws a vertical index strip of 29 symbols ("↑", "☆", A–Z, "#") and turns touches on it into
 * letter selections. dispatchTouchEvent maps the touch Y position to an index, tells the listener
 * and the optional popup TextView when the index changes, and stores it in mChoose so onDraw can
 * paint it blue. On release the last chosen letter becomes mAutoColorChar, so it stays highlighted
 * after the finger lifts. reDraw lets callers highlight a letter in orange without any touch.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;

/**
 * 自定义26个字母按钮（A-Z）
 */
public class LetterBar extends View {
  public static String[] letters = {"↑", "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
    "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

  //画笔
  private Paint mPaint = new Paint();
  //文本显示
  private TextView mTextDialog = null;
  /**
   * Despite its name, this field holds a resolved color value, not a resource ID. onDraw uses it
   * to paint the letter held in mAutoColorChar.
   */
  private int mCharasetResID;
  private String mAutoColorChar;

  private int mBackgroundRes = android.R.color.darker_gray;

  private OnLetterChangedListener mOnLetterChangedListener = null;
  /**
   * -1 means no letter is under the finger. Any value from 0 to 28 indexes into letters.
   */
  private int mChoose = -1;
  private boolean mAutoColor = true;

  public LetterBar(Context context) {
    super(context);
    setBackgroundResource(R.color.transparent);
  }

  public LetterBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundResource(R.color.transparent);
  }

  public LetterBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setBackgroundResource(R.color.transparent);
  }

  public void setTextView(TextView textView) {
    this.mTextDialog = textView;
  }

  public int getBackgroundRes() {
    return mBackgroundRes;
  }

  public void setBackgroundRes(int mBackgroundRes) {
    this.mBackgroundRes = mBackgroundRes;
  }

  private void setCharasetRes(int charasetRes) {
    this.mCharasetResID = charasetRes;
  }

  private int getCharasetRes() {
    return mCharasetResID;
  }

  /**
   * Returns false from the first touch event until ACTION_UP, and true otherwise. This tells
   * callers whether the user is dragging along the bar.
   */
  public boolean needAutoColor() {
    return mAutoColor;
  }

  /**
   * Highlights the given character in orange, for example to mark the section currently in view.
   * Only characters that equal one of the entries in letters will show up.
   */
  public void reDraw(Character character) {
    mAutoColorChar = character.toString();
    setCharasetRes(getResources().getColor(android.R.color.holo_orange_light));
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    int height = getHeight();
    int width = getWidth();
    // Each symbol gets an equal slice of the height. For example, with a height of 580 each slice
    // is 20, and the symbol at index 2 ("A") is drawn on the baseline 2*20+20 = 60.
    double singleHeight = (double) height / letters.length;

    for (int i = 0; i < letters.length; i++) {
      mPaint.setColor(Color.parseColor("#7E8388"));
      mPaint.setTypeface(Typeface.DEFAULT_BOLD);
      mPaint.setAntiAlias(true);
      mPaint.setTextSize(20);

      if (i == mChoose) {
        mPaint.setColor(getResources().getColor(android.R.color.holo_blue_light));
      } else if (TextUtils.equals(mAutoColorChar, letters[i])) {
        mPaint.setColor(getCharasetRes());
      }

      float x = width / 2 - mPaint.measureText(letters[i]) / 2;
      float y = (float) (i * singleHeight + singleHeight);

      canvas.drawText(letters[i], x, y, mPaint);

      // The paint is reset after each symbol, so the color, typeface, anti-aliasing and size are
      // set again at the top of every pass. A highlight color therefore never carries over to the
      // next symbol.
      mPaint.reset();
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    mAutoColorChar = null;
    mAutoColor = false;
    int action = event.getAction();
    float y = event.getY();
    int oldChoose = mChoose;
    OnLetterChangedListener listener = mOnLetterChangedListener;
    // This converts the touch Y into an index. For example, with a height of 580 a touch at y=45
    // gives (45/580)*29 = 2.25, which truncates to 2 ("A"). A touch outside the view can give a
    // negative index or one of 29 or more, and the range check below ignores those.
    int choose = (int) ((y / getHeight()) * letters.length);
    switch (action) {
      // ACTION_DOWN has no break, so it falls through into the move handling and the letter under
      // the first touch is selected right away.
      case MotionEvent.ACTION_DOWN:
        setBackgroundResource(mBackgroundRes);
        setAlpha(100);

      case MotionEvent.ACTION_MOVE:
        // Listeners are only notified when the index changes, so moving within one symbol's slice
        // does not send repeated callbacks.
        if ((oldChoose != choose) && (choose >= 0) && (choose < letters.length)) {

          if (listener != null) {
            listener.onLetterChanged(letters[choose]);
          }
          if (mTextDialog != null) {
            mTextDialog.setText(letters[choose]);
            mTextDialog.setVisibility(View.VISIBLE);
          }

          mChoose = choose;
          invalidate();
        }

        break;

      // The released letter becomes the auto-color letter in holo_blue_light, so it stays marked
      // after mChoose is cleared. Because mChoose is reset to -1, touching the same letter again
      // fires the listener again.
      case MotionEvent.ACTION_UP:
        mAutoColor = true;
        mAutoColorChar = mChoose >= 0 ? letters[mChoose] : null;
        setBackgroundResource(R.color.transparent);
        setCharasetRes(getResources().getColor(android.R.color.holo_blue_light));
        mChoose = -1;
        invalidate();
        if (mTextDialog != null) {
          mTextDialog.setVisibility(View.INVISIBLE);
        }
        break;
    }
    // Every event is consumed, so touches on the bar never reach the views behind it.
    return true;
  }

  public void setOnLetterChangedListener(OnLetterChangedListener onTouchLetterListener) {
    this.mOnLetterChangedListener = onTouchLetterListener;
  }

  public interface OnLetterChangedListener {
    void onLetterChanged(String targeKeyW);
  }
}
