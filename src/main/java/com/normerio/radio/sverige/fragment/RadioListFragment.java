/*
 * Base of the list screens. It sets the empty text once the view exists and sends GET requests to
 * the directory server through the shared queue. It also swaps in a plain one-line-per-item
 * adapter, whose row text is each item's toString.
 */
package com.normerio.radio.sverige.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.normerio.radio.sverige.AppController;
import com.normerio.radio.sverige.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;

/** A list screen of the drawer; a list that is empty or failed to load shows the empty text. */
public abstract class RadioListFragment extends ListFragment {

    /**
     * Taken from the view in onViewCreated; show needs it, so show may only run after that call.
     */
    private Context context;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();
        setEmptyText(getString(R.string.message_empty_list));
    }

    /** Asks the directory server for path; the answer goes to listener. */
    protected void load(String path, Response.Listener<String> listener) {
        // The path also serves as the request tag, so cancelPendingRequests with the same path
        // drops the request. A failure shows an empty list instead of the previous one.
        AppController.getInstance().addToRequestQueue(new StringRequest(AppConstants.BASE_URL + path, listener,
                error -> show(new ArrayList<>())), path);
    }

    protected void show(List<?> items) {
        setListAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
    }
}
