/*
 * Shows a modal confirm/cancel dialog with a centred title and two button labels, supplied either
 * as strings or as string resource IDs. The view is inflated and wired in onCreate, so the labels
 * and title stored by the constructor are applied the first time the dialog is shown. Both buttons
 * send their clicks to onClick, which forwards them to the listener set through setClicklistener.
 * Nothing in this class dismisses the dialog after a click, so the listener has to close it
 * itself.
 */
package com.ellaza.meldeza.launcher.views.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fvwcrs.android.launcher.R;

public class DataDialog extends Dialog implements View.OnClickListener {
  private Context context;
  private String title, okBtnText, cancleBtnText;
  private ClickListenerInterface clickListenerInterface;

  public interface ClickListenerInterface {

    void doConfirm();

    void doCancel();
  }

  public DataDialog(Context context, String title, String okBtnText, String cancleBtnText) {
    super(context, R.style.dialog);
    this.context = context;
    this.title = title;
    this.okBtnText = okBtnText;
    this.cancleBtnText = cancleBtnText;
  }

  /**
   * The resource IDs are resolved to text right here, so the context must already be able to
   * supply resources when the dialog is built.
   */
  public DataDialog(Context context, String title, int okBtnText, int cancleBtnText) {
    super(context, R.style.dialog);
    this.context = context;
    this.title = title;
    this.okBtnText = context.getString(okBtnText);
    this.cancleBtnText = context.getString(cancleBtnText);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  /**
   * The layout is inflated without a parent before being set as content. The buttons are found by
   * the IDs use and cancle, and the title by walk_title.
   */
  private void init() {
    View view = LayoutInflater.from(context).inflate(R.layout.navi_walk_route_popwindow_layout, null);
    setContentView(view);

    Button btn_confirm = (Button) view.findViewById(R.id.use);
    Button btn_cancle = (Button) view.findViewById(R.id.cancle);
    TextView tv_title = (TextView) view.findViewById(R.id.walk_title);
    tv_title.setGravity(Gravity.CENTER);
    btn_confirm.setText(okBtnText);
    btn_cancle.setText(cancleBtnText);
    tv_title.setText(title);

    btn_confirm.setOnClickListener(this);
    btn_cancle.setOnClickListener(this);
  }

  /**
   * The listener is read at click time, so it may be set before or after show(). With no listener
   * set, clicks do nothing.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.use:
        if (null != clickListenerInterface) {
          clickListenerInterface.doConfirm();
        }
        break;
      case R.id.cancle:
        if (null != clickListenerInterface) {
          clickListenerInterface.doCancel();
        }
        break;
    }
  }

  public void setClicklistener(ClickListenerInterface clickListenerInterface) {
    this.clickListenerInterface = clickListenerInterface;
  }
}
