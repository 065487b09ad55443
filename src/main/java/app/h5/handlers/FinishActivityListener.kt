/*
 * Dialog button handler that dismisses and clears the shared static H5Activity.permissionDialog,
 * then finishes the activity unless it is already finishing.
 */
package app.h5.handlers

import android.content.DialogInterface
import com.belretra.esignsdk.h5.H5Activity

class FinishActivityListener(val activity: H5Activity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        if (H5Activity.permissionDialog != null && H5Activity.permissionDialog!!.isShowing) {
            H5Activity.permissionDialog!!.dismiss()
        }
        H5Activity.permissionDialog = null
        if (!activity.isFinishing)
            activity.finish()
    }

}
