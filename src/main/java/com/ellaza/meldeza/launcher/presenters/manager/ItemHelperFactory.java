package com.ellaza.meldeza.launcher.presenters.manager;

import com.ellaza.meldeza.launcher.models.bean.navi.DatastoreInfo;
import com.ellaza.meldeza.launcher.models.bean.navi.TreeItem;
import com.ellaza.meldeza.launcher.models.bean.navi.TreeItemGroup;

import java.util.ArrayList;
import java.util.List;

/** Builds the rows of a tree list from its data items. */
public class ItemHelperFactory {

	/** One row of the class per item, with the group and the data owner set. */
	public static List<TreeItem> createTreeItemList(List<DatastoreInfo> list, Class<? extends TreeItem> cls,
			TreeItemGroup parent, int dataOwner) {
		List<TreeItem> items = new ArrayList<TreeItem>();
		if (list == null) {
			return items;
		}
		for (DatastoreInfo info : list) {
			TreeItem<DatastoreInfo> item;
			try {
				item = cls.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalArgumentException("cannot make a row of " + cls, e);
			}
			item.setData(info);
			item.setDataOwner(dataOwner);
			item.setParentItem(parent);
			items.add(item);
		}
		return items;
	}
}
