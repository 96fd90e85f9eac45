package com.ellaza.meldeza.launcher.presenters.interfaces.navi;

/** Makes the search controls of one source (online server or offline data). */
public interface ISearchFactory {
	ISearchControl createSuggestSearch();

	ISearchControl creatKeywordSearch();

	ISearchControl createNearbyTypeSearch();

	ISearchControl createFourServiceSearch();

	ISearchControl createGasSearch();

	ISearchControl createParkSearch();

	ISearchControl createNearbyKeywordSearch();
}
