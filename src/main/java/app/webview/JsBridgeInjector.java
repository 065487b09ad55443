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

/**
 * Static helpers for the WebView screen. lastClickTime is one value shared by every caller of
 * isFastClick.
 */
public class JsBridgeInjector {
    public static long lastClickTime;

    // Prompt text for a liveness action code: "1" blink, "2" open mouth, "3" nod, "4" shake head.
    public static String getActionText(String str) {
        // Any code other than "1" to "4" gives an empty string. A null code throws
        // NullPointerException, because a switch on a String calls hashCode.
        switch (str) {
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
    public static void injectScript(WebView webView, String str) {
        String str2;
        String sb2 = null;
        Context context = webView.getContext();
        InputStream inputStream = null;
        try {
            try {
                inputStream = context.getAssets().open(str);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                do {
                    str2 = bufferedReader.readLine();
                    // Only whole lines that start with optional whitespace and then "//" are
                    // dropped. Lines are joined with no newline, so every statement in the asset
                    // needs its own semicolon.
                    if (str2 != null && !str2.matches("^\\s*\\/\\/.*")) {
                        sb.append(str2);
                    }
                } while (str2 != null);
                bufferedReader.close();
                inputStream.close();
                sb2 = sb.toString();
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
            throw th;
        }
        // A "javascript:" URL runs the text in the page currently loaded in this WebView.
        webView.loadUrl("javascript:" + sb2);
    }

    // True when called again within 500 ms of the previous call.
    public static boolean isFastClick() {
        // Every call moves lastClickTime forward, fast or not. For example, taps 400 ms apart all
        // count as fast. The first call returns false because lastClickTime starts at 0.
        long jCurrentTimeMillis = System.currentTimeMillis();
        long j = jCurrentTimeMillis - lastClickTime;
        lastClickTime = jCurrentTimeMillis;
        return j < 500;
    }

    /**
     * Sets or clears a flag bit in the window's layout params through reflection. Returns false
     * when the window is null or either field is absent.
     */
    public static boolean setMeizuDarkStatusBarIcon(Window window, boolean z) {
        if (window != null) {
            try {
                WindowManager.LayoutParams attributes = window.getAttributes();
                Field declaredField = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field declaredField2 = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                declaredField.setAccessible(true);
                declaredField2.setAccessible(true);
                int i = declaredField.getInt(null);
                int i2 = declaredField2.getInt(attributes);
                // (i ^ -1) is ~i, so only flag bits change. For example, with flags 0b0110 and
                // flag 0b0010, true keeps 0b0110 and false gives 0b0100.
                int i3 = z ? i2 | i : (i ^ (-1)) & i2;
                declaredField2.setInt(attributes, i3);
                // The edited params take effect only after they are handed back to the window.
                window.setAttributes(attributes);
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Returns false when the window is null, or the flag class or setExtraFlags is missing.
     */
    public static boolean setMiuiStatusBarDarkMode(Window window, boolean z) {
        if (window != null) {
            Class<?> cls = window.getClass();
            try {
                Class<?> cls2 = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                // getInt on a static field ignores its argument.
                int i = cls2.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(cls2);
                Method method = cls.getMethod("setExtraFlags", Integer.TYPE, Integer.TYPE);
                // setExtraFlags takes (value, mask). Mask i limits the change to that one bit:
                // value i sets it and value 0 clears it.
                if (z) {
                    method.invoke(window, Integer.valueOf(i), Integer.valueOf(i));
                    return true;
                }
                method.invoke(window, 0, Integer.valueOf(i));
                return true;
            } catch (Exception e) {
            }
        }
        return false;
    }
}
