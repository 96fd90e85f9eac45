package com.ellaza.meldeza.launcher.models.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import com.ellaza.mapdal.PoiFavorite;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** UserMsg: what one name writes the other name reads; histories keep the newest last. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserMsgTest {

    @Before
    public void init() {
        UserMsg.initUserMsg(RuntimeEnvironment.getApplication());
    }

    private static PoiFavorite poi(String name, int x, int y) {
        PoiFavorite p = new PoiFavorite(new Point(x, y));
        p.name = name;
        return p;
    }

    @Test
    public void settingsAndPlacesAreReadBackUnderTheirOtherNames() throws Exception {
        UserMsg.setRouteRule(2);
        assertEquals(2, UserMsg.getRule());

        PoiFavorite a = poi("A", 11639750, 3990850);
        UserMsg.addHisDest(a);
        UserMsg.addHisDest(poi("B", 11640000, 3991000));
        assertTrue(UserMsg.hasHisDestByPoi(a));
        UserMsg.updateDestPoi(a);
        JSONArray history = new JSONArray(UserMsg.getHisDest());
        assertEquals(2, history.length());
        assertEquals("A", history.getJSONObject(1).getString("name"));
        assertEquals(11639750, history.getJSONObject(1).getInt("x"));

        UserMsg.saveHomeAddress(a);
        assertEquals(new Point(11639750, 3990850), UserMsg.getHomeAddress().displayPos);
        UserMsg.addFav(a);
        UserMsg.deleteFavByPoi(poi("A", 11639750, 3990850));
        assertFalse(UserMsg.hasFavByPoi(a));
    }
}
