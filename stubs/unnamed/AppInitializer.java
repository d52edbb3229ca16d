// Stand-in for the start-up of the vendor SDKs (ads, analytics), which are not served here.
package unnamed;

public class AppInitializer {

    public static void init() {
    }
}
