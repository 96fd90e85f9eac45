package com.ellaza.meldeza.launcher.views.view.aitalkpage.contact;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.ellaza.meldeza.launcher.models.bean.PhoneContact;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice assistant's phone book: uploadContact reads the device contacts (name and number)
 * into it, and the phone-book search answers "call NAME" from it.
 */
public class AitalkPhoneUtils {
    private static final List<PhoneContact> contacts = Collections.synchronizedList(new ArrayList<PhoneContact>());

    /** Reads the device contacts into the assistant's phone book (needs READ_CONTACTS). */
    public static void uploadContact(Context context) {
        List<PhoneContact> read = new ArrayList<>();
        String[] columns = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        try (Cursor c = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, columns, null, null, null)) {
            while (c != null && c.moveToNext()) {
                PhoneContact contact = new PhoneContact();
                contact.setName(c.getString(0));
                contact.setPhone(c.getString(1) == null ? null : c.getString(1).replace(" ", ""));
                if (!TextUtils.isEmpty(contact.getName()) && !TextUtils.isEmpty(contact.getPhone())) {
                    read.add(contact);
                }
            }
        } catch (SecurityException e) {
            return;
        }
        synchronized (contacts) {
            contacts.clear();
            contacts.addAll(read);
        }
    }

    /**
     * The search reply {"data":[{"name","phone"}]}: the contacts whose name equals the spoken
     * name, else those whose name contains it.
     */
    public static String searchContacts(String name) {
        List<PhoneContact> exact = new ArrayList<>();
        List<PhoneContact> part = new ArrayList<>();
        synchronized (contacts) {
            for (PhoneContact c : contacts) {
                if (c.getName().equals(name)) {
                    exact.add(c);
                } else if (!TextUtils.isEmpty(name) && c.getName().contains(name)) {
                    part.add(c);
                }
            }
        }
        Map<String, List<PhoneContact>> reply = new HashMap<>();
        reply.put("data", exact.isEmpty() ? part : exact);
        return new Gson().toJson(reply);
    }
}
