/*
 * Works as a two-level list. It first fetches the genre names and shows them. The first tap
 * fetches that genre's stations and replaces the list with them, and every later tap opens the
 * tapped station through MainActivity.
 */
package com.normerio.radio.sverige.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.normerio.radio.sverige.activities.MainActivity;
import com.normerio.radio.sverige.model.CategoryDetailPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The genres; a tap lists the stations of that genre. */
public class GenerMusic extends RadioListFragment {

    private String[] genres;
    private List<CategoryDetailPojo> stations;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load("genres", response -> {
            genres = new Gson().fromJson(response, String[].class);
            show(Arrays.asList(genres));
        });
    }

    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        // Null means the rows are still genres, so position indexes genres; once set, it indexes
        // stations. Example: a tap on row 2 of the genres loads "genre?name=" followed by the
        // third genre.
        if (stations == null) {
            // Uri.encode escapes spaces and symbols, so a genre such as "hip hop" goes into the
            // query as hip%20hop.
            load("genre?name=" + Uri.encode(genres[position]), response -> {
                stations = Arrays.asList(new Gson().fromJson(response, CategoryDetailPojo[].class));
                show(stations);
            });
        } else {
            ((MainActivity) requireActivity()).openStation(new ArrayList<>(stations), null, "radioList", position);
        }
    }
}
