package com.meldeza.android.welink.control.input.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.meldeza.android.welink.control.input.InputController;
import com.meldeza.android.welink.control.input.R;
import com.meldeza.android.welink.control.input.adapter.HandWritingCandidateAdapter;
import com.meldeza.android.welink.control.input.listener.InputResultListener;
import com.meldeza.android.welink.control.input.think.ThinkController;
import com.meldeza.android.welink.control.input.util.InputThreadUtil;

import java.util.ArrayList;

/**
 * The handwriting board (mode 2): strokes written on the pad are recognized after each stroke and
 * the characters found are offered as candidates; sign keys, blank, delete, enter and the mode
 * switcher sit beside it.
 */
public class CustomInputView extends LinearLayout implements View.OnClickListener, View.OnTouchListener {

    /** Closes a stroke in the point list handed to the recognizer. */
    private static final Point STROKE_END = new Point(-1, 0);

    private final ArrayList<Point> points = new ArrayList<Point>();
    private Pad pad;
    private GridView gv_candidate_handwriting;
    private HandWritingCandidateAdapter candidateAdapter;
    private InputResultListener inputResultListener;

    public CustomInputView(Context context) {
        this(context, null);
    }

    public CustomInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_handwriting_input, this, true);
    }

    public void setInputResultListener(InputResultListener listener) {
        inputResultListener = listener;
    }

    public void initResource() {
        gv_candidate_handwriting = (GridView) findViewById(R.id.gv_candidate_handwriting);
        candidateAdapter = new HandWritingCandidateAdapter(getContext(), null, null);
        gv_candidate_handwriting.setAdapter(candidateAdapter);
        pad = (Pad) findViewById(R.id.hw_handwriting);
        pad.setOnTouchListener(this);
        int[] keys = {R.id.bt_handwriting_sign1, R.id.bt_handwriting_sign2, R.id.bt_handwriting_sign3,
                R.id.bt_handwriting_sign4, R.id.bt_keyboard_DELETE, R.id.bt_keyboard_BLANK,
                R.id.bt_keyboard_enter, R.id.bt_keyboard_close};
        for (int id : keys) {
            findViewById(id).setOnClickListener(this);
        }
        CustomKeybroadView.bindSwitcher(this, this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        pad.ink(action, event.getX(), event.getY());
        synchronized (points) {
            points.add(new Point((int) event.getX(), (int) event.getY()));
            if (action == MotionEvent.ACTION_UP) {
                points.add(STROKE_END);
            }
        }
        if (action == MotionEvent.ACTION_UP) {
            recognize();
        }
        return true;
    }

    /** Recognizes all strokes written so far, off the main thread, and shows the characters found. */
    private void recognize() {
        final ArrayList<Point> strokes;
        synchronized (points) {
            strokes = new ArrayList<Point>(points);
        }
        final Context context = getContext();
        InputThreadUtil.getNewSingleThreadExecutor4HW().execute(new Runnable() {
            @Override
            public void run() {
                String found = ThinkController.getInstance(context).SearchHandwriting(strokes);
                String[] words = new String[found == null ? 0 : found.length()];
                for (int i = 0; i < words.length; i++) {
                    words[i] = String.valueOf(found.charAt(i));
                }
                showWords(words);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        InputController controller = InputController.getInstance(getContext());
        int newMode = CustomKeybroadView.switcherMode(v);
        if (newMode >= 0) {
            CustomKeybroadView.switchMode(getContext(), inputResultListener, newMode);
        } else if (id == R.id.bt_keyboard_DELETE) {
            if (hasStrokes()) {
                // Delete first takes back what is written on the pad.
                cleanupView();
            } else {
                controller.deleteText();
            }
        } else if (id == R.id.bt_keyboard_enter) {
            controller.ActionCallBack("ENTER");
        } else if (id == R.id.bt_keyboard_close) {
            controller.setInputViewVisible(false);
        } else if (inputResultListener != null) {
            String text = id == R.id.bt_keyboard_BLANK ? " " : ((Button) v).getText().toString();
            inputResultListener.onHWInputResult(text, 0);
        }
    }

    private boolean hasStrokes() {
        synchronized (points) {
            return !points.isEmpty();
        }
    }

    /**
     * Shows candidates; null (a candidate was chosen, or the list is cleared) also clears the pad, so
     * the next strokes start a new character. May be called from any thread.
     */
    public void updateWords(String[] words) {
        if (words == null) {
            synchronized (points) {
                points.clear();
            }
            if (pad != null) {
                pad.post(new Runnable() {
                    @Override
                    public void run() {
                        pad.clear();
                    }
                });
            }
        }
        showWords(words);
    }

    private void showWords(final String[] words) {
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

    /** Starts the pad afresh. */
    public void initHandwtiting() {
        cleanupView();
    }

    public void changeInputMode(int mode) {
        CustomKeybroadView.markSwitcher(this, mode);
    }

    public void cleanupView() {
        updateWords(null);
    }

    public void cleanup() {
        inputResultListener = null;
        if (gv_candidate_handwriting != null) {
            gv_candidate_handwriting.setAdapter(null);
        }
        candidateAdapter = null;
    }

    /** The writing pad: shows the ink of the strokes written since it was last cleared. */
    public static class Pad extends View {
        private final Path ink = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        public Pad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6);
        }

        void ink(int action, float x, float y) {
            if (action == MotionEvent.ACTION_DOWN) {
                ink.moveTo(x, y);
            } else {
                ink.lineTo(x, y);
            }
            invalidate();
        }

        void clear() {
            ink.reset();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(ink, paint);
        }
    }
}
