package com.ellaza.meldeza.launcher.models.bean;

/**
 * Audio-book answer to adding or removing a subscription (only its arrival matters).
 */
public class XiMaUpdateAlbumResult {
}
