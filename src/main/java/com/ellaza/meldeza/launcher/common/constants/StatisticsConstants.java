package com.ellaza.meldeza.launcher.common.constants;

/** Names of the usage-statistics events and the module-time switches. */
public class StatisticsConstants {

    /** Start times (ms) of the module-time measurements; 0 = not running. */
    public static long Time_Phone_ModuleTime;
    public static long Time_Voice_ModuleTime;
    public static long Time_MeldeZaMessage_ModuleTime;
    public static long Time_LocalMusic_ModuleTime;
    public static long Time_QQMusic_ModuleTime;
    public static long Time_XmlyMusic_ModuleTime;
    public static long Time_News_ModuleTime;
    public static long Time_Navigation_ModuleTime;
    public static long Time_GroupNavigation_ModuleTime;

    /** A call is being placed from the app (dial pad or voice). */
    public static boolean ModuleType_Phone_Process;
}
