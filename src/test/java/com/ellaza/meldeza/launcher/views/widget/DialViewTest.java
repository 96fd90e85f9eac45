package com.ellaza.meldeza.launcher.views.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.fvwcrs.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The phone page's dial pad: each key gives its character, a long press on 0 gives "+". */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialViewTest {

    @Test
    public void keysBuildTheNumber() {
        DialView pad = new DialView(RuntimeEnvironment.getApplication());
        final StringBuilder typed = new StringBuilder();
        pad.setCallBack(new DialView.DialPadAdapterCallBack() {
            @Override
            public void callBack(String value) {
                typed.append(value);
            }
        });
        pad.findViewById(R.id.dial_0).performLongClick();
        for (int id : new int[]{R.id.dial_1, R.id.dial_0, R.id.dial_0, R.id.dial_8, R.id.dial_6, R.id.dial_x, R.id.dial_y}) {
            pad.findViewById(id).performClick();
        }
        assertEquals("+10086*#", typed.toString());
    }
}
