package com.meldeza.android.welink.control.input.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.meldeza.android.welink.control.input.InputController;
import com.meldeza.android.welink.control.input.R;
import com.meldeza.android.welink.control.input.adapter.KeyboardCandidateAdapter;
import com.meldeza.android.welink.control.input.listener.InputResultListener;

/**
 * The key board of the panel: candidate row, letter board (pinyin 0, English 1, initials 4, English
 * shown from code 5), number board (3), the mode switcher and the function keys. Keys are reported to
 * the InputResultListener; editing keys go to the InputController.
 */
public class CustomKeybroadView extends LinearLayout implements View.OnClickListener {

    /** Switcher buttons and the input mode each one selects. */
    static final int[] SWITCHER_IDS = {R.id.iv_switcher_1, R.id.iv_switcher_2, R.id.iv_switcher_3,
            R.id.iv_switcher_4, R.id.iv_switcher_5};
    static final int[] SWITCHER_MODES = {0, 1, 2, 3, 4};

    private static final int[] LETTER_ROWS = {R.id.ll_keyboard_first, R.id.ll_keyboard_second,
            R.id.ll_keyboard_third};

    public Button bt_keyboard_candidateLeft;
    public Button bt_keyboard_candidateRight;
    private GridView gv_keyboard_candidate;
    private KeyboardCandidateAdapter candidateAdapter;
    private View keyboard_parent;
    private View ll_candidateWord;
    private View keyboard_line;
    private View ll_keyboard;
    private View ll_keyboard_numbers;
    private Button bt_keyboard_BLANK;
    private Button bt_keyboard_enter;
    private InputResultListener inputResultListener;
    private int mode = 0;
    private boolean capital = false;

    public CustomKeybroadView(Context context) {
        this(context, null);
    }

    public CustomKeybroadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_keyborad_input, this, true);
        keyboard_parent = findViewById(R.id.keyboard_parent);
        ll_candidateWord = findViewById(R.id.ll_candidateWord);
        keyboard_line = findViewById(R.id.keyboard_line);
        ll_keyboard = findViewById(R.id.ll_keyboard);
        ll_keyboard_numbers = findViewById(R.id.ll_keyboard_numbers);
        bt_keyboard_candidateLeft = (Button) findViewById(R.id.bt_keyboard_candidateLeft);
        bt_keyboard_candidateRight = (Button) findViewById(R.id.bt_keyboard_candidateRight);
        bt_keyboard_BLANK = (Button) findViewById(R.id.bt_keyboard_BLANK);
        bt_keyboard_enter = (Button) findViewById(R.id.bt_keyboard_enter);
        gv_keyboard_candidate = (GridView) findViewById(R.id.gv_keyboard_candidate);
    }

    public void setInputResultListener(InputResultListener listener) {
        inputResultListener = listener;
    }

    /** Sets up the candidate list and hooks every key to this view. */
    public void initResource() {
        candidateAdapter = new KeyboardCandidateAdapter(getContext(), null);
        candidateAdapter.setPrentView(this);
        gv_keyboard_candidate.setAdapter(candidateAdapter);
        for (int row : LETTER_ROWS) {
            listenChildren((ViewGroup) findViewById(row));
        }
        ViewGroup numbers = (ViewGroup) ll_keyboard_numbers;
        for (int i = 0; i < numbers.getChildCount(); i++) {
            listenChildren((ViewGroup) numbers.getChildAt(i));
        }
        int[] keys = {R.id.bt_keyboard_candidateLeft, R.id.bt_keyboard_candidateRight, R.id.bt_keyboard_BLANK,
                R.id.bt_keyboard_DELETE, R.id.bt_keyboard_enter, R.id.bt_keyboard_close,
                R.id.bt_keyboard_cursorLeft, R.id.bt_keyboard_cursorRight};
        for (int id : keys) {
            findViewById(id).setOnClickListener(this);
        }
        bindSwitcher(this, this);
        changeMode(mode);
    }

    private void listenChildren(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setOnClickListener(this);
        }
    }

    static void bindSwitcher(View root, View.OnClickListener listener) {
        for (int id : SWITCHER_IDS) {
            root.findViewById(id).setOnClickListener(listener);
        }
    }

    static void markSwitcher(View root, int mode) {
        for (int i = 0; i < SWITCHER_IDS.length; i++) {
            root.findViewById(SWITCHER_IDS[i]).setSelected(SWITCHER_MODES[i] == mode);
        }
    }

    /** The mode of a switcher button, or -1 for any other view. */
    static int switcherMode(View v) {
        for (int i = 0; i < SWITCHER_IDS.length; i++) {
            if (SWITCHER_IDS[i] == v.getId()) {
                return SWITCHER_MODES[i];
            }
        }
        return -1;
    }

    /** Tells the listener of the new mode, then shows it and sizes the panel for it. */
    static void switchMode(Context context, InputResultListener listener, int newMode) {
        if (listener != null) {
            listener.onChangeInputMode(newMode);
        }
        InputController controller = InputController.getInstance(context);
        controller.changeFragment(newMode);
        controller.changeFragment();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        InputController controller = InputController.getInstance(getContext());
        int newMode = switcherMode(v);
        if (newMode >= 0) {
            switchMode(getContext(), inputResultListener, newMode);
        } else if (id == R.id.bt_keyboard_candidateLeft) {
            candidateAdapter.previousLine();
        } else if (id == R.id.bt_keyboard_candidateRight) {
            candidateAdapter.nextLine();
        } else if (id == R.id.bt_keyboard_DELETE) {
            controller.deleteText();
        } else if (id == R.id.bt_keyboard_enter) {
            controller.ActionCallBack("ENTER");
        } else if (id == R.id.bt_keyboard_close) {
            controller.setInputViewVisible(false);
        } else if (id == R.id.bt_keyboard_cursorLeft) {
            controller.moveEditSelectionLocLeft();
        } else if (id == R.id.bt_keyboard_cursorRight) {
            controller.moveEditSelectionLocright();
        } else if (id == R.id.bt_keyboard_captial) {
            capital = !capital;
            v.setSelected(capital);
            updateLetters();
        } else if (id == R.id.bt_keyboard_BLANK) {
            typeBlank();
        } else if (inputResultListener != null && v instanceof Button) {
            String key = ((Button) v).getText().toString();
            if (v.getParent().getParent() == ll_keyboard_numbers) {
                inputResultListener.onNMInputResult(key, 0);
            } else if (mode == 0) {
                inputResultListener.onPYInputResult(key.toLowerCase(), null, 0);
            } else {
                inputResultListener.onLTInputResult(key, 0);
            }
        }
    }

    private void typeBlank() {
        if (inputResultListener == null) {
            return;
        }
        if (mode == 0) {
            inputResultListener.onPYInputResult(getContext().getString(R.string.keyboard_blank), null, 0);
        } else if (mode == 3) {
            inputResultListener.onNMInputResult(" ", 0);
        } else {
            inputResultListener.onLTInputResult(" ", 0);
        }
    }

    /** Letter labels: lower case for pinyin and for English without caps, upper case otherwise. */
    private void updateLetters() {
        boolean upper = mode == 4 || (mode != 0 && capital);
        for (int row : LETTER_ROWS) {
            ViewGroup group = (ViewGroup) findViewById(row);
            for (int i = 0; i < group.getChildCount(); i++) {
                View key = group.getChildAt(i);
                if (key.getId() != R.id.bt_keyboard_captial) {
                    String label = ((Button) key).getText().toString();
                    ((Button) key).setText(upper ? label.toUpperCase() : label.toLowerCase());
                }
            }
        }
    }

    /** Shows the board of the mode: numbers for 3, letters for the others. */
    public void changeMode(int newMode) {
        mode = newMode;
        capital = newMode == 5;
        findViewById(R.id.bt_keyboard_captial).setSelected(capital);
        ll_keyboard.setVisibility(newMode == 3 ? View.GONE : View.VISIBLE);
        ll_keyboard_numbers.setVisibility(newMode == 3 ? View.VISIBLE : View.GONE);
        bt_keyboard_enter.setText(newMode == 1 || newMode == 5 ? R.string.keyboard_complete_en
                : R.string.keyboard_complete_cn);
        updateLetters();
        setVisible4CandidateView();
    }

    public void updateSwitcherType() {
        markSwitcher(this, mode == 5 ? 1 : mode);
    }

    /** The candidate row shows for pinyin only. */
    public void setVisible4CandidateView() {
        ll_candidateWord.setVisibility(mode == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /** Shows new candidates (null clears them); may be called from any thread. */
    public void updateWords(final String[] words) {
        InputController.handler.post(new Runnable() {
            @Override
            public void run() {
                if (candidateAdapter != null) {
                    candidateAdapter.setData(words);
                    candidateAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /** Commits the first candidate shown; false when there is none. */
    public boolean putText() {
        return candidateAdapter != null && candidateAdapter.putText();
    }

    public void setBlankEnable(boolean enable) {
        if (bt_keyboard_BLANK != null) {
            bt_keyboard_BLANK.setEnabled(enable);
        }
    }

    public void setBackColor(int color) {
        keyboard_parent.setBackgroundColor(color);
    }

    public void setTopColor(int color) {
        ll_candidateWord.setBackgroundColor(color);
    }

    public void setLineColor(int color) {
        keyboard_line.setBackgroundColor(color);
    }

    /** Drops the candidates and the caps state. */
    public void cleanupView() {
        capital = false;
        updateWords(null);
    }

    /** Lets go of the listener and the candidate list when the keyboard stops. */
    public void cleanup() {
        inputResultListener = null;
        if (gv_keyboard_candidate != null) {
            gv_keyboard_candidate.setAdapter(null);
        }
        candidateAdapter = null;
    }
}
