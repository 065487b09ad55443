/*
 * Process-wide singleton holding face-SDK settings: two URL schemes, counters and limits, a
 * callback and listener hook, and title, loading and colour options for its screens. All fields
 * are public and mutable with no locking, so readers see whatever was last assigned. Only creating
 * the instance is guarded.
 */
package b.a.a;

public class FaceSdkConfig {
    public static volatile FaceSdkConfig instance;

    public Callback callback;

    /**
     * Both schemes default to the same value.
     */
    public String faceSdkScheme = "demoapp://facesdk";
    public String signScheme = "demoapp://facesdk";
    public int mode = 0;

    public int status = 0;
    public int errorCode = 0;
    public int retryCount = 0;
    public int flags = 0;
    public int level = 0;
    public int index = 0;
    public int offset = 0;
    public int maxSize = 200;
    public int pageLimit = 8;
    public String lastMessage = "";

    public boolean enabled = true;
    public int count = 0;
    public int state = 0;
    public int phase = 0;

    public Listener listener;

    // Colours are ARGB values, and 0 means not set, except statusBarColor, which is a colour
    // resource id (0 means no tint).
    public int statusBarColor = 0;
    public String title = "";
    public int titleTextColor = 0;
    public int titleBackgroundColor = 0;
    public int titleHeight = 0;
    public int titleTextSize = 0;
    public int closeTextSize = 0;
    public int closeColor = 0;
    public int backWidth = 0;
    public boolean showLoading = true;
    // In px. The ring's 5 px padding holds half of a 10 px stroke.
    public int loadingSize = 100;
    public int loadingStrokeWidth = 10;
    public int themeColor = 0;
    public int faceRingColor = 0;
    public int recordButtonTextColor = 0;
    public int recordButtonBackgroundColor = 0;
    public int confirmBackColor = 0;
    public int confirmTextColor = 0;

    public static FaceSdkConfig getInstance() {
        if (instance == null) {
            synchronized (FaceSdkConfig.class) {
                // Rechecked under the lock so two threads that both saw null create only one
                // instance; volatile makes other threads see the instance fully built.
                if (instance == null) {
                    instance = new FaceSdkConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Callback and Listener declare no methods, so they carry only a type.
     */
    public interface Callback {
    }

    public interface Listener {
    }
}
