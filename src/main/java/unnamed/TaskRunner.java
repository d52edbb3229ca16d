/*
 * Keeps one shared Handler on the registered activity's main looper and queues tasks on it;
 * register must run before post, and a later register replaces the handler.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

/** Runs work on the registered activity's main thread, after what it is doing now. */
public class TaskRunner {

    private static final TaskRunner instance = new TaskRunner();
    private Handler handler;

    public static TaskRunner getInstance() {
        return instance;
    }

    public void register(Activity activity) {
        handler = new Handler(activity.getMainLooper());
    }

    public void post(Runnable task) {
        handler.post(task);
    }
}
