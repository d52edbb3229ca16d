/*
 * Gson target for the home list; its stations arrive under the data key.
 */
package com.normerio.radio.sverige.model;

import java.util.List;

/** The home screen's stations. */
public class TrendRadiosPojo {

    private List<RadioBean> data;

    public List<RadioBean> getData() {
        return data;
    }

    /** A home station: the same fields as a genre's station. */
    public static class RadioBean extends CategoryDetailPojo {
    }
}
