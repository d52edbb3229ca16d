/*
 * Every call reads and parses the stored JSON again, so each store instance sees changes made
 * through any other. Adding and removing read the whole list, change it and write it back.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.normerio.radio.sverige.model.CategoryDetailPojo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The favourite stations, kept as a JSON list in preferences. */
public class FavoritesStore {

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public FavoritesStore(Context context) {
        prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
    }

    public List<CategoryDetailPojo> getFavorites() {
        // When nothing is stored, "[]" gives an empty list on first use; the ArrayList copy can be
        // changed, which addFavorite and removeFavorite rely on.
        return new ArrayList<>(Arrays.asList(gson.fromJson(prefs.getString("stations", "[]"), CategoryDetailPojo[].class)));
    }

    public boolean isFavorite(String id) {
        for (CategoryDetailPojo station : getFavorites()) {
            if (station.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    public void addFavorite(CategoryDetailPojo station) {
        List<CategoryDetailPojo> favorites = getFavorites();
        // Appends as given, with no check for an existing id; callers use isFavorite first when a
        // second entry must be avoided.
        favorites.add(station);
        save(favorites);
    }

    public void removeFavorite(CategoryDetailPojo station) {
        List<CategoryDetailPojo> favorites = getFavorites();
        // Matches by id, so a different object for the same station still removes it, and every
        // entry with that id is removed.
        favorites.removeIf(favorite -> favorite.getId().equals(station.getId()));
        save(favorites);
    }

    private void save(List<CategoryDetailPojo> favorites) {
        // apply writes to disk in the background; a later read in this process already sees the
        // new list.
        prefs.edit().putString("stations", gson.toJson(favorites)).apply();
    }
}
