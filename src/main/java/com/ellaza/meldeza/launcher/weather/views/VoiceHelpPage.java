/*
 * Voice help screen: an expandable list is filled by HelpAdapter, and both the on-screen back
 * button and the Back key call showPrevious(null) on the activity interface.
 */
package com.ellaza.meldeza.launcher.weather.views;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.android.model.ActivityInterface;
import com.ellaza.android.model.BasePage;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.views.adapters.HelpAdapter;

/**
 * 说明：语音帮助页
 */

public class VoiceHelpPage extends BasePage {
    /**
     * Kept so onKeyDown can reach the same interface that the constructor's click listener
     * captures.
     */
    private ActivityInterface anInterface;

    public VoiceHelpPage(Context context, View contentView, final ActivityInterface mainMenuActivityInterface) {
        super(context, contentView, mainMenuActivityInterface);
        this.anInterface = mainMenuActivityInterface;
        // Both views must exist in contentView; otherwise the calls below throw a
        // NullPointerException.
        ExpandableListView expandableListView = (ExpandableListView) contentView.findViewById(R.id.epdlst_help_content);
        ScaleTextView scaleTextView = (ScaleTextView) contentView.findViewById(R.id.btn_help_back);
        expandableListView.setAdapter(new HelpAdapter(context));
        scaleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainMenuActivityInterface.showPrevious(null);
            }
        });
    }

    /**
     * Back returns to the previous page, and returning true consumes it; other keys go to the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            anInterface.showPrevious(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getMyViewPosition() {
        // A fixed value with no dependence on state.
        return 10021;
    }

}
