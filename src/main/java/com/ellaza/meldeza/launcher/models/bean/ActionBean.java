package com.ellaza.meldeza.launcher.models.bean;

/** One slide of the promotion carousel (the code only keeps them in lists). */
public class ActionBean {
}
