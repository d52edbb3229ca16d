/*
 * Robolectric tests of playback as the player screens show it: the status text and play icon after
 * a tap, keeping play across a recreate and a process restart, an unplayable stream, the
 * connectivity banner, and the sleep timer. Each test launches fresh through Host, which gives
 * every media source a fixed duration. Icons are compared by the drawable resource they were
 * created from.
 */
package com.normerio.radio.sverige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.normerio.radio.sverige.activities.MainActivity;
import com.normerio.radio.sverige.fragment.SleepTimerFragment;
import com.normerio.radio.sverige.receiver.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

import unnamed.AppConstants;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    private MainActivity activity;
    /**
     * Playback messages such as playing or offline appear in this category line of the full
     * player.
     */
    private TextView status;

    @Before
    public void launch() throws Exception {
        activity = Host.launch();
        status = activity.findViewById(R.id.tv_player_station_category);
    }

    private void awaitStatus(int text) throws InterruptedException {
        // contentEquals compares the CharSequence as it is, even when getText returns styled text
        // rather than a String.
        Host.waitFor(() -> activity.getString(text).contentEquals(status.getText()));
        // The assertion after the wait makes a timeout fail with both texts shown.
        assertEquals(activity.getString(text), status.getText().toString());
    }

    private int playIcon() {
        // This gives the resource id of the full player's play button drawable, as Robolectric
        // recorded when the drawable was created.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_player_station_play)).getDrawable()).getCreatedFromResId();
    }

    private int miniPlayIcon() {
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_live_station_play)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void openedStationPlaysAndStops() throws Exception {
        Host.tapRow(activity, 0);
        awaitStatus(R.string.message_playing);
        assertEquals(R.drawable.ic_stop, playIcon());

        activity.findViewById(R.id.iv_player_station_play).performClick();
        // Tapping the button while playing stops the station, and the icon goes back to ic_start.
        Host.waitFor(() -> playIcon() == R.drawable.ic_start);
        assertEquals(R.drawable.ic_start, playIcon());
    }

    @Test
    public void rotationKeepsPlaying() throws Exception {
        Host.tapRow(activity, 0);
        awaitStatus(R.string.message_playing);
        // recreate saves state, destroys the activity and builds a new one from that state, as a
        // rotation does; the static isPlaying flag is untouched by it.
        activity = Host.controller.recreate().get();
        assertEquals(R.drawable.ic_stop, miniPlayIcon());
        assertTrue(MediaPlayerService.isPlaying);
    }

    @Test
    public void playAfterTheProcessDiedReachesTheService() throws Exception {
        Host.tapRow(activity, 0);
        awaitStatus(R.string.message_playing);
        Bundle saved = new Bundle();
        // This saves state and stops the activity, as the system does before it kills a background
        // process.
        Host.controller.pause().saveInstanceState(saved).stop();
        Host.service.onDestroy();
        // launch builds a new service and a new controller, clears the static play flags, and
        // restores the activity from the saved bundle.
        activity = Host.launch(saved);
        // Robolectric lists a bound service among the started ones.
        assertNotNull(shadowOf(activity.getApplication()).peekNextStartedService());
        // Runs the restored activity's queued work before the mini player's play button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.iv_live_station_play).performClick();
        Host.waitFor(() -> MediaPlayerService.isPlaying);
        assertEquals(R.drawable.ic_stop, miniPlayIcon());
    }

    @Test
    public void unplayableStreamShowsOffline() throws Exception {
        // Setting the data source to this URL now throws an IOException; row 1 of the home list is
        // the station whose stream is live/102.
        ShadowMediaPlayer.addException(DataSource.toDataSource(AppConstants.BASE_URL + "live/102"), new IOException("no stream"));
        Host.tapRow(activity, 1);
        awaitStatus(R.string.message_offline_channel);
    }

    @Test
    public void connectivityBannerFollowsTheNetwork() throws Exception {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The first callback the activity registered with the connectivity manager; calling it
        // stands for the system reporting a network change.
        ConnectivityManager.NetworkCallback callback = shadowOf(connectivity).getNetworkCallbacks().iterator().next();
        View banner = activity.findViewById(R.id.rl_connectivity_changed);

        callback.onLost(connectivity.getActiveNetwork());
        Host.waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, banner.getVisibility());

        callback.onAvailable(connectivity.getActiveNetwork());
        Host.waitFor(() -> banner.getVisibility() == View.GONE);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void sleepTimerStopsPlaybackAtZero() throws Exception {
        Host.tapRow(activity, 0);
        awaitStatus(R.string.message_playing);
        Host.openDrawerItem(activity, R.id.drawer_sleepTimer);
        ListView choices = ((SleepTimerFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        // Position 1 of the timer list is chosen; the numbers below show it lasts 15 minutes.
        choices.performItemClick(null, 1, 0);

        // After 14 minutes row 0 shows 01:00 left, and the station still plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
        assertEquals("01:00", ((TextView) choices.getChildAt(0)).getText().toString());
        assertEquals(R.drawable.ic_stop, playIcon());
        // The fifteenth minute ends the timer, which stops playback, so the play icon turns back
        // to ic_start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        Host.waitFor(() -> playIcon() == R.drawable.ic_start);
        assertEquals(R.drawable.ic_start, playIcon());
    }
}
