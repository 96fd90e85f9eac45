package com.ellaza.meldeza.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.fvwcrs.android.launcher.R;
import com.meldeza.android.welink.headunit.HeadUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

/**
 * The start: the program as a person starts it, MainActivity under Robolectric (SDK 35, native
 * graphics), with the stand-in servers and the head-unit stand-in on 127.0.0.1. It prints what
 * each screen shows and writes its screenshot to target/start/ (or -Dstart.out=DIR):
 * the consent screen, the home page after agreeing, and what a car linking up gets.
 * Run it with: mvn -B -o test -Dtest=Start (its name keeps it out of the normal test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandIns standIns = new StandIns(app);
        File out = new File(System.getProperty("start.out", "target/start"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandIns.settle(1000);
        show(activity, "consent", out);

        // the person ticks the three permissions, agrees, and allows what the phone then asks for
        for (int box : new int[]{R.id.chkbx_location, R.id.chkbx_storage, R.id.chkbx_information}) {
            activity.findViewById(box).performClick();
        }
        activity.findViewById(R.id.btn_agree).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        if (asked != null) {
            shadowOf(app).grantPermissions(asked.requestedPermissions);
            int[] granted = new int[asked.requestedPermissions.length]; // all PERMISSION_GRANTED (0)
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        }
        StandIns.settle(1000);
        StandIns.locate(app);
        StandIns.settle(3000);
        show(activity, "home", out);

        HeadUnit.Link message = StandIns.car(standIns.messagePort);
        message.sendText(9, HeadUnit.hello("START-CAR", 15, 800, 480, true, true));
        HeadUnit.Frame reply = null;
        for (int i = 0; i < 50 && reply == null; i++) {
            StandIns.settle(100);
            reply = message.await(9, 50);
        }
        System.out.println("== car: linked on 127.0.0.1:" + standIns.messagePort + ", the phone answered: "
                + (reply == null ? "nothing" : reply.text()));
        System.out.println("== car: licence server asked " + standIns.licence.getRequestCount()
                + " time(s); the car is connected: " + Configs.isConnectCar);
        message.close();
        standIns.stop();
    }

    private static void show(MainActivity activity, String name, File out) throws Exception {
        View root = activity.getWindow().getDecorView();
        File png = new File(out, name + ".png");
        StandIns.screenshot(root, png);
        System.out.println("== screen: " + name + " (page " + activity.getCurrentPagePosition() + ", " + png + ")");
        for (String text : StandIns.visibleTexts(root)) {
            System.out.println("  " + text.replace('\n', ' '));
        }
    }
}
