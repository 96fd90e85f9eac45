package com.ellaza.meldeza.launcher.weather.views.interfaces;

/** Told when the hint text changes. */
public interface ITextListenter {
    void setText();
}
