/* Stand-in for the statistics SDK's event kind (com.autoai.wedata.kittx.uds.jni.model.EventType). */
package com.autoai.wedata.kittx.uds.jni.model;

public enum EventType {
    PAGE, EVENT
}
