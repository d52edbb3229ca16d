/*
 * Static helpers shared by the screens: word capitalisation for station names, query-string
 * building for request URLs, and switching between a RecyclerView and its empty view.
 */
package com.normerio.radio.sverige.utils;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public class AppFunction {

    /** Capitalises the first letter of each word: "radio one" gives "Radio One". */
    public static String formatName(String name) {
        StringBuilder sb = new StringBuilder();
        // Splitting on single spaces yields empty words for runs of spaces; each adds only a
        // space, and trim removes spaces at the ends, so "a  b" gives "A  B" with its double space
        // kept.
        for (String word : name.split(" ")) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    /** Appends the params as a query string; the values are expected to be encoded already. */
    public static String buildUrl(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder(url);
        // The first pair gets '?' and the rest '&', so {q=rock, n=5} gives url?q=rock&n=5, in the
        // order the map iterates.
        char separator = '?';
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sb.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            separator = '&';
        }
        return sb.toString();
    }

    /** Shows the empty view instead of the list when there is nothing to show. */
    public static void toggleEmptyState(int size, RecyclerView list, LinearLayout emptyView) {
        list.setVisibility(size == 0 ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(size == 0 ? View.VISIBLE : View.GONE);
    }
}
