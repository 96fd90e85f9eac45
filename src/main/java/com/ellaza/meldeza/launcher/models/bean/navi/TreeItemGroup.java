package com.ellaza.meldeza.launcher.models.bean.navi;

import java.util.List;

/** A tree row with child rows, made from its data when first needed; it can be open or closed. */
public abstract class TreeItemGroup<D> extends TreeItem<D> {
	private List<TreeItem> childs;
	private boolean expand;

	public abstract List<TreeItem> initChildsList(D data);

	public List<TreeItem> getChilds() {
		if (childs == null) {
			childs = initChildsList(data);
		}
		return childs;
	}

	public boolean isCanExpand() {
		List<TreeItem> c = getChilds();
		return c != null && !c.isEmpty();
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
