package com.ellaza.meldeza.launcher.common.util.navi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;

import com.ellaza.android.net.ServerSettings;
import com.ellaza.meldeza.launcher.views.view.navipage.search.OnlineSearchControl;
import com.ellaza.poiquery.ReverseGeocoderDetail;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import navistub.PoiSearchServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReverseGeocoderUtilTest {
	private final PoiSearchServer server = new PoiSearchServer();
	private Object data;
	private int state;

	@After
	public void tearDown() {
		server.stop();
		ServerSettings.reset();
	}

	private void geocode(Point p) throws InterruptedException {
		state = 0;
		ReverseGeocoderUtil.getInstance().getGeocoding(new ReverseGeocoderUtil.ReverseGeocoderCallBack() {
			@Override
			public void onReverseGeocoderCallBack(Object d, int s) {
				data = d;
				state = s;
			}
		}, p, false);
		for (int i = 0; i < 200 && state == 0; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void namesThePointByTheNearestPoiOrItsCity() throws Exception {
		ServerSettings.setBase(OnlineSearchControl.SEARCH_HOST, server.start());
		geocode(new Point(11639750, 3990850));
		assertEquals(200, state);
		ReverseGeocoderDetail d = (ReverseGeocoderDetail) data;
		assertEquals("天安门东公共厕所", d.poiName);
		assertEquals("北京市", d.poiArea);
		assertEquals(new Point(11639750, 3990850), d.pos);
		assertEquals(new Point(11640100, 3990550), d.naviPos);

		geocode(new Point(11660000, 4010000));
		assertEquals("北京市", ((ReverseGeocoderDetail) data).poiName);

		geocode(new Point(9000000, 4500000));
		assertEquals(-1, state);
		assertNull(data);
	}
}
