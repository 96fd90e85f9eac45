/*
 * Maps a numeric turn action code to a drawable in one of two sets, a detail icon and a left-view
 * icon, through two static switch tables. Both tables cover codes 1 to 40, 43 to 52, and 1002,
 * 1004, 1007 and 1012 to 1020; only the detail table also has code 0, and any code with no case
 * yields -1.
 */
package com.ellaza.meldeza.launcher.presenters.manager.navi;

import com.fvwcrs.android.launcher.R;

/**
 * Holds no state; both lookups are static, so no instance is needed.
 */
public class TurnIconManager {
    public TurnIconManager() {
    }

    /**
     * Example: action 45 returns navi_detail_turn_icons45, while action 41 matches no case and
     * returns -1.
     */
    public static int getDetailTurnIcon(int action) {
        switch(action) {
            // Code 0 has a detail icon here, but getTurnIcon has no left-view icon for it.
            case 0:
                return R.drawable.navi_detail_turn_icons0;
            case 1:
                return R.drawable.navi_detail_turn_icons1;
            case 2:
                return R.drawable.navi_detail_turn_icons2;
            case 3:
                return R.drawable.navi_detail_turn_icons3;
            case 4:
                return R.drawable.navi_detail_turn_icons4;
            case 5:
                return R.drawable.navi_detail_turn_icons5;
            case 6:
                return R.drawable.navi_detail_turn_icons6;
            case 7:
                return R.drawable.navi_detail_turn_icons7;
            case 8:
                return R.drawable.navi_detail_turn_icons8;
            case 9:
                return R.drawable.navi_detail_turn_icons9;
            case 10:
                return R.drawable.navi_detail_turn_icons10;
            case 11:
                return R.drawable.navi_detail_turn_icons11;
            case 12:
                return R.drawable.navi_detail_turn_icons12;
            case 13:
                return R.drawable.navi_detail_turn_icons13;
            case 14:
                return R.drawable.navi_detail_turn_icons14;
            case 15:
                return R.drawable.navi_detail_turn_icons15;
            case 16:
                return R.drawable.navi_detail_turn_icons16;
            case 17:
                return R.drawable.navi_detail_turn_icons17;
            case 18:
                return R.drawable.navi_detail_turn_icons18;
            case 19:
                return R.drawable.navi_detail_turn_icons19;
            case 20:
                return R.drawable.navi_detail_turn_icons20;
            case 21:
                return R.drawable.navi_detail_turn_icons21;
            case 22:
                return R.drawable.navi_detail_turn_icons22;
            case 23:
                return R.drawable.navi_detail_turn_icons23;
            case 24:
                return R.drawable.navi_detail_turn_icons24;
            case 25:
                return R.drawable.navi_detail_turn_icons25;
            case 26:
                return R.drawable.navi_detail_turn_icons26;
            case 27:
                return R.drawable.navi_detail_turn_icons27;
            case 28:
                return R.drawable.navi_detail_turn_icons28;
            case 29:
                return R.drawable.navi_detail_turn_icons29;
            case 30:
                return R.drawable.navi_detail_turn_icons30;
            case 31:
                return R.drawable.navi_detail_turn_icons31;
            case 32:
                return R.drawable.navi_detail_turn_icons32;
            case 33:
                return R.drawable.navi_detail_turn_icons33;
            case 34:
                return R.drawable.navi_detail_turn_icons34;
            case 35:
                return R.drawable.navi_detail_turn_icons35;
            case 36:
                return R.drawable.navi_detail_turn_icons36;
            case 37:
                return R.drawable.navi_detail_turn_icons37;
            case 38:
                return R.drawable.navi_detail_turn_icons38;
            case 39:
                return R.drawable.navi_detail_turn_icons39;
            case 40:
                return R.drawable.navi_detail_turn_icons40;
            // Codes 41 and 42 are absent from both tables and fall through to -1.
            case 43:
                return R.drawable.navi_detail_turn_icons43;
            case 44:
                return R.drawable.navi_detail_turn_icons44;
            case 45:
                return R.drawable.navi_detail_turn_icons45;
            case 46:
                return R.drawable.navi_detail_turn_icons46;
            case 47:
                return R.drawable.navi_detail_turn_icons47;
            case 48:
                return R.drawable.navi_detail_turn_icons48;
            case 49:
                return R.drawable.navi_detail_turn_icons49;
            case 50:
                return R.drawable.navi_detail_turn_icons50;
            case 51:
                return R.drawable.navi_detail_turn_icons51;
            case 52:
                return R.drawable.navi_detail_turn_icons52;
            // Codes above 1000 are sparse (1002, 1004, 1007 and 1012 to 1020), so a code such as
            // 1003 or 1008 returns -1.
            case 1002:
                return R.drawable.navi_detail_turn_icons1002;
            case 1004:
                return R.drawable.navi_detail_turn_icons1004;
            case 1007:
                return R.drawable.navi_detail_turn_icons1007;
            case 1012:
                return R.drawable.navi_detail_turn_icons1012;
            case 1013:
                return R.drawable.navi_detail_turn_icons1013;
            case 1014:
                return R.drawable.navi_detail_turn_icons1014;
            case 1015:
                return R.drawable.navi_detail_turn_icons1015;
            case 1016:
                return R.drawable.navi_detail_turn_icons1016;
            case 1017:
                return R.drawable.navi_detail_turn_icons1017;
            case 1018:
                return R.drawable.navi_detail_turn_icons1018;
            case 1019:
                return R.drawable.navi_detail_turn_icons1019;
            case 1020:
                return R.drawable.navi_detail_turn_icons1020;
        }
        // -1 is not a valid resource id, so callers have to test for it before using the result as
        // a drawable.
        return -1;
    }


    /**
     * Uses the same keys as getDetailTurnIcon except 0; a code added to only one table has no icon
     * in the other.
     */
    public static int getTurnIcon(int action) {
        switch(action) {
            // The table starts at 1, so action 0 returns -1 here.
            case 1:
                return R.drawable.navi_leftview_turn1;
            case 2:
                return R.drawable.navi_leftview_turn2;
            case 3:
                return R.drawable.navi_leftview_turn3;
            case 4:
                return R.drawable.navi_leftview_turn4;
            case 5:
                return R.drawable.navi_leftview_turn5;
            case 6:
                return R.drawable.navi_leftview_turn6;
            case 7:
                return R.drawable.navi_leftview_turn7;
            case 8:
                return R.drawable.navi_leftview_turn8;
            case 9:
                return R.drawable.navi_leftview_turn9;
            case 10:
                return R.drawable.navi_leftview_turn10;
            case 11:
                return R.drawable.navi_leftview_turn11;
            case 12:
                return R.drawable.navi_leftview_turn12;
            case 13:
                return R.drawable.navi_leftview_turn13;
            case 14:
                return R.drawable.navi_leftview_turn14;
            case 15:
                return R.drawable.navi_leftview_turn15;
            case 16:
                return R.drawable.navi_leftview_turn16;
            case 17:
                return R.drawable.navi_leftview_turn17;
            case 18:
                return R.drawable.navi_leftview_turn18;
            case 19:
                return R.drawable.navi_leftview_turn19;
            case 20:
                return R.drawable.navi_leftview_turn20;
            case 21:
                return R.drawable.navi_leftview_turn21;
            case 22:
                return R.drawable.navi_leftview_turn22;
            case 23:
                return R.drawable.navi_leftview_turn23;
            case 24:
                return R.drawable.navi_leftview_turn24;
            case 25:
                return R.drawable.navi_leftview_turn25;
            case 26:
                return R.drawable.navi_leftview_turn26;
            case 27:
                return R.drawable.navi_leftview_turn27;
            case 28:
                return R.drawable.navi_leftview_turn28;
            case 29:
                return R.drawable.navi_leftview_turn29;
            case 30:
                return R.drawable.navi_leftview_turn30;
            case 31:
                return R.drawable.navi_leftview_turn31;
            case 32:
                return R.drawable.navi_leftview_turn32;
            case 33:
                return R.drawable.navi_leftview_turn33;
            case 34:
                return R.drawable.navi_leftview_turn34;
            case 35:
                return R.drawable.navi_leftview_turn35;
            case 36:
                return R.drawable.navi_leftview_turn36;
            case 37:
                return R.drawable.navi_leftview_turn37;
            case 38:
                return R.drawable.navi_leftview_turn38;
            case 39:
                return R.drawable.navi_leftview_turn39;
            case 40:
                return R.drawable.navi_leftview_turn40;
            // Resumes at 43, skipping 41 and 42 just as the detail table does.
            case 43:
                return R.drawable.navi_leftview_turn43;
            case 44:
                return R.drawable.navi_leftview_turn44;
            case 45:
                return R.drawable.navi_leftview_turn45;
            case 46:
                return R.drawable.navi_leftview_turn46;
            case 47:
                return R.drawable.navi_leftview_turn47;
            case 48:
                return R.drawable.navi_leftview_turn48;
            case 49:
                return R.drawable.navi_leftview_turn49;
            case 50:
                return R.drawable.navi_leftview_turn50;
            case 51:
                return R.drawable.navi_leftview_turn51;
            case 52:
                return R.drawable.navi_leftview_turn52;
            // The codes above 1000 match those in getDetailTurnIcon one for one.
            case 1002:
                return R.drawable.navi_leftview_turn1002;
            case 1004:
                return R.drawable.navi_leftview_turn1004;
            case 1007:
                return R.drawable.navi_leftview_turn1007;
            case 1012:
                return R.drawable.navi_leftview_turn1012;
            case 1013:
                return R.drawable.navi_leftview_turn1013;
            case 1014:
                return R.drawable.navi_leftview_turn1014;
            case 1015:
                return R.drawable.navi_leftview_turn1015;
            case 1016:
                return R.drawable.navi_leftview_turn1016;
            case 1017:
                return R.drawable.navi_leftview_turn1017;
            case 1018:
                return R.drawable.navi_leftview_turn1018;
            case 1019:
                return R.drawable.navi_leftview_turn1019;
            case 1020:
                return R.drawable.navi_leftview_turn1020;
        }
        // Any unlisted code ends here, including 0 and negative values.
        return -1;
    }
}
