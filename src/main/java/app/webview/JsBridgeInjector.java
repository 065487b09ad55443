/*
 * Static helpers for WebView screens: they turn a liveness action code into prompt text, run a
 * script asset in a WebView, debounce repeated taps with one shared timestamp, and make status-bar
 * icons dark through vendor-specific window APIs found by reflection. The two status-bar methods
 * are independent, and each returns false when its vendor fields or methods are absent, so a
 * caller can try one and then the other.
 */
package app.webview;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class JsBridgeInjector {
    /**
     * Shared by every isFastClick caller in the process; it starts at 0, so the first call always
     * sees a large interval.
     */
    public static long lastClickTime;

    // Prompt text for a liveness action code: "1" blink, "2" open mouth, "3" nod, "4" shake head.
    public static String getActionText(String code) {
        // The code must not be null, because a switch on a null String throws
        // NullPointerException; unknown codes give "".
        switch (code) {
            case "1":
                return "\u7728\u7728\u773c";
            case "2":
                return "\u5f20\u5f20\u5634";
            case "3":
                return "\u70b9\u70b9\u5934";
            case "4":
                return "\u6447\u6447\u5934";
            default:
                return "";
        }
    }

    // Reads a script from the assets, skipping "//" comment lines, and runs it in the WebView.
    public static void injectScript(WebView webView, String assetName) {
        String line;
        String script = null;
        Context context = webView.getContext();
        InputStream inputStream = null;
        try {
            try {
                inputStream = context.getAssets().open(assetName);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                // Kept lines are appended with no separator, so each line of the asset must end
                // its own statements, and a "//" comment after code on a line would hide the rest
                // of the joined script.
                StringBuilder sb = new StringBuilder();
                do {
                    line = bufferedReader.readLine();
                    // Only lines whose first non-blank characters are "//" are dropped: "  //
                    // note" is skipped, while "var a = 1; // x" is kept whole.
                    if (line != null && !line.matches("^\\s*\\/\\/.*")) {
                        sb.append(line);
                    }
                } while (line != null);
                bufferedReader.close();
                inputStream.close();
                script = sb.toString();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e3) {
                    }
                }
            }
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e4) {
                }
            }
            // Throwables not caught above still close the stream before they are rethrown.
            throw th;
        }
        webView.loadUrl("javascript:" + script);
    }

    // True when called again within 500 ms of the previous call.
    public static boolean isFastClick() {
        // Every call moves the timestamp, fast ones included: calls at 1000, 1400 and 2000 ms
        // return false (interval 1000 from 0), true (400) and false (600).
        long now = System.currentTimeMillis();
        long interval = now - lastClickTime;
        lastClickTime = now;
        return interval < 500;
    }

    public static boolean setMeizuDarkStatusBarIcon(Window window, boolean dark) {
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                // Both fields are looked up on the platform LayoutParams class; where they don't
                // exist, getDeclaredField throws and the method returns false.
                Field flagField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field flagsField = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                flagField.setAccessible(true);
                flagsField.setAccessible(true);
                // The flag is a static field, so it is read with a null target; meizuFlags is read
                // from this window's attributes.
                int flag = flagField.getInt(null);
                int flags = flagsField.getInt(attributes);
                // Only the flag's bit changes. For example, with flags 0b0110 and flag 0b0010,
                // true keeps 0b0110 and false gives 0b0100.
                flagsField.setInt(attributes, dark ? flags | flag : ~flag & flags);
                // Changing the field alone is not applied; setAttributes makes the window take the
                // changed flags.
                window.setAttributes(attributes);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    public static boolean setMiuiStatusBarDarkMode(Window window, boolean dark) {
        if (window != null) {
            try {
                Class<?> layoutParamsClass = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // The field is static, so the object passed to getInt is ignored.
                int darkModeFlag = layoutParamsClass.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParamsClass);
                Method method = window.getClass().getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                // setExtraFlags takes (value, mask). Mask darkModeFlag limits the change to that one
                // bit: value darkModeFlag sets it and value 0 clears it.
                if (dark) {
                    method.invoke(window, darkModeFlag, darkModeFlag);
                    return true;
                }
                method.invoke(window, 0, darkModeFlag);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
