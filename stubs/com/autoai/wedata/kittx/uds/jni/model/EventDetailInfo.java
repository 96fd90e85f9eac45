/* Stand-in for the statistics SDK's native record model (com.autoai.wedata.kittx.uds.jni.model.EventDetailInfo). */
package com.autoai.wedata.kittx.uds.jni.model;

public class EventDetailInfo {
    public String itemName;
    public String itemValue;
}
