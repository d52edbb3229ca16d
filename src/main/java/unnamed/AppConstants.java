/*
 * Server addresses and a fixed token for requests; SEARCH_URL is built once, from BASE_URL as it
 * stands when the class loads.
 */
package unnamed;

public class AppConstants {

    /** The radio directory server: the "radio.server" setting (a system property) points it elsewhere. */
    public static String BASE_URL = System.getProperty("radio.server", "http://localhost:8080/");
    public static final String SEARCH_URL = BASE_URL + "search";
    public static final String PARTNER_TOKEN = "radio-app";
}
