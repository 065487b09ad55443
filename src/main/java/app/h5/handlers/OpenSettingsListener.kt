/*
 * Dialog button handler that dismisses and clears the shared static permission dialog, then opens
 * this app's system details settings page for a result under the given request code.
 */
package app.h5.handlers

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.belretra.esignsdk.h5.H5Activity

class OpenSettingsListener(
                           val activity: H5Activity,
                           val requestCode: Int) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (H5Activity.permissionDialog != null && H5Activity.permissionDialog!!.isShowing) {
            H5Activity.permissionDialog!!.dismiss()
        }
        H5Activity.permissionDialog = null

        val applicationContext = activity.applicationContext
        val packageURI = Uri.fromParts("package", applicationContext.packageName, null)
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI)

        // If no activity can handle the settings intent, nothing is launched and the click only
        // closes the dialog.
        if (activity.packageManager.resolveActivity(intent, 0) != null)
            activity.startActivityForResult(intent, requestCode)
    }

}
