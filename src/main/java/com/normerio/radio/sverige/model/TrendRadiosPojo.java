package com.normerio.radio.sverige.model;

import com.normerio.radio.sverige.utils.AppFunction;

import java.util.List;

/** The home screen's stations. */
public class TrendRadiosPojo {

    private List<RadioBean> data;

    public List<RadioBean> getData() {
        return data;
    }

    /** catId holds the station's city and added its country. */
    public static class RadioBean {

        private String id;
        private String name;
        private String radioUrl;
        private String catId;
        private String added;
        private String imageUrl;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRadioUrl() {
            return radioUrl;
        }

        public String getCatId() {
            return catId;
        }

        public String getAdded() {
            return added;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        @Override
        public String toString() {
            return AppFunction.formatName(name.toLowerCase().replace("&amp;", "&")) + " – " + catId + ", " + added;
        }
    }
}
