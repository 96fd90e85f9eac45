package com.ellaza.meldeza.launcher.presenters.interfaces.navi;

import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;

/**
 * One kind of search. select(group, child) re-runs the last keyword search on a choice of its
 * reply (2 correction word, 3 city of the distribution, 4 suggested city, 5 back to the region);
 * backSearch() repeats the search before the last select. No reply comes after cancleSearch().
 */
public interface ISearchControl<T> {
	void doSearch(SearchParamBean bean);

	void select(int group, int child);

	void backSearch();

	void cancleSearch();
}
