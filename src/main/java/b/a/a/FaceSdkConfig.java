package b.a.a;

public class FaceSdkConfig {
    public static FaceSdkConfig instance;

    public Callback callback;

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

    /**
     * Creates one shared instance on first use. The null check is repeated inside the lock so that
     * two racing threads do not both construct it.
     */
    public static FaceSdkConfig getInstance() {
        if (instance == null) {
            synchronized (FaceSdkConfig.class) {
                if (instance == null) {
                    instance = new FaceSdkConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Callback declares no methods and serves only as the type of the callback field.
     */
    public interface Callback {
    }
}
