// Stand-in for the push-message service's start-up (not served here).
package unnamed;

import android.content.Context;

public class PushInitializer {

    public static void init(Context context) {
    }
}
