package app.esign.bridge.handler;

import android.app.Activity;
import android.content.Intent;

import b.a.a.c.g.ResponseCallback;
import com.belretra.esignsdk.h5.H5Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterHandler implements BridgeHandler {
    public Activity activity;

    public RouterHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handle(String data, ResponseCallback callback) {
        try {
            JSONObject js = new JSONObject(data);
            if ("toH5".equals(js.optString("path"))) {
                // As in FaceIdModule.router: only an http or https url opens a page.
                String url = js.getJSONObject("params").optString("url");
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    Intent intent = new Intent(activity, H5Activity.class);
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                }
            }
        } catch (JSONException e) {
            // A missing params object ends up here too, because getJSONObject throws instead of
            // returning null.
            e.printStackTrace();
        }
    }
}
