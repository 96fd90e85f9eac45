/*
 * Shows search suggestions as a list with five per page, and opens the result page for the name of
 * a tapped suggestion. refreshListView splits the new list into a map of pages keyed from 1 and
 * resets to page one. The next and previous buttons then move the current page through that map.
 * changePageRefresh binds the current page and updates the label and buttons. setPage must be
 * called before any item click, because the click hands the name to that page.
 */
package com.ellaza.meldeza.launcher.views.view.navipage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.fvwcrs.android.launcher.R;
import com.ellaza.scale.ScaleImageView;
import com.ellaza.scale.ScaleListView;
import com.ellaza.scale.ScaleTextView;
import com.ellaza.meldeza.launcher.common.enums.MapStatus;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.views.adapters.SuggestSearchAdapter;
import com.ellaza.meldeza.launcher.views.interfaces.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索提示View
 *
 */
public class SearchSuggestView extends BaseView implements AdapterView.OnItemClickListener, View.OnClickListener {
	private Context mContext;
	private ScaleListView mListView;
	private View mView;
	private SuggestSearchAdapter mSuggestAdapter;
	/**
	 * Keys run from 1 to mTotalPage; splitePage clears and rebuilds the map on every refresh.
	 */
	private Map<Integer, List<PoiObj>>  childMap = new HashMap<Integer, List<PoiObj>>();
	private int mTotalCount;//记录总条数
	private ScaleTextView mTvPage;
	private ScaleImageView mIvNextPage, mIvUpPage;//上一页，下一页按钮
	private int mPageNum  = 5;
	private int mCurrentPage = 1;
	private int mTotalPage;
	private SearchView mPage ;

	public SearchSuggestView(Context context) {
		super(context);
	}

	public SearchSuggestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updata(MapStatus status, Object obj) {
		
	}
	
	public void setPage(SearchView page){
		this.mPage = page;
	}
	

	@Override
	public void initView(Context context) {
		this.mContext = context;
		mView = LayoutInflater.from(context).inflate(R.layout.navi_searchpage_suggest_layout, null);
		addView(mView);
		mListView = (ScaleListView) mView.findViewById(R.id.listview_search_suggest);
		mTvPage = (ScaleTextView) mView.findViewById(R.id.tv_search_result_page);
		mIvNextPage = (ScaleImageView) mView.findViewById(R.id.iv_next_page);
		mIvUpPage = (ScaleImageView) mView.findViewById(R.id.iv_up_page);
		mListView.setOnItemClickListener(this);
		mIvNextPage.setOnClickListener(this);
		mIvUpPage.setOnClickListener(this);
	}

	/**
	 * 将数据展现
	 * @param list
	 */
	public void refreshListView(List<PoiObj> list) {
		splitePage(list);
		changePageRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
							long id) {
		PoiObj object = (PoiObj) adapter.getAdapter().getItem(position);
		if(object == null){
			return;
		}
		mPage.gotoResultPage(object.getName());
	}

	/**
	 * 处理点击事件
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_next_page:
			nextPage();
			break;
		case R.id.iv_up_page:
			upPage();
			break;
		}
	}
	
	/**
	 * 进行数据分页
	 * @param list
	 */
	private void splitePage(List<PoiObj> list){
		// A null list keeps the previous pages, and changePageRefresh then redraws the current
		// one.
		if(list == null){
			return;
		}
		if(childMap != null){
			childMap.clear();
		}
		int pageIndex = 1 ;
		mCurrentPage = 1;
		mTotalCount = list.size();
		// The page count is a ceiling division. For example, 12 suggestions make 12 / 5 = 2 with a
		// remainder, so there are 3 pages of 5, 5 and 2. An empty list gives 0 pages and no map
		// entries.
		if(mTotalCount % mPageNum == 0){
			mTotalPage = mTotalCount / mPageNum ;
		}else{
			mTotalPage = mTotalCount / mPageNum + 1 ;
		}
		for (int i = 0; i < mTotalCount; i++) {
			 // A missing key starts the page with the current item. A page that is full moves the
			 // index on and starts the next page, so every page except the last holds exactly
			 // mPageNum items.
			 if(childMap.get(pageIndex) == null){
				 List<PoiObj> list2 = new ArrayList<PoiObj>();
				 list2.add(list.get(i));
				 childMap.put(pageIndex, list2);
			 }else if(childMap.get(pageIndex).size() < mPageNum ){
				 childMap.get(pageIndex).add(list.get(i));
			 }else if( (childMap.get(pageIndex).size() == mPageNum )){
				 pageIndex = pageIndex + 1 ;
				 List<PoiObj> list2 = new ArrayList<PoiObj>();
				 list2.add(list.get(i));
				 childMap.put(pageIndex, list2);
			 }
		}
		
	}
	
	/**
	 * 下一页按钮操作
	 */
	private void nextPage() {
		if(mCurrentPage + 1 > mTotalPage){
			return ;
		}
		mCurrentPage ++;
		changePageRefresh();
	}
	
	/**
	 * 上一页按钮操作
	 */
	private void upPage() {
		if(mCurrentPage - 1 == 0){
			return;
		}
		mCurrentPage --;
		changePageRefresh();
	}
	
	private void changePageRefresh(){
		List<PoiObj> list = childMap.get(mCurrentPage);
		// No page at the current index, as after an empty list, leaves the list, the label and the
		// buttons unchanged.
		if(list == null){
			return;
		}
		// The adapter is created once. Later refreshes swap in the page data and scroll back to
		// the first row.
		if(mSuggestAdapter == null){
			mSuggestAdapter = new SuggestSearchAdapter(mContext, list);
			mListView.setAdapter(mSuggestAdapter);
		}else {
			mSuggestAdapter.refresh(list);
			mListView.setSelection(0);
		}
		showPageText();
		setNextUpEnable();
	}
	
	//显示页码
	private void showPageText() {
		mTvPage.setText(mCurrentPage + "/" + mTotalPage);
	}
	
	/**
	 * 处理按钮可用不可用问题
	 */
	private void setNextUpEnable() {
		if (mTotalPage == 1) {
			mIvUpPage.setEnabled(false);
			mIvNextPage.setEnabled(false);
		} else {
			if (mCurrentPage == 1) {
				mIvUpPage.setEnabled(false);
				mIvNextPage.setEnabled(true);
			} else if (mCurrentPage == mTotalPage) {
				mIvNextPage.setEnabled(false);
				mIvUpPage.setEnabled(true);
			} else {
				mIvUpPage.setEnabled(true);
				mIvNextPage.setEnabled(true);
			}
		}
	}
}
