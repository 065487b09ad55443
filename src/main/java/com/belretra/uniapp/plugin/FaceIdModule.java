/*
 * A uni-app module exposed to JavaScript. It shows toasts, writes colours from a JSON string into
 * the shared FaceSdkConfig singleton, and opens H5Activity for "toH5" router requests. router
 * replaces the singleton's callback with one that forwards the page's result to the JavaScript
 * callback, so each routed call overrides the one before it.
 */
package com.belretra.uniapp.plugin;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import b.a.a.FaceSdkConfig;

import com.belretra.esignsdk.h5.H5Activity;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceIdModule extends UniModule {

    /**
     * Receives the page's business result, which H5ActivityCallback hands on.
     */
    public interface Callback extends FaceSdkConfig.Callback {
        /**
         * router's implementation passes this string unchanged to the JavaScript callback.
         */
        void sendNotification(String data);
    }

    @Override
    public void onActivityCreate() {
        super.onActivityCreate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 调用展示toast能力
     *
     * @param text toast弹窗文本
     */
    @UniJSMethod
    public void showToast(String text) {
        Toast.makeText(mUniSDKInstance.getOriginalContext().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    @UniJSMethod
    public void initConfig(String json) {
        try {
            // Invalid JSON throws here, before any colour is assigned, so the config stays
            // untouched.
            JSONObject config = new JSONObject(json);
            //顶部关闭按钮颜色
            String closeColor = config.optString("closeColor");
            //进度条颜色
            String progressColor = config.optString("progressColor");
            //确定按钮背景颜色
            String confirmBackColor = config.optString("confirmBackColor");
            //确定按钮文字颜色
            String confirmTextColor = config.optString("confirmTextColor");
            //确定按钮文字不可点击颜色
            String confirmDisableTextColor = config.optString("confirmDisableTextColor");

            // A missing key or a malformed colour keeps that colour as it was; the others are set.
            FaceSdkConfig.getInstance().closeColor = parseColor(closeColor, FaceSdkConfig.getInstance().closeColor);

            FaceSdkConfig.getInstance().confirmBackColor = parseColor(confirmBackColor, FaceSdkConfig.getInstance().confirmBackColor);

            FaceSdkConfig.getInstance().confirmTextColor = parseColor(confirmTextColor, FaceSdkConfig.getInstance().confirmTextColor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Color.parseColor throws StringIndexOutOfBoundsException on an empty string and
    // IllegalArgumentException on a malformed one.
    static int parseColor(String color, int current) {
        try {
            // For example, "#FF0000" returns 0xFFFF0000, while "12" throws and falls back to
            // current.
            return Color.parseColor(color);
        } catch (IllegalArgumentException | StringIndexOutOfBoundsException e) {
            return current;
        }
    }

    /**
     * The only path value router acts on. Any other path does nothing and never invokes the
     * JavaScript callback.
     */
    public final String PATH_H5 = "toH5";

    @UniJSMethod
    public void router(final String json, final UniJSCallback callback) {
        Log.d("router=======", json);
        // A listener set elsewhere is kept; the empty one is installed only when none exists.
        if (FaceSdkConfig.getInstance().listener == null) {
            FaceSdkConfig.getInstance().listener = new FaceSdkConfig.Listener() {

            };
        }
        try {
            JSONObject js = new JSONObject(json);
            // optString yields "" for a missing path, so equals cannot throw here.
            if (js.optString("path").equals(PATH_H5)) {
                // A missing or non-object params throws JSONException. That is caught below, and
                // the JavaScript callback is not invoked.
                JSONObject params = js.getJSONObject("params");
                String url = params.optString("url");

                // Only http and https URLs open the page. An empty or other-scheme URL is ignored
                // without a reply.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent();
                    intent.setClass(mUniSDKInstance.getContext(), H5Activity.class);
                    intent.putExtra("url", url);
                    // The page's business result goes back to the caller of router.
                    FaceSdkConfig.getInstance().callback = new Callback() {
                        @Override
                        public void sendNotification(String data) {
                            callback.invoke(data);
                        }
                    };
                    mUniSDKInstance.getContext().startActivity(intent);
                }
            }
        } catch (JSONException e) {
            // Failures are only logged, and the JavaScript caller receives no result.
            e.printStackTrace();
        }
    }
}
