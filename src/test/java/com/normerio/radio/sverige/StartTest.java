/*
 * Checks a cold start from saved preferences: with the source set to radioList and a last-played
 * station saved as JSON, MainActivity opens HomeFragment and shows the mini player with the
 * station's name.
 */
package com.normerio.radio.sverige;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.normerio.radio.sverige.activities.MainActivity;
import com.normerio.radio.sverige.fragment.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PrefsHelper;
import unnamed.PrefsKeys;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void opensHomeScreenAndShowsLastPlayedStation() throws Exception {
        // Both preferences are written before launch so that onCreate finds them.
        PrefsHelper.saveString(RuntimeEnvironment.getApplication(), PrefsKeys.SOURCE_KEY, "radioList");
        PrefsHelper.saveLastPlayed(RuntimeEnvironment.getApplication(), "{\"id\":\"103\",\"name\":\"malmö jazz lounge\"}");

        MainActivity activity = Host.launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_player_miniature).getVisibility());
        // The saved name is all lower case, but the mini player is expected to show it
        // capitalised.
        assertEquals("Malmö Jazz Lounge", ((TextView) activity.findViewById(R.id.tv_live_station_name)).getText().toString());
    }
}
