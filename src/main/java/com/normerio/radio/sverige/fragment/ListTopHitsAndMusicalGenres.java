/*
 * Fetches the top songs from the "topsongs" path and lists them as title and artist; a tap passes
 * the chosen song, with its station data, to MainActivity.playTopSong.
 */
package com.normerio.radio.sverige.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.normerio.radio.sverige.activities.MainActivity;
import com.normerio.radio.sverige.model.TopSongsResponse;

import java.util.List;

/** The top songs; a tap plays the station that plays the song. */
public class ListTopHitsAndMusicalGenres extends RadioListFragment {

    /**
     * The rows come from show(songs), so a row's position maps one to one onto this list.
     */
    private List<TopSongsResponse.ResultBean> songs;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load("topsongs", response -> {
            songs = new Gson().fromJson(response, TopSongsResponse.class).getResult();
            show(songs);
        });
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        ((MainActivity) requireActivity()).playTopSong(songs.get(position));
    }
}
