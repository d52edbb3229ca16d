/*
 * Robolectric tests of what MainActivity does around playback: the share and rate intents, the
 * volume seek bar and keys, the order in which back closes things, the fallback between the two ad
 * views, the ad branches taken before a station plays, and the rating prompt. Each test gets a
 * fresh activity from Host.launch after two static AppFlags are reset. Intents the activity starts
 * are read back from Robolectric's queue of started activities.
 */
package com.normerio.radio.sverige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.ListFragment;

import com.google.android.gms.ads.AdView;
import com.normerio.radio.sverige.activities.MainActivity;
import com.normerio.radio.sverige.receiver.MediaPlayerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AppFlags;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    private MainActivity activity;

    @Before
    public void launch() throws Exception {
        // Static flags can carry over from an earlier test, so each test begins with no pending ad
        // and with back not finishing the activity.
        AppFlags.adPending = false;
        AppFlags.exitOnBack = false;
        activity = Host.launch();
    }

    /**
     * This pops the intent from Robolectric's queue, so a second call sees only later starts, or
     * null if there are none.
     */
    private Intent nextActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Only the key-down event is sent, which is all onKeyDown receives; the boolean it returns is
     * not checked by the tests.
     */
    private boolean back() {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void shareSendsTheStationNameAppAndStoreLink() throws Exception {
        // Row 0 of the home list is the station that the expected text names, and tapping it also
        // opens the full player that holds the share button.
        Host.tapRow(activity, 0);
        activity.findViewById(R.id.iv_player_station_share).performClick();
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Nordic Pop Fm on Internet Radio: http://play.google.com/store/apps/details?id="
                + activity.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void seekBarAndVolumeKeysSetTheMusicVolume() {
        AudioManager audio = activity.getSystemService(AudioManager.class);
        SeekBar bar = activity.findViewById(R.id.seekbar_player_sound);
        // Setting the progress drives the bar's listener, which sets the music stream volume. Each
        // volume key then moves the volume one step and the bar follows it: 5 becomes 6, then 5
        // again.
        bar.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, bar.getProgress());
        activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(5, bar.getProgress());
    }

    @Test
    public void backClosesDrawerThenPlayerThenGoesHomeOrExits() throws Exception {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer without animation, so it is fully open before back is pressed.
        drawer.openDrawer(Gravity.START, false);
        back();
        // A 1×1 bitmap is enough because only the draw pass matters, not the pixels.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        Host.waitFor(() -> {
            activity.getWindow().getDecorView().draw(canvas);   // the drawer slides as it is drawn
            return !drawer.isDrawerOpen(Gravity.START);
        });
        assertTrue(!drawer.isDrawerOpen(Gravity.START));

        // The second back, with the full player open, hides rl_player_media but leaves the
        // miniature player visible.
        Host.tapRow(activity, 0);
        back();
        Host.waitFor(() -> activity.findViewById(R.id.rl_player_media).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_player_miniature).getVisibility());

        // Drains any activity started so far, so the next check reads only what the third back
        // starts.
        nextActivity();
        back();
        // With exitOnBack off, back with nothing left to close starts the home screen instead of
        // finishing.
        assertTrue(nextActivity().hasCategory(Intent.CATEGORY_HOME));
        AppFlags.exitOnBack = true;
        // With exitOnBack on, the same back finishes the activity.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rateFallsBackToTheStorePage() throws Exception {
        Host.openDrawerItem(activity, R.id.drawer_rate);
        // The activity is started after looper work, not inside the click, so the test waits for
        // it before popping it.
        Host.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("market://details?id=" + activity.getPackageName(), nextActivity().getDataString());
    }

    @Test
    public void eachAdLoaderFallsBackToTheOther() {
        // Robolectric's Build fields are not an emulator's: the adaptive banner loads first.
        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        // There are two ads: the AdView from the layout, and a banner the activity adds as child 0
        // of ad_view_container. The AdView here never calls its listener, so the test fires the
        // failures itself with a null error.
        AdView layoutAd = activity.findViewById(R.id.adView);
        AdView banner = (AdView) container.getChildAt(0);
        banner.getAdListener().onAdFailedToLoad(null);
        assertEquals(View.GONE, container.getVisibility());
        // After the layout ad fails it hides itself and a new child replaces the banner in the
        // container, which is what the last assertion checks.
        layoutAd.getAdListener().onAdFailedToLoad(null);
        assertEquals(View.GONE, layoutAd.getVisibility());
        assertTrue(container.getChildAt(0) != banner);
    }

    @Test
    public void everyAdBranchReachesThePlayer() throws Exception {
        Host.tapRow(activity, 0);
        ListFragment home = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Each pair is adPending as 1 or 0 and the adFrequency value; all three must still end
        // with the service running.
        int[][] branches = {{1, 40}, {0, 0}, {0, 50}};   // adPending, adFrequency
        for (int[] branch : branches) {
            // Each round stops the station that is playing and waits for the service to stop, so
            // the isRunning wait below can only be met by the new tap.
            Host.waitFor(() -> MediaPlayerService.isPlaying);
            activity.findViewById(R.id.iv_player_station_play).performClick();
            Host.waitFor(() -> !MediaPlayerService.isRunning());
            AppFlags.adPending = branch[0] == 1;
            AppFlags.adFrequency = branch[1];
            // Position 1 is passed as is, with no header offset and no deliverStart, unlike
            // Host.tapRow; only isRunning is checked afterward.
            home.getListView().performItemClick(null, 1, 0);
            Host.waitFor(MediaPlayerService::isRunning);
            assertTrue(MediaPlayerService.isRunning());
        }
        // @Before does not reset adFrequency, so the test puts back 40 for later tests.
        AppFlags.adFrequency = 40;
    }

    @Test
    public void ratingPromptStaysOffAsTheAppConfiguresIt() {
        // Launching once has counted one launch in the "rating" preferences. Twenty launches and a
        // firstLaunch of 0 are then written with the synchronous commit, so the second activity
        // reads them, and it still shows no alert dialog.
        assertEquals(1, activity.getSharedPreferences("rating", 0).getInt("launches", 0));
        activity.getSharedPreferences("rating", 0).edit().putInt("launches", 20).putLong("firstLaunch", 0).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
