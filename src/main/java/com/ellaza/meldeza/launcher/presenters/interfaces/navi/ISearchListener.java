package com.ellaza.meldeza.launcher.presenters.interfaces.navi;

import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;

/**
 * Reply of a search, on the main thread, with the bean of the request. errorCode 0 = success;
 * online -1 timeout, -2 refused or failed; offline -3 no data for the city, -4 nothing found.
 */
public interface ISearchListener {
	void onSearchResponseSuccess(Object result, SearchParamBean bean, int errorCode);
}
