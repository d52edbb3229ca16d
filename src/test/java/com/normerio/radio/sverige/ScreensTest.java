/*
 * Robolectric tests of the list screens filled from the directory server: home, genres, top hits
 * and favourites. They check row texts and the first stream URL in the intent or broadcast that
 * hands a station to the service.
 */
package com.normerio.radio.sverige;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

import com.normerio.radio.sverige.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Host.launch();
    }

    private String stream(Intent start) {
        // Only the first entry of the "streams" list is checked.
        return start.getStringArrayListExtra("streams").get(0);
    }

    private ListFragment screen() {
        // Returns whatever list fragment the container holds now, which changes as drawer items
        // and rows are opened.
        return (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The rows of the screen, once it shows count of them. */
    private ListAdapter rows(int count) throws InterruptedException {
        // This waits for the exact row count, not a minimum, so it also waits out a list that is
        // still shrinking or growing.
        Host.waitFor(() -> screen().getListAdapter() != null && screen().getListAdapter().getCount() == count);
        assertEquals(count, screen().getListAdapter().getCount());
        return screen().getListAdapter();
    }

    @Test
    public void homeListsStationsAndPlaysOne() throws Exception {
        // Home rows read "name – city, country", and row 1 plays stream live/102.
        assertEquals("Göteborg Rock Radio – Gothenburg, Sweden", rows(12).getItem(1).toString());
        assertEquals(AppConstants.BASE_URL + "live/102", stream(Host.tapRow(activity, 1)));
    }

    @Test
    public void genreListsItsStationsAndPlaysOne() throws Exception {
        Host.openDrawerItem(activity, R.id.drawer_genre);
        // The genre list has six rows with Jazz at position 2; tapping it opens that genre's two
        // stations.
        assertEquals("Jazz", rows(6).getItem(2).toString());
        screen().getListView().performItemClick(null, 2, 0);
        assertEquals("Aarhus Jazz – Aarhus, Denmark", rows(2).getItem(1).toString());
        assertEquals(AppConstants.BASE_URL + "live/110", stream(Host.tapRow(activity, 1)));
    }

    @Test
    public void topHitsListSongsAndPlayTheirStation() throws Exception {
        Host.openDrawerItem(activity, R.id.drawer_tophits);
        // Top-hit rows read "song – artist", and tapping one starts the station that played it.
        assertEquals("Nocturne in Snow – Uppsala Strings", rows(12).getItem(3).toString());
        assertEquals(AppConstants.BASE_URL + "live/104", stream(Host.tapRow(activity, 3)));
    }

    @Test
    public void favouriteButtonAddsAndRemovesThePlayingStation() throws Exception {
        // Row 2 of home is the Malmö station, whose stream is live/103.
        Host.tapRow(activity, 2);
        ImageView favourite = activity.findViewById(R.id.iv_player_station_favorite);
        favourite.performClick();
        assertEquals(R.drawable.ic_like, shadowOf(favourite.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.iv_hide_player).performClick();
        Host.openDrawerItem(activity, R.id.drawer_favorite);
        assertEquals("Malmö Jazz Lounge – Malmö, Sweden", rows(1).getItem(0).toString());
        // With the service already playing, the tapped favourite reaches it through a PlayRadio
        // broadcast, not startService.
        screen().getListView().performItemClick(null, 0, 0);
        Host.waitFor(() -> Host.lastPlayBroadcast().hasExtra("streams"));
        assertEquals(AppConstants.BASE_URL + "live/103", stream(Host.lastPlayBroadcast()));

        favourite.performClick();
        // Removing the only favourite leaves the open favourites list with no rows, while the
        // player's icon shows ic_dislike.
        rows(0);
        assertEquals(R.drawable.ic_dislike, shadowOf(favourite.getDrawable()).getCreatedFromResId());
    }
}
