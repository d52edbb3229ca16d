/*
 * Robolectric tests of the toolbar search. Typing a query fills a RecyclerView with matching
 * stations from the directory server, and no match shows the empty view. A tapped result starts
 * its stream, and a server that cannot be reached ends in an error toast.
 */
package com.normerio.radio.sverige;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.normerio.radio.sverige.activities.MainActivity;
import com.normerio.radio.sverige.receiver.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private MainActivity activity;
    private SearchView searchView;
    private RecyclerView list;

    @Before
    public void openSearch() throws Exception {
        activity = Host.launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        searchView = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // Expanding the search view is what brings up the search panel, as the first test checks.
        searchView.setIconified(false);
        list = activity.findViewById(R.id.listView_station);
    }

    private List<String> search(String text) throws InterruptedException {
        // With submit false, the results come from the text change alone.
        searchView.setQuery(text, false);
        // The progress bar going back to GONE marks the results as in.
        Host.waitFor(() -> activity.findViewById(R.id.progressBar_station).getVisibility() == View.GONE);
        List<String> rows = new ArrayList<>();
        // Only the rows the RecyclerView has laid out are read, not its adapter count; each name
        // view holds "name\ncity, country".
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_station_name)).getText().toString());
        }
        return rows;
    }

    @Test
    public void threeLettersListTheMatchingStations() throws Exception {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_search_station).getVisibility());
        assertEquals(List.of("Oslo Beats\nOslo, Norway"), search("oslo"));
        // "roc" matches two stations, listed in the server's order.
        assertEquals(List.of("Göteborg Rock Radio\nGothenburg, Sweden",
                "Bergen Rock & Roll\nBergen, Norway"), search("roc"));
    }

    @Test
    public void noMatchShowsTheEmptyView() throws Exception {
        assertEquals(List.of(), search("zzz"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ln_empty_list).getVisibility());
    }

    @Test
    public void tappedResultPlaysItsStream() throws Exception {
        search("malmö");
        list.getChildAt(0).performClick();
        // The tapped result starts the service, and deliverStart hands it that intent.
        Host.waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
        Intent start = Host.deliverStart();
        assertEquals(AppConstants.BASE_URL + "live/103", start.getStringArrayListExtra("streams").get(0));

        // Stop and play again: the found station is the one that plays.
        Host.waitFor(() -> MediaPlayerService.isPlaying);
        activity.findViewById(R.id.iv_player_station_play).performClick();
        Host.waitFor(() -> !MediaPlayerService.isPlaying);
        // The second tap replays the station the search found, and it reaches the service as a
        // PlayRadio broadcast.
        activity.findViewById(R.id.iv_player_station_play).performClick();
        Host.waitFor(() -> MediaPlayerService.isPlaying);
        assertEquals(AppConstants.BASE_URL + "live/103", Host.lastPlayBroadcast().getStringArrayListExtra("streams").get(0));
    }

    @Test
    public void serverDownShowsTheErrorToast() throws Exception {
        String server = AppConstants.BASE_URL;
        // BASE_URL is static, so the test points it at loopback port 1 and restores it in finally,
        // which keeps later tests in the same JVM on the real server.
        AppConstants.BASE_URL = "http://127.0.0.1:1/";
        try {
            search("oslo");
            list.getChildAt(0).performClick();
            Host.waitFor(() -> ShadowToast.getLatestToast() != null);
        } finally {
            AppConstants.BASE_URL = server;
        }
        // The toast text is compared exactly, including the missing full stop between the two
        // sentences.
        assertEquals("Error retrieving url Try again.", ShadowToast.getTextOfLatestToast());
    }
}
