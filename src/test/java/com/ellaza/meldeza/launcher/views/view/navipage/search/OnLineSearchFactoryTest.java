package com.ellaza.meldeza.launcher.views.view.navipage.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchResult;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchControl;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.poiquery.CityDistributionItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import navistub.PoiSearchServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OnLineSearchFactoryTest {
	private final PoiSearchServer server = new PoiSearchServer();
	private Object result;
	private SearchParamBean replyBean;
	private int replies;
	private int error;
	private Thread replyThread;

	private final ISearchListener listener = new ISearchListener() {
		@Override
		public void onSearchResponseSuccess(Object r, SearchParamBean bean, int errorCode) {
			result = r;
			replyBean = bean;
			error = errorCode;
			replies++;
			replyThread = Thread.currentThread();
		}
	};

	@Before
	public void setUp() throws Exception {
		ServerSettings.setBase(OnlineSearchControl.SEARCH_HOST, server.start());
	}

	@After
	public void tearDown() {
		server.stop();
		ServerSettings.reset();
	}

	private SearchParamBean bean(String keyword, String city) {
		SearchParamBean b = new SearchParamBean();
		b.setKeyWord(keyword);
		b.setCity(city);
		b.setLongitude(11639750); // Tian'anmen
		b.setLatitude(3990850);
		b.setFromTag(2);
		b.setiSearchListener(listener);
		return b;
	}

	private void awaitReplies(int n) throws InterruptedException {
		for (int i = 0; i < 200 && replies < n; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void keywordSearchListsHitsOfTheCityNearestFirstOnTheMainThread() throws Exception {
		SearchParamBean b = bean("加油站", "北京市");
		new OnLineSearchFactory().creatKeywordSearch().doSearch(b);
		awaitReplies(1);
		assertEquals(1, replies);
		assertSame(b, replyBean);
		assertSame(Looper.getMainLooper().getThread(), replyThread);
		List<Object> list = (List<Object>) result;
		assertEquals(4, list.size());
		assertEquals("中国石化北京长安街加油站", ((PoiObj) list.get(0)).getName());
		int last = 0;
		for (Object o : list) {
			assertTrue(((PoiObj) o).getDis() >= last);
			last = ((PoiObj) o).getDis();
		}
	}

	@Test
	public void missInTheCityGivesPerCityCountsAndSelectSearchesThere() throws Exception {
		ISearchControl control = new OnLineSearchFactory().creatKeywordSearch();
		SearchParamBean b = bean("东方明珠", "北京市");
		control.doSearch(b);
		awaitReplies(1);
		CityDistributionItem city = (CityDistributionItem) ((List<Object>) result).get(0);
		assertEquals("上海市", city.name);
		assertEquals(1, city.num);

		control.select(3, 0);
		awaitReplies(2);
		assertSame(b, replyBean);
		assertEquals("东方明珠", ((PoiObj) ((List<Object>) result).get(0)).getName());
		control.backSearch();
		assertEquals("北京市", b.getCity());
	}

	@Test
	public void unknownWordGivesCorrections() throws Exception {
		new OnLineSearchFactory().creatKeywordSearch().doSearch(bean("加油占", "北京市"));
		awaitReplies(1);
		assertTrue(((List<Object>) result).contains("加油站"));
	}

	@Test
	public void voiceSearchGivesDistrictOrCitiesAndEpidemicLayerItsPois() throws Exception {
		new OnLineVoiceSearch().doSearch(bean("海淀区", null));
		awaitReplies(1);
		SearchResult r = (SearchResult) result;
		assertEquals("海淀区", r.districtSwap.name);
		assertEquals("116.2985,39.9593", r.districtSwap.centerPoint);

		new OnLineVoiceSearch().doSearch(bean("东方明珠", null));
		awaitReplies(2);
		assertEquals("上海市", ((SearchResult) result).cityDistributions.get(0).name);

		new OnlineEpidemicSearch().doSearch(bean(null, null));
		awaitReplies(3);
		assertEquals(0, error);
		PoiObj first = ((SearchResult) result).getPois().get(0);
		assertEquals("天安门广场", first.getName());
		assertEquals(first.getPhone(), first.getPrice());
	}

	@Test
	public void noReplyAfterCancelAndRefusedServerGivesMinusTwo() throws Exception {
		ISearchControl control = new OnLineSearchFactory().createSuggestSearch();
		control.doSearch(bean("北京", "北京市"));
		control.cancleSearch();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, replies);

		server.stop();
		control.doSearch(bean("北京", "北京市"));
		awaitReplies(1);
		assertNull(result);
		assertEquals(-2, error);
	}
}
