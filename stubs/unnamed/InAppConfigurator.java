// Stand-in for the rating-prompt library (not served here): counts launches and the days since
// the first one, and asks for a rating once both counts are reached, if asked to show a dialog.
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import com.normerio.radio.sverige.R;

public class InAppConfigurator {

    private static int launchCount;
    private static int daysCount;
    private static boolean showDialog;
    private final SharedPreferences prefs;

    private InAppConfigurator(Context context) {
        prefs = prefs(context);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("rating", Context.MODE_PRIVATE);
    }

    public static InAppConfigurator with(Context context) {
        return new InAppConfigurator(context);
    }

    public InAppConfigurator setLaunchCount(int count) {
        launchCount = count;
        return this;
    }

    public InAppConfigurator setDaysCount(int count) {
        daysCount = count;
        return this;
    }

    public InAppConfigurator setShowDialog(boolean show) {
        showDialog = show;
        return this;
    }

    /** Counts this launch; the first one also records its time. */
    public void apply() {
        SharedPreferences.Editor editor = prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1);
        if (!prefs.contains("firstLaunch")) {
            editor.putLong("firstLaunch", System.currentTimeMillis());
        }
        editor.apply();
    }

    public static void start(Activity activity) {
        SharedPreferences prefs = prefs(activity);
        long now = System.currentTimeMillis();
        long days = (now - prefs.getLong("firstLaunch", now)) / DateUtils.DAY_IN_MILLIS;
        if (showDialog && prefs.getInt("launches", 0) >= launchCount && days >= daysCount) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.rate_message)
                    .setPositiveButton(R.string.drawer_rate, (dialog, which) -> activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName()))))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }
}
