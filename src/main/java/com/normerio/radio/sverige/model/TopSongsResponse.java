/*
 * Gson target for the top-songs list. Each song carries its station's id and an uberurl object
 * with that station's stream url and callsign, which is what a tap needs to start playback.
 */
package com.normerio.radio.sverige.model;

import java.util.List;

/** The top songs, each with the station that plays it (uberurl). */
public class TopSongsResponse {

    private List<ResultBean> result;

    public List<ResultBean> getResult() {
        return result;
    }

    public static class ResultBean {

        private String songtitle;
        private String songartist;
        private String stationId;
        private UberurlBean uberurl;

        public String getSongtitle() {
            return songtitle;
        }

        public String getSongartist() {
            return songartist;
        }

        public String getStationId() {
            return stationId;
        }

        public UberurlBean getUberurl() {
            return uberurl;
        }

        @Override
        public String toString() {
            // This is the row text in ListTopHitsAndMusicalGenres; a missing title or artist
            // prints as the word null.
            return songtitle + " – " + songartist;
        }
    }

    public static class UberurlBean {

        private String url;
        private String callsign;

        public String getUrl() {
            return url;
        }

        public String getCallsign() {
            return callsign;
        }
    }
}
