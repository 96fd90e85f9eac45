package com.ellaza.meldeza.launcher.common.util;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.meldeza.launcher.models.bean.CallRecord;
import com.ellaza.meldeza.launcher.models.bean.PhoneContact;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reads the call log (all calls, or only missed ones) and the contacts from Android's providers
 * on a worker thread, and hands the rows to the callback on the main thread.
 */
public class ContactManager {
    private static ContactManager instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    public interface onCallBack {
        void onSuccess(ArrayList<CallRecord> records);
    }

    public interface onPhoneCallBack {
        void onSuccess(ArrayList<PhoneContact> contacts);
    }

    private ContactManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ContactManager getsInstance(Context context) {
        if (instance == null) {
            instance = new ContactManager(context);
        }
        return instance;
    }

    /** Every call, newest first. */
    public void getCallLog(boolean all, onCallBack callBack) {
        queryCalls(null, callBack);
    }

    /** The missed calls, newest first. */
    public void getMissCallLog(boolean all, onCallBack callBack) {
        queryCalls(CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE, callBack);
    }

    private void queryCalls(final String selection, final onCallBack callBack) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<CallRecord> list = new ArrayList<>();
                String[] columns = {CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE};
                try (Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, selection, null,
                        CallLog.Calls.DATE + " DESC")) {
                    while (c != null && c.moveToNext()) {
                        CallRecord r = new CallRecord();
                        r.setName(TextUtils.isEmpty(c.getString(0)) ? "未知" : c.getString(0));
                        r.setNumber(c.getString(1));
                        r.setDuration(String.valueOf(c.getLong(2)));
                        r.setType(c.getInt(3));
                        list.add(r);
                    }
                } catch (SecurityException e) {
                    Log.e("ContactManager", "call log: " + e);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(list);
                    }
                });
            }
        });
    }

    /** Every contact's name and number, by name. */
    public void getPhones(final onPhoneCallBack callBack) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                final ArrayList<PhoneContact> list = new ArrayList<>();
                String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
                try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)) {
                    while (c != null && c.moveToNext()) {
                        PhoneContact p = new PhoneContact();
                        p.setName(c.getString(0));
                        p.setPhone(c.getString(1));
                        list.add(p);
                    }
                } catch (SecurityException e) {
                    Log.e("ContactManager", "contacts: " + e);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.onSuccess(list);
                    }
                });
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
