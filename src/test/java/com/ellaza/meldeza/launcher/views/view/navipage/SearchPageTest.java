package com.ellaza.meldeza.launcher.views.view.navipage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnlineSearchControl;
import com.fvwcrs.android.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import navistub.PoiSearchServer;

@RunWith(RobolectricTestRunner.class)
public class SearchPageTest {
	private final PoiSearchServer server = new PoiSearchServer();

	@After
	public void tearDown() {
		server.stop();
		ServerSettings.reset();
	}

	private static void settle() throws InterruptedException {
		for (int i = 0; i < 15; i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	@Test
	public void searchSuggestNearbyFavouriteHistoryAndCity() throws Exception {
		ServerSettings.setBase(OnlineSearchControl.SEARCH_HOST, server.start());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		a.showPage(-1, 20001, null);
		settle();
		a.findViewById(R.id.inputTV).performClick(); // the map's search box
		settle();
		SearchPage page = (SearchPage) a.getCurrentPageObj().getPage();
		SearchView sv = (SearchView) a.findViewById(R.id.search_view);

		sv.gotoResultPage("加油站");
		settle();
		ListView results = (ListView) a.findViewById(R.id.listview_search_result);
		assertEquals(4, results.getAdapter().getCount());
		assertEquals("中国石化北京长安街加油站", ((PoiObj) results.getAdapter().getItem(0)).getName());

		page.showContentView(1);
		sv.getEditText().setText("北京");
		settle();
		assertTrue(((ListView) a.findViewById(R.id.listview_search_suggest)).getAdapter().getCount() > 0);

		page.showContentView(2);
		a.findViewById(R.id.ll_nearby_gas).performClick();
		settle();
		assertEquals("中国石化北京长安街加油站", ((PoiObj) results.getAdapter().getItem(0)).getName());

		page.showContentView(1);
		sv.gotoResultPage("故宫");
		settle();
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		settle();
		assertEquals(20001, a.getCurrentPageIndex());
		assertTrue(a.findViewById(R.id.goNaviLayout).isShown() && a.findViewById(R.id.setFavLayout).isShown());
		a.findViewById(R.id.setFavLayout).performClick();
		settle();
		assertTrue(UserMsg.getFav().contains("故宫博物院"));
		a.findViewById(R.id.goNaviLayout).performClick();
		settle();
		assertTrue(UserMsg.getHisDest().contains("故宫博物院"));

		a.findViewById(R.id.inputTV).performClick();
		settle();
		page.showContentView(1);
		a.findViewById(R.id.ll_city_select).performClick();
		settle();
		ListView provinces = (ListView) a.findViewById(R.id.listview_pro_view);
		View row = provinces.getAdapter().getView(0, null, provinces);
		row.findViewById(R.id.tv_name02).performClick();
		settle();
		assertEquals("上海市", ((TextView) a.findViewById(R.id.tv_select_city)).getText().toString());
	}
}
