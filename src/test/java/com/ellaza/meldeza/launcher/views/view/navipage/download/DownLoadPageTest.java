package com.ellaza.meldeza.launcher.views.view.navipage.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.model.FilterObj;
import com.ellaza.android.net.ServerSettings;
import com.ellaza.mapdal.WorldManager;
import com.ellaza.meldeza.launcher.MainActivity;
import com.ellaza.meldeza.launcher.StandIns;
import com.ellaza.meldeza.launcher.models.dao.MyPreferenceManager;
import com.ellaza.meldeza.launcher.models.dao.UserMsg;
import com.ellaza.meldeza.launcher.presenters.manager.DatastoreManager;
import com.ellaza.meldeza.launcher.views.view.navipage.SearchView;
import com.fvwcrs.android.launcher.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import navistub.DatastoreServer;

@RunWith(RobolectricTestRunner.class)
public class DownLoadPageTest {
	private final DatastoreServer server = new DatastoreServer();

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
	public void cityDataDownloadsAndOfflineSearchAnswers() throws Exception {
		ServerSettings.setBase(DatastoreManager.DATASTORE_HOST, server.start());
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
		MyPreferenceManager.getInstance(app).commitBoolean("disclaimer_selected", true);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		a.showPage(-1, 20001, null);
		settle();
		StandIns.tap(a.findViewById(R.id.btn_cancel)); // the map's GPS prompt (Robolectric's GPS is off)
		a.showPage(20001, 101, null);
		settle();
		a.findViewById(R.id.city_text).performClick();
		settle();
		RecyclerView list = (RecyclerView) a.findViewById(R.id.city_list);
		View beijing = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.tv_content);
			if (name != null && "北京市".equals(name.getText().toString())) {
				beijing = list.getChildAt(i);
			}
		}
		StandIns.tap(beijing.findViewById(R.id.data_store_con_layout)); // a person taps the row
		int city = WorldManager.getInstance().getPedIdByPosition(new Point(11639750, 3990850));
		for (int i = 0; i < 10 && !WorldManager.getInstance().dataExist(city); i++) {
			settle();
		}
		assertTrue(WorldManager.getInstance().dataExist(city));
		settle();
		a.findViewById(R.id.download_text).performClick(); // the downloaded list: the city reads as installed
		settle();
		RecyclerView done = (RecyclerView) a.findViewById(R.id.datastore_download_list);
		String states = "";
		for (int i = 0; i < done.getChildCount(); i++) {
			View row = done.getChildAt(i);
			states += ((TextView) row.findViewById(R.id.tv_content)).getText() + ":" + ((TextView) row.findViewById(R.id.btn_download)).getText() + " ";
		}
		assertTrue(states, states.contains("北京市:已下载"));
		assertEquals(View.GONE, a.findViewById(R.id.rl_empty_view).getVisibility());

		UserMsg.saveSearchRouteOffline(true);
		FilterObj obj = new FilterObj();
		obj.setAction(8);
		a.showPage(20001, 100, obj);
		settle();
		((SearchView) a.findViewById(R.id.search_view)).gotoResultPage("加油站");
		settle();
		assertEquals(4, ((ListView) a.findViewById(R.id.listview_search_result)).getAdapter().getCount());
	}
}
