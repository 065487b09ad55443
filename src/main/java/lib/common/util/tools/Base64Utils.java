package lib.common.util.tools;

import android.util.Base64;

public class Base64Utils {
    // The Base64 text of the bytes, on one line.
    public static String encode(byte[] data) {
        // With the default flags the text would be broken into lines every 76 characters.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
