/*
 * Fetches the station list from the "home" path and shows it; a tap opens the tapped station
 * through MainActivity with "home" as its source.
 */
package com.normerio.radio.sverige.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.normerio.radio.sverige.activities.MainActivity;
import com.normerio.radio.sverige.model.TrendRadiosPojo;

import java.util.ArrayList;
import java.util.List;

/** The stations of the home screen. */
public class HomeFragment extends RadioListFragment {

    /**
     * Filled when the answer arrives; rows exist only after that, so a tap finds it set.
     */
    private List<TrendRadiosPojo.RadioBean> radios;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load("home", response -> {
            radios = new Gson().fromJson(response, TrendRadiosPojo.class).getData();
            show(radios);
        });
    }

    /**
     * Passes a copy of the list, then the list itself, then the position of the tapped row.
     */
    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        ((MainActivity) requireActivity()).openStation(new ArrayList<>(radios), radios, "home", position);
    }
}
