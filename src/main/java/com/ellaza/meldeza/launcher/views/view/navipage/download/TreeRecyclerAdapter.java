package com.ellaza.meldeza.launcher.views.view.navipage.download;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ellaza.meldeza.launcher.models.bean.navi.DatastoreInfo;
import com.ellaza.meldeza.launcher.models.bean.navi.TreeItem;
import com.ellaza.meldeza.launcher.models.bean.navi.TreeItemGroup;
import com.ellaza.meldeza.launcher.presenters.manager.TreeRecyclerType;
import com.fvwcrs.android.launcher.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The offline-data lists: groups (provinces) open and close on a tap; a tap on the row area of an
 * item without children reports the item, the delete button asks to delete it. With the expand
 * cache on, groups stay open when the data is set again.
 */
public class TreeRecyclerAdapter extends RecyclerView.Adapter<ViewHolder> {

	public enum PageType {
		CITY_PAGE, DOWNLOAD
	}

	public interface OnItemClickLitener {
		void onItemClick(int groupIndex, int childPosition, int groupPosition, DatastoreInfo item);
	}

	public interface OnDeleteClickListener {
		void onDelete(DatastoreInfo item);
	}

	private final PageType mPageType;
	private List<TreeItem> mGroups = new ArrayList<TreeItem>();
	/** The rows shown: groups and the children of open groups. */
	private final List<TreeItem> mShown = new ArrayList<TreeItem>();
	private final Set<String> mExpandedIds = new HashSet<String>();
	private boolean mCacheExpand;
	private OnItemClickLitener mItemClickListener;
	private OnDeleteClickListener mDeleteClickListener;

	public TreeRecyclerAdapter(PageType pageType) {
		mPageType = pageType;
	}

	public void setCacheExpandEnable(boolean enable) {
		mCacheExpand = enable;
	}

	public void setDatas(List<TreeItem> items) {
		setDatas(items, TreeRecyclerType.SHOW_DEFAULT);
	}

	public void setDatas(List<TreeItem> items, TreeRecyclerType type) {
		mGroups = items == null ? new ArrayList<TreeItem>() : items;
		for (TreeItem item : mGroups) {
			if (item instanceof TreeItemGroup) {
				boolean open = type == TreeRecyclerType.SHOW_EXPAND || (mCacheExpand && mExpandedIds.contains(idOf(item)));
				((TreeItemGroup) item).setExpand(open && ((TreeItemGroup) item).isCanExpand());
			}
		}
		rebuild();
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickLitener listener) {
		mItemClickListener = listener;
	}

	public void setOnDeleteClickListener(OnDeleteClickListener listener) {
		mDeleteClickListener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		return mShown.get(position).initLayoutId();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int layoutId) {
		return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final TreeItem item = mShown.get(position);
		item.onBindViewHolder(holder);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRowClick(item);
			}
		};
		holder.itemView.setOnClickListener(click);
		View row = holder.getView(R.id.data_store_con_layout);
		if (row != null) {
			// the item's bind decides whether the row's container takes the tap; else the row does
			boolean clickable = row.isClickable();
			row.setOnClickListener(click);
			row.setClickable(clickable);
		}
		View delete = holder.getView(R.id.btn_download_delete);
		if (delete != null) {
			delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mDeleteClickListener != null) {
						mDeleteClickListener.onDelete((DatastoreInfo) item.getData());
					}
				}
			});
		}
	}

	@Override
	public int getItemCount() {
		return mShown.size();
	}

	private void onRowClick(TreeItem item) {
		if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isCanExpand()) {
			TreeItemGroup group = (TreeItemGroup) item;
			group.setExpand(!group.isExpand());
			if (group.isExpand()) {
				mExpandedIds.add(idOf(group));
			} else {
				mExpandedIds.remove(idOf(group));
			}
			rebuild();
			notifyDataSetChanged();
			return;
		}
		if (mItemClickListener == null) {
			return;
		}
		TreeItemGroup parent = item.getParentItem();
		int groupIndex = mGroups.indexOf(parent != null ? parent : item);
		int childPosition = parent != null ? parent.getChilds().indexOf(item) : -1;
		mItemClickListener.onItemClick(groupIndex, childPosition, mShown.indexOf(parent != null ? parent : item),
				(DatastoreInfo) item.getData());
	}

	private void rebuild() {
		mShown.clear();
		for (TreeItem item : mGroups) {
			mShown.add(item);
			if (item instanceof TreeItemGroup && ((TreeItemGroup) item).isExpand()) {
				mShown.addAll(((TreeItemGroup) item).getChilds());
			}
		}
	}

	private static String idOf(TreeItem item) {
		Object d = item.getData();
		return d instanceof DatastoreInfo ? ((DatastoreInfo) d).getItemId() : String.valueOf(d);
	}
}
