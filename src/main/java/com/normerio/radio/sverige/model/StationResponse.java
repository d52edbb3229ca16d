/*
 * Gson target for the stream lookup made through StreamApi.getStreamUrl. It holds a success flag,
 * a genre and a list of results. Each result carries the stream url together with the station's
 * id, callsign, city, country and image. Callers read the stream from the first result.
 */
package com.normerio.radio.sverige.model;

import java.util.List;

/** The answer to a stream lookup: the station's stream in its first result. */
public class StationResponse {

    /**
     * False when the field is absent, because Gson leaves primitives at their Java default.
     */
    private boolean success;
    private String genre;
    private List<ResultBean> result;

    public boolean isSuccess() {
        return success;
    }

    public String getGenre() {
        return genre;
    }

    /**
     * May be null or empty when nothing was found, so check it before reading the first element.
     */
    public List<ResultBean> getResult() {
        return result;
    }

    public void setResult(List<ResultBean> result) {
        this.result = result;
    }

    public static class ResultBean {

        private String url;
        private String stationId;
        private String callsign;
        private String city;
        private String country;
        /**
         * The underscore matches the JSON key, since Gson maps keys to fields by name.
         */
        private String image_url;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getStationId() {
            return stationId;
        }

        public void setStationId(String stationId) {
            this.stationId = stationId;
        }

        public String getCallsign() {
            return callsign;
        }

        public void setCallsign(String callsign) {
            this.callsign = callsign;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getImage_url() {
            return image_url;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }
    }
}
