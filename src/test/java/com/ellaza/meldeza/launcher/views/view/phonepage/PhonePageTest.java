package com.ellaza.meldeza.launcher.views.view.phonepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;

import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.common.constants.Configs;
import com.ellaza.meldeza.launcher.common.util.CallLogTest;
import com.fvwcrs.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The phone tab from the program's start: call log, contacts with search, a dialled call and its call state. */
@RunWith(RobolectricTestRunner.class)
public class PhonePageTest {

    /** The phone book over an in-memory table (display name and number). */
    public static class ContactsProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE phones (display_name TEXT, data1 TEXT)");
            db.execSQL("INSERT INTO phones VALUES ('张三', '138 0013 8000')");
            db.execSQL("INSERT INTO phones VALUES ('李四', '139 0013 9000')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("phones", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            try {
                Thread.sleep(20); // the providers are read on a worker thread
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void callLogContactsSearchAndDial() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(CallLogTest.CallLogProvider.class, "call_log");
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.RECORD_AUDIO);
        app.getSharedPreferences("launcher_prefs", Context.MODE_PRIVATE).edit().putBoolean("disclaimer_selected", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();

        activity.findViewById(R.id.imv_phone).performClick();
        settle();
        assertEquals(3, activity.getCurrentPagePosition());
        ListView calls = (ListView) activity.findViewById(R.id.lv_phone);
        assertEquals(3, calls.getAdapter().getCount());
        activity.findViewById(R.id.tv_phone_missed).performClick();
        settle();
        assertEquals(1, calls.getAdapter().getCount());

        activity.findViewById(R.id.imv_contacts).performClick();
        settle();
        ListView contacts = (ListView) activity.findViewById(R.id.lv_contacts);
        assertEquals(2, contacts.getAdapter().getCount());
        ((EditText) activity.findViewById(R.id.edt_contacts_search)).setText("1380013");
        settle();
        assertEquals(1, contacts.getAdapter().getCount());

        activity.findViewById(R.id.imv_dial_pad).performClick();
        settle();
        for (int key : new int[]{R.id.dial_1, R.id.dial_0, R.id.dial_0, R.id.dial_8, R.id.dial_6}) {
            activity.findViewById(key).performClick();
        }
        activity.findViewById(R.id.imv_dial_call).performClick();
        settle();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getData().toString());

        // the call rings and ends: the phone scene is held, then released
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        settle();
        assertTrue(Configs.isTelphoneState);
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE").putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        settle();
        Thread.sleep(1000); // the phone manager releases the call 500 ms later on its own timer
        settle();
        assertFalse(Configs.isTelphoneState);
    }
}
