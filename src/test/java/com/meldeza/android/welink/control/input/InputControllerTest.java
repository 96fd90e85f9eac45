package com.meldeza.android.welink.control.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;

import com.meldeza.android.welink.control.input.think.ThinkController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class InputControllerTest {

    private Activity activity;
    private EditText edit;
    private InputController controller;
    private final List<Object> actions = new ArrayList<Object>();

    @Before
    public void setUp() throws Exception {
        reset(InputController.class, "mInputController");
        reset(ThinkController.class, "controller");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        RelativeLayout keyboardRoot = new RelativeLayout(activity);
        edit = new EditText(activity);
        frame.addView(edit);
        frame.addView(keyboardRoot, new FrameLayout.LayoutParams(-1, -1));
        activity.setContentView(frame);
        controller = InputController.getInstance(activity);
        controller.setRootView(keyboardRoot);
        controller.start(edit);
        controller.setListener(new IEditorActionListener() {
            @Override
            public void onEditorAction(EditText editText, Object action) {
                actions.add(action);
            }
        });
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        controller.setCurrentEditText(edit, up);
        idle();
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (lookups run on worker threads). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private ListAdapter candidates(int gridId) {
        return ((GridView) activity.findViewById(gridId)).getAdapter();
    }

    @Test
    public void pinyinCandidatesChoiceAndPrediction_thenNumbersEnglishAndDelete() throws Exception {
        assertTrue(controller.isKeyboardShow());
        click(R.id.bt_keyboard_N);
        click(R.id.bt_keyboard_I);
        assertEquals("ni", edit.getText().toString());
        final ListAdapter words = candidates(R.id.gv_keyboard_candidate);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return words.getCount() > 0 && "你".equals(words.getItem(0));
            }
        });

        words.getView(0, null, (GridView) activity.findViewById(R.id.gv_keyboard_candidate)).performClick();
        idle();
        assertEquals("你", edit.getText().toString());
        assertEquals(1, edit.getSelectionStart());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return words.getCount() > 0 && "好".equals(words.getItem(0));
            }
        });

        click(R.id.iv_switcher_4);
        click(R.id.num_five);
        click(R.id.iv_switcher_2);
        click(R.id.bt_keyboard_A);
        assertEquals("你5a", edit.getText().toString());

        click(R.id.bt_keyboard_DELETE);
        assertEquals("你5", edit.getText().toString());
        assertEquals("DEL", actions.get(0));
    }

    @Test
    public void handwritingStrokeGivesCandidates() throws Exception {
        click(R.id.iv_switcher_3);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.CustomInput).getVisibility());
        View pad = activity.findViewById(R.id.hw_handwriting);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 52, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 110, 50, 0));
        final ListAdapter words = candidates(R.id.gv_candidate_handwriting);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return words.getCount() > 0 && "一".equals(words.getItem(0));
            }
        });
        words.getView(0, null, (GridView) activity.findViewById(R.id.gv_candidate_handwriting)).performClick();
        idle();
        assertEquals("一", edit.getText().toString());
    }

    @Test
    public void blankCommitsFirstCandidateOrTypesABlank() throws Exception {
        click(R.id.bt_keyboard_N);
        click(R.id.bt_keyboard_I);
        final ListAdapter words = candidates(R.id.gv_keyboard_candidate);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return words.getCount() > 0;
            }
        });
        click(R.id.bt_keyboard_BLANK);
        assertEquals("你", edit.getText().toString());

        click(R.id.iv_switcher_2);
        click(R.id.bt_keyboard_BLANK);
        assertEquals("你 ", edit.getText().toString());
    }
}
