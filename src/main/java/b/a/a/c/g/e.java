package b.a.a.c.g;


import android.content.Context;
import android.util.Log;

// Loaded by name through reflection in NotificationHandler.
public class e {
    // Told of every notification the page sends, before NotificationHandler acts on it.
    public void notification(Context context, String action, String params) {
        Log.d("notification", "action=" + action + " params=" + params);
    }
}
