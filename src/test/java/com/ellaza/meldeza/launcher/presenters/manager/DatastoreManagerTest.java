package com.ellaza.meldeza.launcher.presenters.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.NativeEnvParams;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.common.constants.Commons;
import com.ellaza.meldeza.launcher.models.bean.navi.DatastoreInfo;
import com.ellaza.meldeza.launcher.models.bean.navi.PoiObj;
import com.ellaza.meldeza.launcher.models.bean.navi.SearchParamBean;
import com.ellaza.meldeza.launcher.presenters.interfaces.navi.ISearchListener;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OffLineSearchFactroy;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import navistub.DatastoreServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatastoreManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private final DatastoreServer server = new DatastoreServer();
	private final DatastoreManager manager = DatastoreManager.InstanceHolder.datastoreManager;
	private Object result;
	private int error = 1;

	@After
	public void tearDown() {
		server.stop();
		ServerSettings.reset();
	}

	private interface Condition {
		boolean met();
	}

	private void await(Condition c) throws InterruptedException {
		for (int i = 0; i < 250 && !c.met(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private DatastoreInfo city(String name) {
		for (DatastoreInfo info : manager.getDatastoreDatas()) {
			if (info.getItemName().equals(name)) {
				return info;
			}
			for (DatastoreInfo c : info.getCityInfos()) {
				if (c.getItemName().equals(name)) {
					return c;
				}
			}
		}
		return null;
	}

	private void offlineSearch(String keyword) throws InterruptedException {
		SearchParamBean b = new SearchParamBean();
		b.setKeyWord(keyword);
		b.setCityCode(1);
		b.setLongitude(11639750);
		b.setLatitude(3990850);
		b.setiSearchListener(new ISearchListener() {
			@Override
			public void onSearchResponseSuccess(Object r, SearchParamBean bean, int errorCode) {
				result = r;
				error = errorCode;
			}
		});
		error = 1;
		new OffLineSearchFactroy().creatKeywordSearch().doSearch(b);
		await(new Condition() {
			public boolean met() {
				return error != 1;
			}
		});
	}

	@Test
	public void downloadedCityDataMakesOfflineSearchAnswer() throws Exception {
		ServerSettings.setBase(DatastoreManager.DATASTORE_HOST, server.start());
		Commons.naviPath = folder.getRoot().getPath() + "/mcarnavi/";
		NativeEnv.init(null, new NativeEnvParams(Commons.naviPath, "navi", 160, "", null));
		final int[] refreshes = { 0 };
		manager.init(new DatastoreManager.DatastoreRefreshListener() {
			@Override
			public void datastoreRefresh() {
				refreshes[0]++;
			}
		});
		await(new Condition() {
			public boolean met() {
				return manager.getDatastoreDatas().size() > 2;
			}
		});
		List<DatastoreInfo> all = manager.getDatastoreDatas();
		assertEquals("cn", all.get(0).getItemId());
		assertEquals("cn/cmr", all.get(1).getItemId());
		assertTrue(city("广东省").isHasChildren());

		offlineSearch("加油站");
		assertNull(result);
		assertEquals(-3, error);

		final DatastoreInfo beijing = city("北京市");
		assertTrue(beijing.isNotDownLoaded());
		manager.downloadOrUpgradeItem(beijing);
		assertTrue(beijing.isWaiting());
		await(new Condition() {
			public boolean met() {
				return beijing.getDataStoreState() == DatastoreInfo.STORE_DOWNLOADED;
			}
		});
		assertEquals(null, beijing.getDataUpdateTask());
		assertTrue(WorldManager.getInstance().dataExist(1));
		assertTrue(refreshes[0] > 2);

		offlineSearch("加油站");
		assertEquals(0, error);
		List<Object> hits = (List<Object>) result;
		assertEquals(4, hits.size());
		assertEquals("中国石化北京长安街加油站", ((PoiObj) hits.get(0)).getName());
		offlineSearch("不存在的地方");
		assertEquals(-4, error);

		server.publishUpdate();
		manager.refresh();
		await(new Condition() {
			public boolean met() {
				return beijing.isNeedUpdate();
			}
		});
		assertTrue(beijing.isNeedUpdate());
		manager.deleteDataItem(beijing.getItemId());
		assertFalse(WorldManager.getInstance().dataExist(1));
	}
}
