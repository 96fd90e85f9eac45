package com.ellaza.meldeza.launcher.presenters.interfaces.navi;

import com.ellaza.meldeza.launcher.common.enums.MapStatus;

/** Hands map and navigation events to its observers. */
public interface MapObservable {
	void notifyObservers(MapStatus status, Object data);

	void addObserver(MapObserver observer);

	void deleteObserver(MapObserver observer);
}
