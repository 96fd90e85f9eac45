package com.ellaza.meldeza.launcher.presenters.manager;

/** How a tree list shows its groups when its data is set: as they were, or all open. */
public enum TreeRecyclerType {
	SHOW_DEFAULT, SHOW_EXPAND
}
