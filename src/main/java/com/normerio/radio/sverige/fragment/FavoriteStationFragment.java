/*
 * Shows the stored favourite stations as a list and keeps it current. The list is read from
 * FavoritesStore when the view is made and again whenever the receiver fires. A tap passes the
 * whole list and the tapped position to the hosting activity.
 */
package com.normerio.radio.sverige.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.normerio.radio.sverige.model.CategoryDetailPojo;

import java.util.List;

import unnamed.FavoritesStore;
import unnamed.StationListAdapter;

/** The favourite stations; the list is read again on each FAVORITE_STATION broadcast. */
public class FavoriteStationFragment extends RadioListFragment {

    /**
     * The same list last passed to show, so a tap's position indexes the row that was drawn.
     */
    private List<CategoryDetailPojo> favorites;

    private final BroadcastReceiver favoriteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh(context);
        }
    };

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refresh(view.getContext());
        // Registered after the first read and unregistered in onDestroyView, so the receiver lives
        // only as long as the view.
        requireContext().registerReceiver(favoriteReceiver, new IntentFilter("FAVORITE_STATION"));
    }

    @Override
    public void onDestroyView() {
        requireContext().unregisterReceiver(favoriteReceiver);
        super.onDestroyView();
    }

    private void refresh(Context context) {
        favorites = new FavoritesStore(context).getFavorites();
        show(favorites);
    }

    /**
     * The host activity must implement StationListAdapter.StationClickListener, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onListItemClick(@NonNull ListView list, @NonNull View view, int position, long id) {
        ((StationListAdapter.StationClickListener) requireActivity()).onOpenStation(favorites, "radioList", position);
    }
}
