package com.ellaza.meldeza.launcher.views.view.aitalkpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellaza.meldeza.launcher.common.constants.Configs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Silence in the voice panel: the first time it asks again, the second time it gives up and closes. */
@RunWith(RobolectricTestRunner.class)
public class VoiceSilenceTest extends VoicePanelBase {
    @Test
    public void silenceTwiceClosesThePanel() throws Exception {
        openPanel();
        assertEquals("[您好像没说话，请重新说一下]", hear("").toString());
        assertTrue(Configs.isShowAitalkView);
        assertEquals("[您还是没有说话，有需要再叫我]", hear("").toString());
        assertTrue(!Configs.isShowAitalkView);
    }
}
