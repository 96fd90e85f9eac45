/*
 * Provides a phone keypad that inflates view_dial into itself and reports each key press as a
 * one-character string through DialPadAdapterCallBack. Digit keys send their digit, dial_x sends
 * "*" and dial_y sends "#". Only the 0 key also has a long-press listener, and it sends "+". The
 * callback is called directly with no null check, so setCallBack has to be called before the user
 * can press a key.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleLinearLayout;

public class DialView extends ScaleLinearLayout implements View.OnClickListener,View.OnLongClickListener {
  DialPadAdapterCallBack dialPadAdapterCallBack;
  public DialView(Context context) {
    super(context);
    initView(context);
  }

  public DialView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public DialView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }

  /**
   * All three constructors run this, so a keypad created from XML or from code gets the same
   * wiring. Each of the twelve keys uses this view as its click listener, and the 0 key also uses
   * it as its long-click listener.
   */
  private void initView(Context context){
    LayoutInflater.from(context).inflate(R.layout.view_dial,this);
    findViewById(R.id.dial_1).setOnClickListener(this);
    findViewById(R.id.dial_2).setOnClickListener(this);
    findViewById(R.id.dial_3).setOnClickListener(this);
    findViewById(R.id.dial_4).setOnClickListener(this);
    findViewById(R.id.dial_5).setOnClickListener(this);
    findViewById(R.id.dial_6).setOnClickListener(this);
    findViewById(R.id.dial_7).setOnClickListener(this);
    findViewById(R.id.dial_8).setOnClickListener(this);
    findViewById(R.id.dial_9).setOnClickListener(this);
    findViewById(R.id.dial_x).setOnClickListener(this);
    findViewById(R.id.dial_0).setOnClickListener(this);
    findViewById(R.id.dial_0).setOnLongClickListener(this);
    findViewById(R.id.dial_y).setOnClickListener(this);

  }
  public void setCallBack(DialPadAdapterCallBack callBack){
    this.dialPadAdapterCallBack = callBack;
  }
  /**
   * Every case maps one key ID to the text it sends. Any other ID falls through the switch, and
   * nothing is sent.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()){
      case R.id.dial_0:
        dialPadAdapterCallBack.callBack("0");
        break;
      case R.id.dial_1:
        dialPadAdapterCallBack.callBack("1");
        break;
      case R.id.dial_2:
        dialPadAdapterCallBack.callBack("2");
        break;
      case R.id.dial_3:
        dialPadAdapterCallBack.callBack("3");
        break;
      case R.id.dial_4:
        dialPadAdapterCallBack.callBack("4");
        break;
      case R.id.dial_5:
        dialPadAdapterCallBack.callBack("5");
        break;
      case R.id.dial_6:
        dialPadAdapterCallBack.callBack("6");
        break;
      case R.id.dial_7:
        dialPadAdapterCallBack.callBack("7");
        break;
      case R.id.dial_8:
        dialPadAdapterCallBack.callBack("8");
        break;
      case R.id.dial_9:
        dialPadAdapterCallBack.callBack("9");
        break;
      case R.id.dial_x:
        dialPadAdapterCallBack.callBack("*");
        break;
      case R.id.dial_y:
        dialPadAdapterCallBack.callBack("#");
        break;
    }
  }

  /**
   * Returning true on the 0 key marks the long press as consumed, so Android does not also deliver
   * the normal click. A long press therefore sends only "+" and not "0" as well. For any other
   * view this returns false.
   */
  @Override
  public boolean onLongClick(View v) {
    if(v.getId()==R.id.dial_0){
      dialPadAdapterCallBack.callBack("+");
      return true;
    }
    return false;
  }
  public interface DialPadAdapterCallBack{
    void callBack(String value);
  }
}
