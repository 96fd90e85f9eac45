/*
 * Turns a navigation guidance code from NaviGuidInfo.getIcon() into a drawable resource id for the
 * turn indicator, using a fixed table of 22 drawables. NaviManager is a lazily created singleton
 * that keeps the Context from its first getInstance call.
 */
package com.ellaza.meldeza.launcher.presenters.manager;

import android.content.Context;

import com.fvwcrs.android.launcher.R;
import com.ellaza.meldeza.launcher.models.bean.NaviGuidInfo;

public class NaviManager {
    private static NaviManager instance = null;
    private Context mContext;
    /**
     * getNaviGuidIcon reads entries by position, so valid indexes are 0 to 21, and inserting or
     * reordering an entry shifts every mapping after it.
     */
    private int[] mGuidIcons = {
            R.drawable.navi_start,
            R.drawable.navi_end,
            R.drawable.navi_turn_icons2,
            R.drawable.navi_turn_icons5,
            R.drawable.navi_turn_icons8,
            R.drawable.navi_turn_icons9,
            R.drawable.navi_turn_icons10,
            R.drawable.navi_turn_icons11,
            R.drawable.navi_turn,
            R.drawable.navi_turn_icons21,
            R.drawable.navi_turn_icons22,
            R.drawable.navi_turn_icons23,
            R.drawable.navi_turn_icons24,
            R.drawable.navi_turn_icons25,
            R.drawable.navi_turn_icons26,
            R.drawable.navi_turn_icons27,
            R.drawable.navi_turn_icons28,
            R.drawable.navi_turn_icons29,
            R.drawable.navi_turn_icons37,
            R.drawable.navi_turn_icons49,
            R.drawable.navi_turn_icons50,
            R.drawable.navi_turn_icons51,
    };

    private NaviManager(Context context) {
        mContext = context;
    }

    /**
     * Only the first call's context is stored; later calls return the same object whatever context
     * they pass.
     */
    public static NaviManager getInstance(Context context) {
        if(instance == null) {
            synchronized(NaviManager.class) {
                if(instance == null) {
                    instance = new NaviManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * bean must be non-null. Several codes share a slot. Example: codes 3, 7 and 10 all give index
     * 6, navi_turn_icons10, while code 8 gives index 4, navi_turn_icons8.
     */
    public int getNaviGuidIcon(NaviGuidInfo bean) {
        int index = 0;
        switch (bean.getIcon()) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 3:
            case 10:
            case 7:
                // 驶入主路
                index = 6;
                break;
            case 4:
            case 11:
            case 6:
                // 驶入桥,隧道
                index = 7;
                break;
            case 5:
                // 环形交叉路
                index = 3;
                break;
            case 8:
                // 左转掉头
                index = 4;
                break;
            case 9:
                // 右转掉头
                index = 5;
                break;

            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
                // 经过人行横道
                index = 8;
                break;
            case 21:
                index = 9;
                break;
            case 22:
                index = 10;
                break;
            case 23:
                index = 11;
                break;
            case 24:
                index = 12;
                break;
            case 25:
                index = 13;
                break;
            case 26:
                index = 14;
                break;
            case 27:
                index = 15;
                break;
            case 28:
                index = 16;
                break;
            case 29:
                index = 17;
                break;

            case 37:
            case 38:
                //驶入收费站
                index = 18;
                break;

            // Codes 39 and 40 reuse index 3, the same drawable as code 5.
            case 39:
            case 40:
                //通过收费站
                index = 3;
                break;


            case 49:
                index = 19;
                break;
            case 50:
                index = 20;
                break;
            case 51:
                index = 21;
                break;
            // Code 0 and any unlisted code keep index 0, so they get the navi_start drawable.
            case 0:
            default:
                break;
        }
        return mGuidIcons[index];
    }
}
