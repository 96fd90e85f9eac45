package com.ellaza.meldeza.launcher.presenters.interfaces;

/** Kept by MainActivity for wake-word users; it declares no callback. */
public interface OnAwakeListener {
}
