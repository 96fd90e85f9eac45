package com.ellaza.meldeza.launcher.news.views.adapters;

/** A channel ticked or unticked in the custom-channel chooser. */
public interface IOnChannelCheckedListener {
    void onChecked(int position, boolean isChecked);
}
