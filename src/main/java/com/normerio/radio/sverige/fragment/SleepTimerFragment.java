/*
 * Offers sleep-timer choices of 15, 30 and 60 minutes, plus an off row, under a header that shows
 * the time left. Any choice first cancels a running timer. A minute choice then starts a
 * CountDownTimer that ticks every second and sends the StopRadio broadcast when it ends;
 * MediaPlayerService answers that broadcast by stopping playback. The timer is static, so only one
 * exists across instances of this fragment.
 */
package com.normerio.radio.sverige.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.normerio.radio.sverige.R;

import java.util.ArrayList;
import java.util.List;

/** Stops playback after the chosen minutes; the header row counts down, the last row cancels. */
public class SleepTimerFragment extends RadioListFragment {

    /**
     * The rows follow this order, and the off row comes after the last entry, at index
     * MINUTES.length.
     */
    private static final int[] MINUTES = {15, 30, 60};
    private static CountDownTimer timer;
    private TextView countdown;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Added over the screen below it: hide that screen and keep its rows from taking taps.
        view.setBackgroundColor(Color.WHITE);
        view.setClickable(true);
        countdown = new TextView(view.getContext());
        countdown.setPadding(32, 32, 32, 32);
        countdown.setText(R.string.drawer_sleepTimer);
        // Added as not selectable, so a tap on the header produces no list click.
        getListView().addHeaderView(countdown, null, false);
        List<String> choices = new ArrayList<>();
        for (int minutes : MINUTES) {
            choices.add(getString(R.string.sleep_minutes, minutes));
        }
        choices.add(getString(R.string.sleep_off));
        show(choices);
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        if (timer != null) {
            timer.cancel();
        }
        countdown.setText(R.string.drawer_sleepTimer);
        // Subtracts the header row. With one header, list position 1 is choice 0 (15 minutes), and
        // position 4 is choice 3, the off row, which only cancels.
        int choice = position - list.getHeaderViewsCount();
        if (choice < MINUTES.length) {
            // The application context does not end with this screen, so the stop broadcast can
            // still be sent after the fragment is gone.
            Context app = requireContext().getApplicationContext();
            // Example: choice 1 gives 30 × 60000 = 1800000 ms, ticking every 1000 ms.
            timer = new CountDownTimer(MINUTES[choice] * DateUtils.MINUTE_IN_MILLIS, DateUtils.SECOND_IN_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left as MM:SS, or as H:MM:SS from an hour up; 1800000 ms
                    // shows 30:00.
                    countdown.setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    countdown.setText(R.string.drawer_sleepTimer);
                    app.sendBroadcast(new Intent("com.normerio.radio.sverige.audioplayer.StopRadio"));
                }
            }.start();
        }
    }
}
