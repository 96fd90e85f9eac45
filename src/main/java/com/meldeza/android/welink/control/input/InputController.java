package com.meldeza.android.welink.control.input;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.meldeza.android.welink.control.input.listener.IKeyboardDataListener;
import com.meldeza.android.welink.control.input.listener.InputResultListener;
import com.meldeza.android.welink.control.input.listener.InputStatusListener;
import com.meldeza.android.welink.control.input.think.ThinkController;
import com.meldeza.android.welink.control.input.util.InputThreadUtil;
import com.meldeza.android.welink.control.input.util.LogManager;
import com.meldeza.android.welink.control.input.view.CustomInputView;
import com.meldeza.android.welink.control.input.view.CustomKeybroadRelativeLayout;
import com.meldeza.android.welink.control.input.view.CustomKeybroadView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 类描述：思维输入界面控制类
 *
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class InputController implements View.OnClickListener {

    /** Main-thread handler that the controller and the candidate adapters post view updates to. */
    public static Handler handler = new Handler(Looper.getMainLooper());

    public StringBuilder currectPY = new StringBuilder();
    int open_input_width = 100;
    int open_input_height = 100;
    private CustomKeybroadView customKeybroad;
    private CustomInputView customInput;
    private FrameLayout fl_assClick;
    private RelativeLayout rl_input;
    private CustomKeybroadRelativeLayout rl_handler;
    private Context context = null;
    int height;
    WindowManager wm;
    public static String INPUT_MODE = "InputMode";

    private int inputMode = -1;
    public static final int KEYBROAD_SIZE = 3;
    public static final int HANDWRITING_SIZE = 2;

    private ExecutorService singleThreadExecutor4py;
    private View mView;
    private InputController inputController;
    private EditText currectEditText;
    private IKeyboardDataListener iKeyboardDataListener;
    private RelativeLayout rootView;


    private int leftWidthOutSide = 0;
    private int rightWidthOutSide = 0;
    private List<InputResultListener> mInputResultListener = new ArrayList<InputResultListener>();
    private List<InputStatusListener> mInputStatusListener = new ArrayList<InputStatusListener>();
    private Thread thread;
    private SharedPreferences mySharedPreferences;
    private boolean isRunning = false;
    private IEditorActionListener listener;
    private boolean isKeyboardShow = false;//判断键盘是否显示
    private static InputController mInputController;
    private int mHeight;
    private int mWidth;


    private InputResultListener inputResultListenerInner = new InputResultListener() {

        @Override
        public void onPYInputResult(String resultStr, String urlStr,
                                    int currectPosi) {
            // A blank key is handled on its own. With no pending pinyin it inserts a literal
            // blank. With pending pinyin it asks the keyboard to commit a candidate, and if
            // nothing is committed the underlined pinyin is cleared back to plain text.
            if (resultStr.equals(context.getString(R.string.keyboard_blank))) {
                if (currectPY.length() == 0) {
                    currectEditText
                            .getText()
                            .insert(getEditTextCursorIndex(),
                                    Html.fromHtml(resultStr));
                } else {
                    if (!customKeybroad.putText()) {
                        cleanupCache4ChangeInputMode();
                    }
                }
                return;
            }
            // Each pinyin letter is kept in currectPY and shown underlined in the field; a lookup
            // for the whole sequence then runs on the single pinyin executor, so lookups run one
            // at a time and in order.
            currectPY.append(resultStr);
            System.out.print("pyinput" + resultStr);
            context.getString(R.string.keyboard_blank);
            if (resultStr != null && !resultStr.equals("")) {
                insertText4underLine(resultStr);
            }
            // The executor exists only after initInputUI, so pinyin input must not arrive before
            // start().
            singleThreadExecutor4py.execute(new Runnable() {
                public void run() {
                    startPYRecognition();
                }
            });
            if (mInputResultListener != null) {
                for (InputResultListener m : mInputResultListener) {
                    if (m != null) {
                        m.onPYInputResult(resultStr, urlStr, currectPosi);
                    }
                }
            }
        }

        @Override
        public void onNMInputResult(String resultStr, int currectPosi) {
            if (mInputResultListener != null) {
                for (InputResultListener m : mInputResultListener) {
                    if (m != null) {
                        m.onNMInputResult(resultStr, currectPosi);
                    }
                }
            }
            if (currectEditText != null)
                insertText(resultStr);
        }

        @Override
        public void onLTInputResult(String resultStr, int currectPosi) {
            if (mInputResultListener != null) {
                for (InputResultListener m : mInputResultListener) {
                    if (m != null) {
                        m.onLTInputResult(resultStr, currectPosi);
                    }
                }
            }
            if (currectEditText != null)
                insertText(resultStr);
        }

        @Override
        public void onHWInputResult(String resultStr, int currectPosi) {
            if (mInputResultListener != null) {
                for (InputResultListener m : mInputResultListener) {
                    if (m != null) {
                        m.onHWInputResult(resultStr, currectPosi);
                    }
                }
            }
            if (currectEditText != null) {
                if (!TextUtils.isEmpty(resultStr)) {
                    insertText(resultStr);
                }
            }
        }

        @Override
        public void onFLInputResult(String resultStr, String urlStr,
                                    int currectPosi) {
            if (mInputResultListener != null) {
                for (InputResultListener m : mInputResultListener) {
                    if (m != null) {
                        m.onFLInputResult(resultStr, urlStr, currectPosi);
                    }
                }

            }
            if (currectEditText != null)
                insertText(resultStr);

        }

        @Override
        public void onGNInputResult(int currectPosi) {

        }


        // A mode switch drops any pending pinyin and clears the candidate list.
        @Override
        public void onChangeInputMode(int mCurrentInputType) {
            inputMode = mCurrentInputType;
            cleanupCache4ChangeInputMode();
            updateWords(null);
        }
    };

    /**
     * Lazily created singleton, not synchronized; the context passed on the first call is kept for
     * the life of the instance and later contexts are ignored.
     */
    public static InputController getInstance(Context context) {
        if (mInputController == null) {
            mInputController = new InputController(context);
        }
        return mInputController;
    }

    private InputController(Context context) {
        this.context = context;
    }


    public void setInputResultListener(InputResultListener listener) {
        if (mInputResultListener != null && listener != null) {
            mInputResultListener.add(listener);
        }
    }

    /**
     * The listener is inserted at index method, so method must lie between 0 and the current list
     * size, or List.add throws IndexOutOfBoundsException.
     */
    public void setInputStatusListener(InputStatusListener listener,
                                       final int method) {
        if (mInputStatusListener != null && listener != null) {
            mInputStatusListener.add(method, listener);
        }
    }

    /**
     * Removes by list index, not by listener; removing one entry shifts the indexes of all later
     * entries down by one.
     */
    public void unRegisterInputStatusListener(final int method) {
        if (mInputStatusListener != null) {
            mInputStatusListener.remove(method);
        }
    }


    public void setListener(IEditorActionListener listener) {
        this.listener = listener;

    }

    public void setiKeyboardDataListener(IKeyboardDataListener iKeyboardDataListener) {
        this.iKeyboardDataListener = iKeyboardDataListener;
    }

    public void setWm(int mHeight, int mWidth) {
        this.mHeight = mHeight;
        this.mWidth = mWidth;
    }

    /**
     * Runs only once until stop() resets isRunning. setRootView must be called before this,
     * because initInputUI uses rootView.
     */
    public void start(EditText editText) {
        if (LogManager.isLoggable()) {
            LogManager.e("start() ---> isRunning = [" + isRunning + "]");
        }
        if (isRunning) {
            return;
        }
        isRunning = true;
        ThinkController.getInstance(context).init();
        initInputUI(context);
        regiseterInput(editText, null);
    }

    public void setBackColor(int color) {
        customKeybroad.setBackColor(color);
    }

    public void setTopColor(int color) {
        customKeybroad.setTopColor(color);
    }

    public void setLineColor(int color) {
        customKeybroad.setLineColor(color);
    }


    /**
     * Inflates the panel and attaches it to rootView, starting hidden. The order matters: views
     * are looked up before setCustomSize uses rl_input, and the listeners are wired before the
     * panel can produce input.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initInputUI(Context context) {
        if (LogManager.isLoggable()) {
            LogManager.e("initInputUI() ---> context = [" + context + "]");
        }
        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        singleThreadExecutor4py = InputThreadUtil
                .getNewSingleThreadExecutor4PY();
        // getCurrectInputMode4SP always returns 0, so the panel always starts in mode 0, whatever
        // mode was saved.
        inputMode = getCurrectInputMode4SP();
        mView = LayoutInflater.from(context).inflate(R.layout.layout_input,
                null);
        customInput = (CustomInputView) mView.findViewById(R.id.CustomInput);
        customKeybroad = (CustomKeybroadView) mView
                .findViewById(R.id.CustomKeybroad);
        rl_input = (RelativeLayout) mView.findViewById(R.id.rl_input);
        fl_assClick = ((FrameLayout) mView.findViewById(R.id.fl_assClick));
        setCustomSize();
        setRootViewHeight(inputMode);
        rootView.setVisibility(View.GONE);
        customKeybroad.setVisible4CandidateView();
        customKeybroad.setInputResultListener(inputResultListenerInner);
        customInput.setInputResultListener(inputResultListenerInner);

        rl_handler = (CustomKeybroadRelativeLayout) mView.findViewById(R.id.rl_handler);

        if (inputMode == HANDWRITING_SIZE) {
            rootView.addView(mView,
                    getWmParams(HANDWRITING_SIZE, 0));
        } else {
            rootView.addView(mView, getWmParams(KEYBROAD_SIZE, 0));
        }
        customInput.initResource();
        customKeybroad.initResource();

        // Resets both side insets to 0 and sizes the panel again, so any insets set before start()
        // are lost.
        setWidthOutSide(0, 0);
    }


    public boolean assInput() {
        return fl_assClick.getVisibility() == View.VISIBLE;
    }

    public void setAssInput(boolean show) {
        fl_assClick.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void hidenInput() {
        setInputViewVisible(false);
    }

    /**
     * Uses the size from setWm when both values are non-zero; otherwise it falls back to the
     * current display size. The resulting height is stored in the field and later used by
     * setRootViewHeight.
     */
    private void setCustomSize() {
        int width;
        if (mWidth != 0 && mHeight != 0) {
            width = mWidth;
            height = mHeight;
        } else {
            width = wm.getDefaultDisplay().getWidth();
            height = wm.getDefaultDisplay().getHeight();
        }

        int currentwidth = width - leftWidthOutSide - rightWidthOutSide;
        int heightUI = returnInputUiHeight(height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightUI);
        setLayoutParamesRule(layoutParams);
        rl_input.setLayoutParams(layoutParams);
        LogManager.d("keyboard", "width = " + width + "height =" + height);
        LogManager.d("keyboard", "currentwidth = " + currentwidth + "heightUI =" + heightUI);
        customKeybroad
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        (int) (height * 0.5)));
        customInput
                .setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT,
                        (int) (height * 0.65)));
    }

    /**
     * Only one rule is added. A zero right inset takes priority and aligns right; centering
     * applies only when both insets are positive.
     */
    private void setLayoutParamesRule(RelativeLayout.LayoutParams layoutParams) {
        if (rightWidthOutSide == 0) {//右边没有压缩,贴右;
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        } else if (leftWidthOutSide == 0) {//左边没有压缩,贴左
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        } else if (rightWidthOutSide > 0 && leftWidthOutSide > 0) {//两边都有,居中
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
    }

    /**
     * Handwriting takes 65% of the height and every other mode 50%; for example, 1000 gives 650 or
     * 500.
     */
    private int returnInputUiHeight(int height) {
        return inputMode == HANDWRITING_SIZE ? (int) (height * 0.65) : (int) (height * 0.5);
    }

    /**
     * Only opens the preferences; the stored mode is never read, and 0 is returned every time.
     */
    public int getCurrectInputMode4SP() {
        if (mySharedPreferences == null)
            mySharedPreferences = context.getSharedPreferences(INPUT_MODE, 0);
        return 0;
    }

    public void setCurrectInputMode() {
        if (mySharedPreferences == null)
            mySharedPreferences = context.getSharedPreferences(INPUT_MODE, 0);
        mySharedPreferences.edit().putInt(INPUT_MODE, inputMode).commit();
    }

    public boolean isKeyboardShow() {
        return isKeyboardShow;
    }

    /**
     * Does nothing if the panel is already in the requested state. When showing with no target
     * field, it shows a toast and returns, yet isKeyboardShow has already been set to true.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void setInputViewVisible(boolean visible) {
        if (isInputViewVisible() == visible) {
            return;
        }

        isKeyboardShow = visible;
        if (mView != null) {
            if (visible) {
                if (currectEditText == null) {
                    Toast.makeText(context, "请指定输入框", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (inputMode == HANDWRITING_SIZE) {
                    rootView.updateViewLayout(mView, getWmParams(
                            HANDWRITING_SIZE, 0));
                } else {
                    rootView.updateViewLayout(mView, getWmParams(KEYBROAD_SIZE, 0));
                }
                mView.setVisibility(View.VISIBLE);
                rootView.setVisibility(View.VISIBLE);
                changeFragment(inputMode);

                if (mInputStatusListener != null) {
                    for (InputStatusListener m : mInputStatusListener) {
                        if (m != null) {
                            m.onInputOpen(0);
                        }
                    }
                }
            } else {
                // On hide, pending pinyin is cleared and the views are reset before the mode is
                // saved and listeners are told, and only then is the panel hidden.
                cleanupCache4ChangeInputMode();
                cleanupCache();
                if (customKeybroad != null) {
                    customKeybroad.cleanupView();
                }

                if (customInput != null) {
                    customInput.cleanupView();
                }
                changeFragment(-1);

                setCurrectInputMode();
                if (mInputStatusListener != null) {
                    for (InputStatusListener m : mInputStatusListener) {
                        if (m != null) {
                            m.onInputClose(0);
                        }
                    }
                }
                mView.setVisibility(View.GONE);
                rootView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides the panel without the state check, without the status callbacks and without
     * changing rootView's visibility. Mode 5 is shown, which changeFragment records as mode 1.
     */
    public void setInputViewVisible4Code(boolean visible) {
        if (mView != null) {
            if (visible) {
                if (inputMode == HANDWRITING_SIZE) {
                    rootView.updateViewLayout(mView, getWmParams(
                            HANDWRITING_SIZE, 0));
                } else {
                    rootView.updateViewLayout(mView, getWmParams(KEYBROAD_SIZE,
                            0));
                }
                customInput.initHandwtiting();
                mView.setVisibility(View.VISIBLE);
                changeFragment(5);
            } else {
                cleanupCache4ChangeInputMode();
                cleanupCache();
                if (customKeybroad != null) {
                    customKeybroad.cleanupView();
                }

                if (customInput != null) {
                    customInput.cleanupView();
                }
                changeFragment(-1);
                if (currectEditText != null) {
                    currectEditText.clearFocus();
                }
                setCurrectInputMode();
            }

        }

    }

    private void cleanupCache() {
        currectPY = new StringBuilder();
    }

    /**
     * Resets the pending pinyin and rewrites the field with its own plain text, which drops the
     * underline spans left by insertText4underLine. Rewriting moves the caret, so the saved index
     * is restored afterwards.
     */
    private void cleanupCache4ChangeInputMode() {
        currectPY = new StringBuilder();
        if (currectEditText != null) {
            // The cursor index must be read before setText, because setText resets the selection.
            int index = getEditTextCursorIndex();
            String contentStr = currectEditText.getText().toString();
            currectEditText.setText(contentStr);
            setEditSelectionLoc(index);

        }
    }

    public boolean isInputViewVisible() {
        return mView != null && mView.getVisibility() == View.VISIBLE;
    }

    public void changeFragment() {
        if (LogManager.isLoggable()) {
            LogManager.e("changeFragment() ---> ");
        }
        setRootViewHeight(inputMode);
    }

    /**
     * Switches which child view is visible and records the mode. Mode 2 shows the handwriting
     * view; 0, 1, 3 and 4 use the same keyboard mode; 5 shows keyboard mode 5 but is stored as 1.
     * Any other value, such as -1, hides the panel.
     */
    public void changeFragment(int inputModeNow) {
        if (LogManager.isLoggable()) {
            LogManager.e("changeFragment() ---> inputModeNow = [" + inputModeNow + "]");
        }
            if (inputModeNow == HANDWRITING_SIZE) {
            customKeybroad.setVisibility(View.INVISIBLE);
            customInput.setVisibility(View.VISIBLE);
            customInput.changeInputMode(HANDWRITING_SIZE);
            inputMode = HANDWRITING_SIZE;

        } else if (inputModeNow == 0) {
            customInput.setVisibility(View.INVISIBLE);

            customKeybroad.setVisibility(View.VISIBLE);
            customKeybroad.changeMode(0);
            inputMode = 0;

        } else if (inputModeNow == 3) {
            customInput.setVisibility(View.INVISIBLE);
            customKeybroad.setVisibility(View.VISIBLE);
            customKeybroad.changeMode(3);
            inputMode = 3;

        } else if (inputModeNow == 1) {
            customInput.setVisibility(View.INVISIBLE);
            customKeybroad.setVisibility(View.VISIBLE);
            customKeybroad.changeMode(1);
            inputMode = 1;
        } else if (inputModeNow == 4) {
            customInput.setVisibility(View.INVISIBLE);
            customKeybroad.setVisibility(View.VISIBLE);
            customKeybroad.changeMode(4);
            inputMode = 4;
        } else if (inputModeNow == 5) {
                customInput.setVisibility(View.INVISIBLE);
                customKeybroad.setVisibility(View.VISIBLE);
                customKeybroad.changeMode(5);
                inputMode = 1;
            } else {
                mView.setVisibility(View.INVISIBLE);
                if (inputMode == HANDWRITING_SIZE) {
                    customInput.setVisibility(View.INVISIBLE);
                } else {
                    customKeybroad.setVisibility(View.INVISIBLE);
                }
            }
            customKeybroad.updateSwitcherType();

    }

    /**
     * On a null event or ACTION_DOWN the system soft keyboard is turned off for the field. On a
     * null event or ACTION_UP a focus listener is installed that shows the panel on focus gain and
     * hides it on focus loss. Only ACTION_UP requests focus and shows the panel right away.
     */
    public void regiseterInput(EditText editText, final MotionEvent event) {

        this.currectEditText = editText;
        if (event == null || event.getAction() == MotionEvent.ACTION_DOWN) {
            hiddenInput(editText);
        }

        if (event == null || event.getAction() == MotionEvent.ACTION_UP) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (LogManager.isLoggable()) {
                        LogManager.e("onFocusChange() ---> v = [" + v + "], hasFocus = [" + hasFocus + "]");
                    }
                    if (hasFocus) {
                        if (getCurrectInputMode() == 0) {
                            setBlankEnable(false);
                        }
                        currectEditText = (EditText) v;
                        // Puts the caret at the end of existing text so typing appends to it.
                        if (!TextUtils.isEmpty(currectEditText.getText())) {
                            int index = currectEditText.getText().length();
                            currectEditText.setSelection(index);
                        }
                        // With a null event, as from start(), focus alone does not open the panel.
                        if (event != null) {
                            setInputViewVisible(true);
                        }
                    } else {
                        setInputViewVisible(false);
                    }
                }
            });
        }

        if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
            if (LogManager.isLoggable()) {
                LogManager.e("regiseterInput() ---> requestFocus");
            }
            editText.requestFocus();
            setInputViewVisible(true);
        }
    }

    /**
     * On API 10 and below the field's input type is set to none. Above that, the window is told to
     * keep the soft keyboard hidden, and the show-on-focus setter is called by reflection, because
     * its name differs before API 16. A reflection failure is only printed.
     */
    private void hiddenInput(EditText editText) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 2.3
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            ((Activity) editText.getContext()).getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> clazz = EditText.class;
                Method method = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    method = clazz.getMethod("setShowSoftInputOnFocus",
                            boolean.class);
                } else {
                    method = clazz.getMethod("setSoftInputShownOnFocus",
                            boolean.class);
                }
                method.setAccessible(true);
                method.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private RelativeLayout.LayoutParams getWmParams(int input_type, int view_position) {

        RelativeLayout.LayoutParams params;

        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        // Swapping makes the long side the width in either orientation, so the panel is always
        // sized as if the screen were landscape.
        if (width < height) {
            width = wm.getDefaultDisplay().getHeight();
            height = wm.getDefaultDisplay().getWidth();
        }
        LogManager.d("getWm", "width = " + width);
        LogManager.d("getWm", "height = " + height);
        int currentwidth = width - leftWidthOutSide - rightWidthOutSide;
        // Base size is full width by half the height; each branch below overrides width and
        // height, so only the bottom alignment rule is kept from here.
        params = new RelativeLayout.LayoutParams(width, height / 2);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (input_type == 1) {
            params.addRule(Gravity.RIGHT | Gravity.BOTTOM);

            params.width = open_input_width;
            params.height = open_input_height;

        } else if (input_type == 2) {
            // Handwriting panel: the inner layout is narrowed by both side insets and takes 65% of
            // the height. With a 1920x1080 screen and insets of 100 and 200 this gives 1620x702.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentwidth, (int) (height * 0.65));
            setLayoutParamesRule(layoutParams);
            rl_input.setLayoutParams(layoutParams);
            params.width = currentwidth;
            params.height = (int) (height * 0.65);

        } else if (input_type == 3) {
            // Keyboard panel: the inner layout is narrowed like handwriting but only 50% high,
            // while the outer params keep MATCH_PARENT width. With 1080 height this gives 540.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(currentwidth, (int) (height * 0.5));
            setLayoutParamesRule(layoutParams);
            rl_input.setLayoutParams(layoutParams);
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = (int) (height * 0.5);

        } else {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        }
        return params;
    }

    public int getCurrectInputMode() {
        return inputMode;
    }

    /**
     * Passing a null span object to setSpan throws, so this method cannot return normally.
     */
    private SpannableString delUnderLineSpan(final String content) {
        SpannableString s = new SpannableString(content);
        s.setSpan(null, 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    public int getEditTextCursorIndex() {
        return currectEditText != null ? currectEditText.getSelectionStart()
                : -1;
    }

    /**
     * Listeners get the raw text at once; the edit itself is posted to the handler. The caret
     * moves by 1 no matter how long the text is, which fits the single pinyin letters passed in
     * here.
     */
    public void insertText4underLine(final String mText) {
        if (iKeyboardDataListener != null) {
            iKeyboardDataListener.onKeyboardData(mText, null);
        }
        InputController.handler.post(new Runnable() {
            @Override
            public void run() {
                if (currectEditText != null) {
                    int index = getEditTextCursorIndex();
                    currectEditText.getText().insert(getEditTextCursorIndex(),
                            Html.fromHtml("<u>" + mText.toString() + "</u>"));
                    setEditSelectionLoc(index + 1);
                }
            }
        });
    }

    public void insertText(final String mText) {
        if (iKeyboardDataListener != null) {
            iKeyboardDataListener.onKeyboardData(mText, null);
        }
        InputController.handler.post(new Runnable() {
            @Override
            public void run() {
                if (currectEditText != null) {
                    int index = getEditTextCursorIndex();
                    LogManager.d("controller",currectEditText.getText().toString());
                    LogManager.d("controller",getEditTextCursorIndex()+"");
                    currectEditText.getText().insert(getEditTextCursorIndex(),
                            mText);
                    // Advances by the inserted length, so the caret ends after what was inserted.
                    setEditSelectionLoc(index + mText.length());
                }
            }
        });

    }

    /**
     * Removes one character for each pending pinyin letter, inserts the chosen word and puts the
     * caret after it. For example, pinyin "ni" followed by a two-character word deletes 2 and
     * inserts 2.
     */
    public void insertText4CN(final String mText) {
        if (iKeyboardDataListener != null) {
            iKeyboardDataListener.onKeyboardData(mText, currectPY.length());
        }

        InputController.handler.post(new Runnable() {
            @Override
            public void run() {
                if (currectEditText != null) {
                    if (currectPY != null) {
                        for (int i = 0; i < currectPY.length(); i++) {
                            deleteText4CN();
                        }
                    }

                    currectPY = new StringBuilder();

                    int index = getEditTextCursorIndex();
                    currectEditText.getText().insert(getEditTextCursorIndex(),
                            mText);
                    if (mText != null && !mText.equals("")) {
                        setEditSelectionLoc(index + mText.length());
                    } else
                        setEditSelectionLoc(index);
                    customKeybroad.setBlankEnable(true);

                }
            }
        });
    }

    /**
     * The DEL action is reported before any check. With pinyin pending in mode 0, the last pinyin
     * letter is removed as well and the lookup runs again; otherwise, in mode 0 or 2, suggestions
     * are based on the new last character.
     */
    public void deleteText() {
        ActionCallBack("DEL");
        Log.e("TAGPENG", "deleteText");
        if (currectEditText == null) {
            return;
        }

        String content = currectEditText.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            int index = getEditTextCursorIndex();
            // With the caret at 0 there is nothing before it to delete.
            if (index <1){
                return;
            }
            currectEditText.getText().delete(getEditTextCursorIndex() - 1,
                    getEditTextCursorIndex());
            setEditSelectionLoc(index - 1);
            if (inputMode == 0 && !TextUtils.isEmpty(currectPY)) {
                currectPY.delete(currectPY.length() - 1, currectPY.length());
                singleThreadExecutor4py.execute(new Runnable() {
                    public void run() {
                        startPYRecognition();
                    }
                });
            } else {
                if (inputMode == 0 || inputMode == HANDWRITING_SIZE)
                    deleteThinkPoi();
            }
        } else {
            mInputController.updateWords(null);
        }
    }

    private void deleteThinkPoi() {
        if (currectEditText == null) {
            return;
        }
        final String content = currectEditText.getText().toString();
        if (content != null && content.length() > 0) {
            startThinkPoi(content.substring(content.length() - 1, content.length()));
        } else {
            mInputController.updateWords(null);
        }
    }

    /**
     * A new lookup interrupts the previous one, but the earlier thread can still finish and call
     * updateWords with stale words. updateWords is called from this background thread.
     */
    public void startThinkPoi(final String content) {
        if (thread != null && thread.isAlive()) {
            thread.interrupt();
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String[] words = ThinkController.getInstance(context).startThinkPoi(content);
                if (words != null)
                    mInputController.updateWords(words);
                else
                    mInputController.updateWords(null);
            }
        });
        thread.start();
    }

    /**
     * Unlike deleteText, this has no check for the caret being at 0, so a caret at 0 gives a
     * delete range of -1 to 0.
     */
    public void deleteText4CN() {
        if (currectEditText != null) {
            String content = currectEditText.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                int index = getEditTextCursorIndex();
                currectEditText.getText().delete(getEditTextCursorIndex() - 1,
                        getEditTextCursorIndex());
                setEditSelectionLoc(index - 1);
            }
        }
    }

    /**
     * Indexes outside 0 to the text length are ignored, so moving the caret past either end does
     * nothing.
     */
    public void setEditSelectionLoc(int index) {
        if (currectEditText != null
                && index >= 0
                && index <= currectEditText.getText().length())
            currectEditText.setSelection(index);

    }

    /**
     * While pinyin is pending in mode 0 the caret stays put, so it cannot leave the underlined
     * text.
     */
    public void moveEditSelectionLocLeft() {
        if (inputMode == 0 && !TextUtils.isEmpty(currectPY)) {
            return;
        }
        if (currectEditText != null) {
            setEditSelectionLoc(getEditTextCursorIndex() - 1);
        }
    }

    public void moveEditSelectionLocright() {
        if (inputMode == 0 && !TextUtils.isEmpty(currectPY)) {
            return;
        }

        if (currectEditText != null) {
            setEditSelectionLoc(getEditTextCursorIndex() + 1);
        }
    }
    public void updateWords(String[] words) {
        if (inputMode == HANDWRITING_SIZE) {
            customInput.updateWords(words);
        } else
            customKeybroad.updateWords(words);
    }

    private void startPYRecognition() {
        execLookupPY();
    }

    public void clearCurrectPY() {
        currectPY.setLength(0);
    }

    private void execLookupPY() {
        String[] words = ThinkController.getInstance(context).execLookupPY(currectPY.toString());
        if (words != null)
            updateWords(words);
    }

    public void setWidthOutSide(int leftWidth, int rightWidth) {
        this.leftWidthOutSide = leftWidth;
        this.rightWidthOutSide = rightWidth;
        setCustomSize();
    }

    public void removeInputViewFromWindow() {
        rootView.removeView(mView);
    }

    public void setBlankEnable(boolean enable) {
        customKeybroad.setBlankEnable(enable);
    }

    /**
     * Hides the panel, saves the mode, releases the views and detaches the panel from rootView. A
     * later start() inflates it again.
     */
    public void stop() {
        isRunning = false;
        if (isInputViewVisible())
            setInputViewVisible(false);
        // shutdown() is called only when the executor is still running; start() creates a new one.
        if (singleThreadExecutor4py != null && !singleThreadExecutor4py.isShutdown()) {
            singleThreadExecutor4py.shutdown();
        }
        setCurrectInputMode();
        if (customKeybroad != null) {
            customKeybroad.cleanup();
        }
        if (customInput != null) {
            customInput.cleanup();
        }
        removeInputViewFromWindow();
    }

    public void setCurrentEditText(EditText editText, final MotionEvent event) {
        regiseterInput(editText, event);

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Back closes the panel and consumes the event only while the panel is visible.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isInputViewVisible()) {
            setInputViewVisible(false);
            return true;
        }
        return false;
    }

    public void setRootView(View rootView) {
        this.rootView = (RelativeLayout) rootView;
    }

    /**
     * Root height is 65% for handwriting, 50% for mode 0 and 39% for every other mode; with a
     * height of 1000 these give 650, 500 and 390. rootView's parent must give it FrameLayout
     * params, or the cast fails.
     */
    private void setRootViewHeight(int inputModeNow) {
        if (LogManager.isLoggable()) {
            LogManager.e("setRootViewHeight() ---> inputModeNow = [" + inputModeNow + "]");
        }
        int fragmentHeight;
        if (inputModeNow == HANDWRITING_SIZE) {
            fragmentHeight = (int) (height * 0.65);
        } else if (inputModeNow == 0) {
            fragmentHeight = (int) (height * 0.5);

        } else fragmentHeight = (int) (height * 0.39);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        layoutParams.height = fragmentHeight;
        rootView.setLayoutParams(layoutParams);

    }

    /**
     * 编辑框动作回调
     *
     * @param action 动作
     */
    public void ActionCallBack(String action) {
        if (listener != null) {
            listener.onEditorAction(currectEditText, action);
        }
    }
}
