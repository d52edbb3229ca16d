/*
 * Names the key under which the current station's source list is kept.
 */
package unnamed;

public class PrefsKeys {

    /** Where the current station came from: "radioList" or another list. */
    public static final String SOURCE_KEY = "source";
}
