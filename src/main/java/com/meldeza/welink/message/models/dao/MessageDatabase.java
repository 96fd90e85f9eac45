package com.meldeza.welink.message.models.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.meldeza.welink.message.models.bean.WeChatMessageBean;

import java.util.ArrayList;
import java.util.List;

/** Received messages until they are read out or deleted. */
public class MessageDatabase {
    static final String TABLE = "messages";
    private static final String[] COLUMNS = {"id", "source", "source_group", "source_id", "source_id2", "destination",
            "destination_id", "content", "content_type", "platform", "created_time", "status", "location_address",
            "location_name", "extra", "mute"};
    private final DatabaseManager helper;

    MessageDatabase(DatabaseManager helper) {
        this.helper = helper;
    }

    public boolean save(WeChatMessageBean bean) {
        if (bean == null || bean.getId() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("id", bean.getId());
        values.put("source", bean.getSource());
        values.put("source_group", bean.getSourceGroup());
        values.put("source_id", bean.getSourceId());
        values.put("source_id2", bean.getSourceId2());
        values.put("destination", bean.getDestination());
        values.put("destination_id", bean.getDestinationId());
        values.put("content", bean.getContent());
        values.put("content_type", bean.getContentType());
        values.put("platform", bean.getPlatform());
        values.put("created_time", bean.getCreatedTime());
        values.put("status", bean.getStatus());
        values.put("location_address", bean.getLocationAddress());
        values.put("location_name", bean.getLocationName());
        values.put("extra", bean.getExtra());
        values.put("mute", bean.isMute() ? 1 : 0);
        return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    /** Every stored message, oldest first. */
    public List<WeChatMessageBean> getAll() {
        List<WeChatMessageBean> list = new ArrayList<WeChatMessageBean>();
        Cursor c = helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "created_time ASC");
        try {
            while (c.moveToNext()) {
                WeChatMessageBean bean = new WeChatMessageBean();
                bean.setId(c.getString(0));
                bean.setSource(c.getString(1));
                bean.setSourceGroup(c.getString(2));
                bean.setSourceId(c.getString(3));
                bean.setSourceId2(c.getString(4));
                bean.setDestination(c.getString(5));
                bean.setDestinationId(c.getString(6));
                bean.setContent(c.getString(7));
                bean.setContentType(c.getInt(8));
                bean.setPlatform(c.getInt(9));
                bean.setCreatedTime(c.getLong(10));
                bean.setStatus(c.getString(11));
                bean.setLocationAddress(c.getString(12));
                bean.setLocationName(c.getString(13));
                bean.setExtra(c.getString(14));
                bean.setMute(c.getInt(15) != 0);
                list.add(bean);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public boolean delete(WeChatMessageBean bean) {
        return bean != null && delete(bean.getId());
    }

    public boolean delete(List<WeChatMessageBean> beans) {
        boolean all = true;
        if (beans != null) {
            for (WeChatMessageBean bean : beans) {
                all &= delete(bean);
            }
        }
        return all;
    }

    public boolean delete(String id) {
        return id != null && helper.getWritableDatabase().delete(TABLE, "id = ?", new String[]{id}) > 0;
    }
}
