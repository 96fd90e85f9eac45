package com.ellaza.meldeza.launcher.views.view.qplaysearch.presenters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.ellaza.meldeza.launcher.views.view.qplaysearch.views.interfaces.IQPlaySearchView;
import com.meldeza.welink.music.MusicConfigs;
import com.tencent.qplayauto.device.QPlayAutoJNI;
import com.tencent.qplayauto.device.QPlayAutoSongListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QPlaySearchPresenterTest {

    /** Records what the presenter shows. */
    static class View implements IQPlaySearchView {
        final List<String> shown = new ArrayList<String>();
        List<String> history;
        String word = "";

        public void setkeyWord(String keyWord) {
            word = keyWord;
        }

        public void showHistory(List<String> h) {
            history = h;
        }

        public void showErrorView() {
            shown.add("error");
        }

        public void showSearching(boolean isSearching) {
        }

        public void showSearchResult(QPlayAutoSongListItem[] resultList) {
            StringBuilder names = new StringBuilder();
            for (QPlayAutoSongListItem item : resultList) {
                names.append(item.Name).append(' ');
            }
            shown.add(names.toString().trim());
        }

        public void showSearchResult(boolean clear, QPlayAutoSongListItem[] resultList) {
            showSearchResult(resultList);
        }

        public void showEmptyView(int type) {
            shown.add("empty " + type);
        }

        public String getSearchWord() {
            return word;
        }
    }

    @Test
    public void searchGoesToThePhoneAndKeepsTheNewestWordsFirst() {
        final View view = new View();
        final QPlaySearchPresenter presenter = new QPlaySearchPresenter(RuntimeEnvironment.getApplication(), view);
        QPlayAutoJNI.reset();
        // the music page hands the bridge's search answers (command 14) on to the search page
        QPlayAutoJNI.SetHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.arg1 == 14) {
                    presenter.onGetData(msg.obj);
                }
            }
        });
        QPlayAutoJNI.attachPhone(true);
        QPlayAutoJNI.addSong("LAST_PLAYLIST", "s1", "Blue Sky", "Ann", 1);
        QPlayAutoJNI.addSong("LAST_PLAYLIST", "s2", "Red Sun", "Bob", 1);
        QPlayAutoJNI.addSong("LAST_PLAYLIST", "s3", "Sky High", "Bob", 1);

        MusicConfigs.isLink = false;
        presenter.search("sky");
        assertEquals(Arrays.asList("error"), view.shown);

        QPlayAutoJNI.Start(1, 1, "uuid", "car", "");
        MusicConfigs.isLink = true;
        presenter.search("sky");
        presenter.search("bob");
        presenter.search("nothing");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("error", "Blue Sky Sky High", "Red Sun Sky High", "empty 0"), view.shown);

        presenter.search("sky");
        presenter.showHistory();
        assertEquals(Arrays.asList("sky", "nothing", "bob"), view.history);
        // kept across a new presenter
        new QPlaySearchPresenter(RuntimeEnvironment.getApplication(), view).showHistory();
        assertEquals(Arrays.asList("sky", "nothing", "bob"), view.history);
    }
}
