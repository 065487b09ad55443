/*
 * Keeps one shared instance that holds the page's pending file callback and starts the activity
 * that will answer it, always under REQUEST_CODE. The two openFileChooserIfNeeded overloads take a
 * request only when it asks for video, store its callback and open the camera. Otherwise they
 * return false and store nothing, so the caller must handle the request itself. openChooser opens
 * the system picker for any openable file and stores nothing.
 */
package lib.common.util.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * Holds the page's pending file request. H5Activity answers it in onActivityResult under
 * request code 1.
 */
public class FileChooserManager {
    public static final int REQUEST_CODE = 1;

    public static FileChooserManager instance;

    public ValueCallback<Uri> uploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    public WebView webView;
    public Context context;

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static FileChooserManager getInstance() {
        if (instance == null) {
            synchronized (FileChooserManager.class) {
                if (instance == null) {
                    instance = new FileChooserManager();
                }
            }
        }
        return instance;
    }

    public void openWebView(WebView webView, Context context) {
        this.webView = webView;
        this.context = context;
    }

    // Lets the user pick any file.
    public void openChooser(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
    }

    // The face-recognition page asks for a video: it is recorded with the camera.
    public boolean openFileChooserIfNeeded(ValueCallback<Uri> uploadMessage, String acceptType, Activity activity) {
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        this.uploadMessage = uploadMessage;
        captureVideo(activity);
        return true;
    }

    public boolean openFileChooserIfNeeded(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                           WebChromeClient.FileChooserParams fileChooserParams) {
        if (fileChooserParams == null || !fileChooserParams.isCaptureEnabled()
                || !Arrays.toString(fileChooserParams.getAcceptTypes()).contains("video")) {
            return false;
        }
        this.uploadMessageAboveL = filePathCallback;
        captureVideo(activity);
        return true;
    }

    public void captureVideo(Activity activity) {
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE);
    }
}
