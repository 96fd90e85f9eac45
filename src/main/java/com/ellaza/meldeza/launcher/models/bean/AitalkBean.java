package com.ellaza.meldeza.launcher.models.bean;

import java.io.Serializable;

/** One voice scene of the scene list that StringUtil serialises (no member is read). */
public class AitalkBean implements Serializable {
    private static final long serialVersionUID = 1L;
}
