package com.ellaza.meldeza.launcher.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ellaza.meldeza.launcher.models.bean.CallRecord;
import com.ellaza.meldeza.launcher.views.adapters.RecentCallsAdapter;
import com.fvwcrs.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The phone page's call log: ContactManager reads the call-log provider, RecentCallsAdapter shows the rows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallLogTest {

    /** A call-log provider over an in-memory table. */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (name TEXT, number TEXT, duration INTEGER, type INTEGER, date INTEGER)");
            db.execSQL("INSERT INTO calls VALUES ('张三', '13800138000', 65, 1, 100)");
            db.execSQL("INSERT INTO calls VALUES (NULL, '10086', 0, 3, 300)");
            db.execSQL("INSERT INTO calls VALUES ('李四', '13900139000', 12, 2, 200)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query("calls", projection, selection, args, null, null, sortOrder);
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

    private List<CallRecord> load(boolean missedOnly) throws InterruptedException {
        final List<CallRecord> got = new ArrayList<>();
        ContactManager cm = ContactManager.getsInstance(RuntimeEnvironment.getApplication());
        ContactManager.onCallBack cb = new ContactManager.onCallBack() {
            @Override
            public void onSuccess(ArrayList<CallRecord> records) {
                got.addAll(records);
            }
        };
        if (missedOnly) {
            cm.getMissCallLog(false, cb);
        } else {
            cm.getCallLog(true, cb);
        }
        for (int i = 0; i < 100 && got.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return got;
    }

    @Test
    public void callLogAllAndMissedAsTheListShowsThem() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, "call_log");
        List<CallRecord> all = load(false);
        assertEquals(3, all.size());
        assertEquals("未知", all.get(0).getName());
        assertEquals("10086", all.get(0).getNumber());
        assertEquals("李四", all.get(1).getName());
        assertEquals("65", all.get(2).getDuration());

        List<CallRecord> missed = load(true);
        assertEquals(1, missed.size());
        assertEquals(3, missed.get(0).getType());

        // The phone page's list shows the number for an unknown name, the duration and the type icon.
        RecentCallsAdapter adapter = new RecentCallsAdapter(RuntimeEnvironment.getApplication(), all);
        View unknown = adapter.getView(0, null, null);
        assertEquals("10086", ((TextView) unknown.findViewById(R.id.tv_call_name_or_number)).getText().toString());
        assertEquals(R.drawable.phone_call_missed,
                shadowOf(((ImageView) unknown.findViewById(R.id.imv_call_type)).getDrawable()).getCreatedFromResId());
        View known = adapter.getView(2, null, null);
        assertEquals("张三", ((TextView) known.findViewById(R.id.tv_call_name_or_number)).getText().toString());
        assertEquals("1:05", ((TextView) known.findViewById(R.id.tv_call_time)).getText().toString());
    }
}
