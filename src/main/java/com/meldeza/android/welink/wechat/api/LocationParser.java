package com.meldeza.android.welink.wechat.api;

import android.text.TextUtils;

import com.meldeza.android.welink.wechat.model.LocMsgBean;

/** Reads {@code <location x=".." y=".." label=".." poiname=".."/>} of a location message. */
final class LocationParser {
    private LocationParser() {
    }

    static LocMsgBean parse(String xml) {
        LocMsgBean bean = new LocMsgBean();
        bean.setLabel(attribute(xml, "label"));
        bean.setPoiname(attribute(xml, "poiname"));
        bean.setX(number(attribute(xml, "x")));
        bean.setY(number(attribute(xml, "y")));
        return bean;
    }

    private static String attribute(String xml, String name) {
        String value = MsgPatterns.extract(xml, "\\s" + name + "\\s*=\\s*\"([^\"]*)\"");
        return value.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static double number(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
