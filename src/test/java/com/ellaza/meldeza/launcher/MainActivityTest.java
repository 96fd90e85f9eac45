package com.ellaza.meldeza.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ellaza.android.model.BasePage;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.presenters.manager.PopDialogManager;
import com.fvwcrs.android.launcher.R;
import com.meldeza.android.welink.headunit.HeadUnit;
import com.meldeza.android.welink.muapi.WLMuManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The program's jobs from its start, MainActivity, with the stand-ins of StandIns running. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    private Application app;
    private StandIns standIns;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        WLMuManager.getInstance(app).destroy(); // a link left running by an earlier test
        standIns = new StandIns(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        WLMuManager.getInstance(app).destroy();
        standIns.stop();
    }

    /** MainActivity after a start on which the terms were agreed to before, on its home page. */
    private MainActivity home(Intent launch) throws Exception {
        MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        StandIns.settle(1500);
        return activity;
    }

    private static void back(MainActivity activity) throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        StandIns.settle(500);
    }

    @Test
    public void tabsOpenTheirPagesAndBackReturnsHome() throws Exception {
        MainActivity activity = home(null);
        StandIns.locate(app);
        StandIns.settle(1500);
        activity.findViewById(R.id.imv_navigation).performClick();
        StandIns.settle(1000);
        assertEquals(20001, activity.getCurrentPagePosition());
        // the map asks to switch GPS on (Robolectric's location service answers "off"): the prompt lies
        // above the map page, and a tap on its cancel button closes it
        assertTrue(PopDialogManager.getInstance(activity).isShowing());
        StandIns.tap(activity.findViewById(R.id.btn_cancel));
        StandIns.settle(300);
        assertFalse(PopDialogManager.getInstance(activity).isShowing());
        activity.findViewById(R.id.imv_home).performClick();
        StandIns.settle(500);
        assertEquals(1, activity.getCurrentPagePosition());
        int[][] tabs = {{R.id.imv_phone, 3}, {R.id.imv_music, 10017}, {R.id.imv_weather, 10019}};
        for (int[] tab : tabs) {
            activity.findViewById(tab[0]).performClick();
            StandIns.settle(1000);
            assertEquals(tab[1], activity.getCurrentPagePosition());
            back(activity);
            assertEquals(1, activity.getCurrentPagePosition());
        }
        activity.findViewById(R.id.imv_voice).performClick();
        StandIns.settle(1000);
        assertTrue("the voice panel is open", Configs.isShowAitalkView);
        back(activity);
        assertFalse(Configs.isShowAitalkView);
        assertEquals(1, activity.getCurrentPagePosition());
    }

    @Test
    public void linkedCarGetsTheProjectedScreenAndItsCommandsReachTheApp() throws Exception {
        MainActivity activity = home(null);
        HeadUnit.Link message = StandIns.car(standIns.messagePort);
        HeadUnit.Link image = StandIns.car(standIns.imagePort);
        message.sendText(9, HeadUnit.hello("CAR1", 15, 800, 480, true, true));
        HeadUnit.Frame activation = null;
        for (int i = 0; i < 50 && activation == null; i++) {
            StandIns.settle(100);
            activation = message.await(9, 20);
        }
        assertNotNull(activation);
        assertTrue("the licence stays in force", activation.text().contains("\"message\":\"L003\""));
        assertFalse(Configs.isConnectCar);

        activity.onStateChanged(2, "15"); // as the link reports an activated phone
        StandIns.settle(500);
        assertTrue(Configs.isConnectCar);
        HeadUnit.Frame frame = image.await(6, 5000);
        assertNotNull("the car gets the projected screen", frame);
        Bitmap shown = BitmapFactory.decodeByteArray(frame.data, 0, frame.data.length);
        assertTrue(shown.getWidth() > 0 && shown.getHeight() > 0);

        // a one-finger tap sent as touch batches (0..2047 scale, landscape: the car's y runs along the
        // screen's x) on the news tile opens the news page
        View tile = activity.findViewById(R.id.lnlyt_news);
        int[] at = new int[2];
        int[] origin = new int[2];
        tile.getLocationInWindow(at);
        activity.findViewById(R.id.main_container).getLocationInWindow(origin);
        int w = Math.min(Configs.videoWidth, Configs.videoHeight);
        int h = Math.max(Configs.videoWidth, Configs.videoHeight);
        int carX = (w - (at[1] - origin[1] + tile.getHeight() / 2)) * 2048 / w;
        int carY = (at[0] - origin[0] + tile.getWidth() / 2) * 2048 / h;
        for (String action : new String[]{"down", "up"}) {
            image.sendText(1, "motionevent2 " + carX + " " + carY + " " + action);
            image.sendText(1, "motionevent2 comm");
        }
        for (int i = 0; i < 30 && activity.getCurrentPagePosition() != 7; i++) {
            StandIns.settle(100);
        }
        assertEquals(7, activity.getCurrentPagePosition());

        message.sendText(9, HeadUnit.command("onHuChannel", "{\"pressDownKey\":\"3\"}"));
        for (int i = 0; i < 30 && activity.getCurrentPagePosition() != 3; i++) {
            StandIns.settle(100);
        }
        assertEquals("the car's phone key opens the phone page", 3, activity.getCurrentPagePosition());
        activity.onStateChanged(7, null); // the car goes
        assertFalse(Configs.isConnectCar);
        message.close();
        image.close();
    }

    @Test
    public void pagesAreStackedReusedAndPoppedAndMessagesReachStackedPages() throws Exception {
        MainActivity activity = home(null);
        activity.showPage(1, 2, null);
        BasePage user = activity.getCurrentPageObj().getPage();
        activity.showPage(2, 10014, null);
        assertEquals(10014, activity.getCurrentPagePosition());
        activity.showPage(10014, 2, null);
        assertEquals("the stacked page comes back, the one above it goes", 2, activity.getCurrentPagePosition());
        assertSame(user, activity.getCurrentPageObj().getPage());
        activity.sendToPage(1, 2, "4,9");
        TextView limit = (TextView) activity.findViewById(R.id.tv_limit_num);
        assertEquals(app.getString(R.string.today_limit) + " 4/9", limit.getText().toString());
        back(activity);
        assertEquals(1, activity.getCurrentPagePosition());
    }

    @Test
    public void newsLaunchIntentIsRoutedToTheArticlePage() throws Exception {
        Intent launch = new Intent(app, MainActivity.class).putExtra("appMessageId", "201-1-0");
        MainActivity activity = home(launch);
        assertEquals(8, activity.getCurrentPagePosition());
        StandIns.settle(1500);
        assertTrue(StandIns.visibleTexts(activity.getWindow().getDecorView()).toString().contains("动态第1期"));
    }
}
