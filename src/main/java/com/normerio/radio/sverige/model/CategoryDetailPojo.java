/*
 * Holds one station as Gson parses it from the server's JSON and as favourites store it. The list
 * screens show it through toString, and FavoritesStore compares stations by id.
 */
package com.normerio.radio.sverige.model;

import com.normerio.radio.sverige.utils.AppFunction;

/** A station of a genre or of the favourites; catId holds its city and added its country. */
public class CategoryDetailPojo {

    private String id;
    private String name;
    private String radioUrl;
    private String catId;
    private String added;
    private String imageUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRadioUrl() {
        return radioUrl;
    }

    public void setRadioUrl(String radioUrl) {
        this.radioUrl = radioUrl;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getAdded() {
        return added;
    }

    public void setAdded(String added) {
        this.added = added;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String toString() {
        // Example: name "RADIO ONE &amp; TWO", catId Stockholm and added Sweden give "Radio One &
        // Two – Stockholm, Sweden". Lower-casing first leaves formatName to capitalise only the
        // first letter of each word.
        return AppFunction.formatName(name.toLowerCase().replace("&amp;", "&")) + " – " + catId + ", " + added;
    }
}
