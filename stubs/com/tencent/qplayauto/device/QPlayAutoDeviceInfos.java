package com.tencent.qplayauto.device;

/**
 * Stand-in for the phone music app's QPlay bridge (outside code, a JNI library): the head unit's
 * description that the app sends back when the phone asks for it.
 */
public class QPlayAutoDeviceInfos {
    public String AppVer;
    public String Brand;
    public String Models;
    public String OS;
    public String OSVer;
    public String Ver;
    public int Network;
    public int LRCBufSize;
    public int PCMBufSize;
    public int PICBufSize;
}
