package com.ellaza.meldeza.launcher.news.views.adapters;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ellaza.meldeza.launcher.news.models.bean.ChannelBean;
import com.fvwcrs.android.launcher.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The news channel chooser: ticking a row flags that row's channel, also on a recycled row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomChannelAdapterTest {

    private static ChannelBean channel(int id, String name, boolean custom) {
        ChannelBean c = new ChannelBean();
        c.setChannelId(id);
        c.setChannelName(name);
        c.setbIsCustom(custom);
        return c;
    }

    @Test
    public void tickReportsTheChannelTheRowShows() {
        List<ChannelBean> channels = new ArrayList<>();
        channels.add(channel(202, "体育", true));
        channels.add(channel(207, "财经", false));
        channels.add(channel(208, "科技", false));
        final List<String> ticks = new ArrayList<>();
        CustomChannelAdapter adapter = new CustomChannelAdapter(RuntimeEnvironment.getApplication(), channels,
                new IOnChannelCheckedListener() {
                    @Override
                    public void onChecked(int position, boolean isChecked) {
                        ticks.add(position + ":" + isChecked);
                    }
                });
        View row = adapter.getView(0, null, null);
        assertEquals(true, ((CheckBox) row.findViewById(R.id.chkbx_channel)).isChecked());
        row = adapter.getView(1, row, null); // the row scrolled away is reused for 财经
        assertEquals("财经", ((TextView) row.findViewById(R.id.tv_channel_name)).getText().toString());
        row.findViewById(R.id.chkbx_channel).performClick();
        assertEquals("[1:true]", ticks.toString());
    }
}
