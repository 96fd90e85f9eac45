package com.ellaza.meldeza.launcher.presenters.interfaces.navi;

import com.ellaza.meldeza.launcher.common.enums.MapStatus;

/** Hears the map and navigation events that NaviManager hands on. */
public interface MapObserver {
	void updata(MapStatus status, Object data);
}
