package com.ellaza.meldeza.launcher.models.bean.navi;

import com.ellaza.meldeza.launcher.views.view.navipage.download.ViewHolder;

/**
 * One row of a tree list: its data, the list it belongs to (data owner: 0 the download list,
 * 1 or 2 the city list), its group, and how it binds its row.
 */
public abstract class TreeItem<D> {
	protected D data;
	private int dataOwner;
	private TreeItemGroup parentItem;

	public D getData() {
		return data;
	}

	public void setData(D data) {
		this.data = data;
	}

	public int getDataOwner() {
		return dataOwner;
	}

	public void setDataOwner(int dataOwner) {
		this.dataOwner = dataOwner;
	}

	public TreeItemGroup getParentItem() {
		return parentItem;
	}

	public void setParentItem(TreeItemGroup parentItem) {
		this.parentItem = parentItem;
	}

	/** The row layout. */
	public abstract int initLayoutId();

	public abstract void onBindViewHolder(ViewHolder viewHolder);
}
