/*
 * Gson fills this from the search JSON; StationListAdapter draws one row per Station from its
 * callsign, city, country and imageurl.
 */
package com.normerio.radio.sverige.model;

import java.util.List;

/** The answer to a station search. */
public class GetCountriesResponse {

    /**
     * Null when the JSON has no stations field, because Gson leaves absent fields unset.
     */
    private List<Station> stations;

    public List<Station> getStations() {
        return stations;
    }

    public static class Station {

        private String stationId;
        private String callsign;
        private String city;
        private String country;
        private String imageurl;

        public String getStationId() {
            return stationId;
        }

        public String getCallsign() {
            return callsign;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getImageurl() {
            return imageurl;
        }
    }
}
