/*
 * Handles bridge notifications for an H5Activity. Non-null data is stored through AuthEvent and
 * forwarded to the configured callback, and preview requests open PreviewActivity for a result.
 */
package app.h5.handlers

import android.content.Intent
import b.a.a.FaceSdkConfig
import app.esign.bridge.handler.NotificationHandler
import com.belretra.esignsdk.data.AuthEvent
import com.belretra.esignsdk.h5.H5Activity
import com.belretra.esignsdk.video.PreviewActivity
import com.belretra.uniapp.plugin.FaceIdModule

class H5ActivityCallback(val activity: H5Activity) : NotificationHandler.Listener {

    override fun sendNotification(data: String?) {
        if (data != null) {
            AuthEvent().setResult(data)
            val callback = FaceSdkConfig.getInstance().callback
            // Null data never reaches this point, and the forward is skipped when no callback is
            // configured.
            if (callback != null) (callback as FaceIdModule.Callback).sendNotification(data)
        }
    }

    override fun openPreview(actionList: String?) {
        val intent = Intent(activity, PreviewActivity::class.java)
        intent.putExtra("actionList", actionList)
        // actionList is passed on unchanged, even when null; the result returns to the activity
        // under request code 18.
        activity.startActivityForResult(intent, 18)
    }
}
