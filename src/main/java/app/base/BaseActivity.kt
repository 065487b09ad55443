/*
 * Base activity that, when a status bar color is configured, tints the status bar and darkens its
 * icons, then runs subclasses through a fixed setup sequence. onCreate calls initParams, sets the
 * layout from getLayoutId, then calls initViews, initListeners and loadData in that order. Intent
 * data can therefore be read before any view exists, and views are touched only after
 * setContentView. Permission results go to EasyPermissions, which calls back onPermissionsGranted
 * or onPermissionsDenied; a permanent denial shows a toast and a dialog that leads to the app
 * settings.
 */
package app.base

import app.webview.JsBridgeInjector
import b.a.a.FaceSdkConfig
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.readystatesoftware.systembartint.SystemBarTintManager
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Properties
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

abstract class BaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A value of 0 means no color is configured and skips all status bar handling; any other
        // value is used as a color resource id.
        val tintColorRes: Int = FaceSdkConfig.getInstance().statusBarColor
        if (tintColorRes != 0) {
            var hasSmartBar = false

            // From Lollipop on, the window draws the bar background itself, so the translucent
            // flag is cleared and the resource color is set directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = resources.getColor(tintColorRes)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val statusBarColor: Int = 0
                    @Suppress("deprecation")
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    @Suppress("deprecation")
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    @Suppress("deprecation")
                    window.statusBarColor = statusBarColor
                    @Suppress("deprecation")
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    @Suppress("deprecation")
                    window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    )
                }


                // Below Lollipop the window cannot color the bar, so the tint manager draws the
                // resource color behind the translucent status bar.
                val tintManager = SystemBarTintManager(this)
                tintManager.isStatusBarTintEnabled = true
                tintManager.setStatusBarTintResource(tintColorRes)

            }

            //通过 build.prop 中的 MIUI 属性判断系统
            var isMiuiV6: Boolean
            try {
                val p = Properties()
                // Loads build.prop from the system root directory; the device counts as matching
                // if any one of the three ro.miui keys is present.
                FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { p.load(it) }
                isMiuiV6 = p.getProperty("ro.miui.ui.version.code", null) != null
                        || p.getProperty("ro.miui.ui.version.name", null) != null
                        || p.getProperty("ro.miui.internal.storage", null) != null
            } catch (e: IOException) {
                // An unreadable or missing build.prop is treated as not matching.
                isMiuiV6 = false
            }

            // Only one way of darkening the icons is applied: the ro.miui path first, then the
            // hasSmartBar path, then the API 23 light status bar flag.
            if (isMiuiV6) {
                JsBridgeInjector.setMiuiStatusBarDarkMode(window, true)
            } else {
                //检查 Build 是否带有 hasSmartBar 方法
                try {
                    // getMethod throws when Build has no public hasSmartBar method, so the catch
                    // is what yields false.
                    hasSmartBar = Build::class.java.getMethod("hasSmartBar") != null
                } catch (ignore: Exception) {
                    hasSmartBar = false
                }
                if (hasSmartBar) {
                    JsBridgeInjector.setMeizuDarkStatusBarIcon(window, true)
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // This assignment replaces the whole system UI visibility value rather than
                    // adding a flag to it.
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }

        initParams()

        setContentView(getLayoutId())

        initViews()

        initListeners()

        loadData()
    }

    /**
     * get intent数据
     */
    abstract fun initParams()

    /**
     * 加载布局
     */
    abstract fun getLayoutId(): Int

    /**
     * 控件和View设置
     */
    abstract fun initViews()

    /**
     * 控件监听事件
     */
    abstract fun initListeners()

    /**
     * 加载数据
     */
    abstract fun loadData()

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions sorts the results and calls onPermissionsGranted or onPermissionsDenied
        // on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(
        requestCode: Int,
        perms: List<String>
    ) {
        //成功
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        perms: List<String>
    ) {
        //失败
        val sb = StringBuffer()
        // Joins the denied permission names one per line, for example CAMERA and RECORD_AUDIO
        // become "CAMERA\nRECORD_AUDIO\n".
        for (str in perms) {
            sb.append(str)
            sb.append("\n")
        }
        // Drops the trailing newline left by the loop.
        sb.replace(sb.length - 1, sb.length, "")
        //是否有权限已选择不再提醒
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // This runs only when a permission was denied with "don't ask again"; an ordinary
            // denial shows nothing.
            Toast.makeText(this, "已拒绝权限" + sb + "并不再询问", Toast.LENGTH_SHORT).show()
            // The dialog's positive button sends the user to the app's system settings page.
            val dialog = AppSettingsDialog.Builder(this)
                .setRationale("此功能需要" + sb + "权限，否则无法正常使用，是否打开设置")
                .setPositiveButton("好")
                .setNegativeButton("不行")
                .build()

            dialog.show()
        }
    }

}
