/*
 * Hosts a web page in a bridge-enabled WebView, styles its title bar from FaceSdkConfig, and loads
 * the URL carried by the launching intent. The page's file-chooser and camera/microphone requests
 * reach H5ChromeClient, which stores the callback, chooser params or PermissionRequest in
 * companion fields and calls back into the activity to check or request runtime permissions.
 * onRequestPermissionsResult and onActivityResult resume that flow asynchronously: they open the
 * chooser, grant the pending request, go back in history, or return picked files and recorded
 * video to the page. The current activity, WebView and title view are also held in companion
 * fields, set in initListeners and cleared in finish and onDestroy.
 */
package com.belretra.esignsdk.h5

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.belretra.esignsdk.R
import com.belretra.esignsdk.h5.view.LoadingCircularRing
import com.belretra.esignsdk.h5.view.X5WebView
import com.cg.zikaobao.BuildConfig
import lib.common.util.tools.Base64Utils
import lib.common.util.tools.FileChooserManager
import app.webview.JsBridgeInjector
import lib.common.util.tools.UnitUtils
import org.json.JSONObject
import app.base.BaseActivity
import b.a.a.FaceSdkConfig
import app.h5.handlers.DefaultCallback
import app.h5.handlers.FinishActivityListener
import app.h5.handlers.H5ActivityCallback
import app.h5.handlers.OpenSettingsListener
import sdk.app.base.h5.client.BridgeWebViewClient
import sdk.app.base.h5.dialog.CustomDialog
import app.esign.bridge.handler.CloseHandler
import app.esign.bridge.handler.NotificationHandler
import app.esign.bridge.handler.RouterHandler
import sdk.app.base.h5.jsbridge.BridgeWebView
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.UnsupportedEncodingException

/**
 * BaseActivity drives setup through the hooks below; all real wiring happens in initListeners.
 * onClick serves the back and close views in the title bar.
 */
class H5Activity : BaseActivity(), View.OnClickListener {

    /**
     * Only the first "url" extra that reaches handleIntentUrl is kept here; later intents still
     * load but leave it unchanged.
     */
    private var initialUrl: String? = null
    private var titleLayout: RelativeLayout? = null
    private var closeView: TextView? = null
    /**
     * Remembered across the asynchronous permission dialog, so the result handlers for codes 11
     * and 1 open the chooser in the same mode. True uses the single-Uri uploadMessage path; false
     * hands the page's multi-Uri filePathCallback to FileChooserManager.
     */
    private var photoMode: Boolean = false
    /**
     * Made visible only when FaceSdkConfig.showLoading is set, and hidden by H5WebViewClient when
     * a page finishes.
     */
    private var loadingView: LoadingCircularRing? = null


    /**
     * With camera, audio and storage all granted, it opens a chooser at once: first
     * handleFileChooser gets a chance, otherwise FileChooserManager is armed and opens its
     * chooser. If any is missing, it asks for all three under code 11, and
     * onRequestPermissionsResult finishes the work. Before API 23 it shows the settings dialog
     * instead.
     */
    fun requestCameraAndSomePermissions(photoMode: Boolean) {
        Log.d(TAG, "requestCameraAndSomePermissionsNew")
        this.photoMode = photoMode
        if (checkSelfPermissionCompat(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
            && checkSelfPermissionCompat(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
            && checkSelfPermissionCompat(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        ) {


            //在这里检查一下 是否是人脸的调用页面那个
            if (chromeClient!!.handleFileChooser(photoMode)) {
                // The manager has already opened its own chooser, so the generic one below is
                // skipped.
                return
            }
            // Photo mode clears the single-Uri callback. Otherwise the page's callback is given to
            // the manager so onActivityResult can deliver the pick to it.
            if (photoMode)
                FileChooserManager.getInstance().uploadMessage = null
            else
                FileChooserManager.getInstance().uploadMessageAboveL =
                    filePathCallback
            FileChooserManager.getInstance().openChooser(this)
        } else {
            Log.d(TAG, "checkSelfPermissionNew false")

            // Runtime permission requests exist only from API 23. Below that, a permission that
            // isn't granted can only be changed in system settings, so the dialog is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both branches send the same request under code 11; the rationale check only
                // changes what is logged.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CAMERA
                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.RECORD_AUDIO
                    ) || ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    Log.d(TAG, "shouldShowRequestPermissionRationale true")

                    // 11：相机、录音、存储权限的请求码
                    ActivityCompat.requestPermissions(
                        this@H5Activity, arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 11
                    )
                } else {
                    Log.d(TAG, "shouldShowRequestPermissionRationale false")

                    //向用户申请权限
                    ActivityCompat.requestPermissions(
                        this@H5Activity, arrayOf(
                            Manifest.permission.CAMERA,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ), 11
                    )
                }
            } else {
                showPermissionDialog(11)
            }
        }
    }

    /**
     * Returns PERMISSION_GRANTED or PERMISSION_DENIED. On API 23+ it asks ContextCompat; on older
     * versions it asks the PackageManager about this app's package.
     */
    fun checkSelfPermissionCompat(permission: String): Int {
        val result: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = ContextCompat.checkSelfPermission(this, permission)
            Log.d(TAG, "checkSdkPermission >=23 " + result + " permission=" + permission)
        } else {

            result = packageManager.checkPermission(permission, this@H5Activity.packageName)
            Log.d(TAG, "checkSdkPermission <23 =$result")
        }
        return result
    }


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

    }

    /**
     * supportRequestWindowFeature only takes effect before the content view is set, so this must
     * stay in the earliest setup hook.
     */
    override fun initParams() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    override fun initViews() {


    }

    override fun loadData() {


    }

    /**
     * The layout must supply the ids looked up in initListeners: webview, loading, ll_exception,
     * tv_title, rl_title, back and close.
     */
    override fun getLayoutId(): Int {

        return R.layout.activity_h5
    }


    /**
     * Clears the companion references before finishing, so static fields stop pointing at this
     * activity's context and views. onDestroy clears them again, guarded by an identity check.
     */
    override fun finish() {

        activityContext = null
        titleView = null

        webView = null
        // This only asks the runtime for a collection, and the request may be ignored.
        System.gc()
        super.finish()


    }

    /**
     * Order matters. Views are bound first, then the FaceSdkConfig overrides are applied, then the
     * WebView is configured and given its handlers and clients. The URL is loaded last, so the
     * first page already runs with the bridge handlers and clients in place.
     */
    override fun initListeners() {

        // Read by shouldOverrideUrlLoading to resolve intents, start activities and build dialogs.
        activityContext = this
        webView = findViewById(R.id.webview)
        loadingView = findViewById(R.id.loading)
        val exceptionView = findViewById<LinearLayout>(R.id.ll_exception)


        titleView = findViewById(R.id.tv_title)
        titleLayout = findViewById(R.id.rl_title)
        findViewById<ImageView>(R.id.back)?.setOnClickListener(this)
        closeView = findViewById(R.id.close)
        closeView?.setOnClickListener(this)


        // Each override applies only when it is set. A non-positive size, Color.TRANSPARENT or an
        // empty title keeps the layout's default. For example, titleHeight 44 is passed to dp2px
        // as 44F and the result becomes the bar's height.
        if (FaceSdkConfig.getInstance().titleHeight > 0) {
            val layoutParams = titleLayout?.layoutParams
            layoutParams?.height = UnitUtils.dp2px(this, FaceSdkConfig.getInstance().titleHeight * 1F)
            titleLayout?.layoutParams = layoutParams
        }
        // Color.TRANSPARENT is 0, so a configured fully transparent color counts as unset and
        // can't be applied this way.
        if (FaceSdkConfig.getInstance().titleBackgroundColor != Color.TRANSPARENT) {
            titleLayout?.setBackgroundColor(FaceSdkConfig.getInstance().titleBackgroundColor)
        }



        if (FaceSdkConfig.getInstance().titleTextSize > 0) {
            // TextView.setTextSize(float) reads its value in sp, so a configured 18 means 18sp.
            titleView?.textSize = FaceSdkConfig.getInstance().titleTextSize * 1F
        }

        if (FaceSdkConfig.getInstance().closeTextSize > 0) {
            closeView?.textSize = FaceSdkConfig.getInstance().closeTextSize * 1F
        }


        // The back button's width follows the same rule and is converted from dp like the bar
        // height.
        if (FaceSdkConfig.getInstance().backWidth > 0) {
            val layoutParams = findViewById<ImageView>(R.id.back)?.layoutParams
            layoutParams?.width = UnitUtils.dp2px(this, FaceSdkConfig.getInstance().backWidth * 1F)
            findViewById<ImageView>(R.id.back)?.layoutParams = layoutParams

        }
        if (FaceSdkConfig.getInstance().title.isNotEmpty()) {
            titleView?.text = FaceSdkConfig.getInstance().title
        }
        if (FaceSdkConfig.getInstance().titleTextColor != Color.TRANSPARENT) {
            titleView?.setTextColor(FaceSdkConfig.getInstance().titleTextColor)
        }
        if (FaceSdkConfig.getInstance().closeColor != Color.TRANSPARENT) {
            closeView?.setTextColor(FaceSdkConfig.getInstance().closeColor)
        }


        // !! throws NullPointerException if the layout has no R.id.webview; every later step
        // depends on this view.
        val webSettings = webView!!.settings


        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        // Used together with loadWithOverviewMode, this makes the page honour its viewport meta
        // tag and start zoomed out to fit the screen width.
        webSettings.useWideViewPort = true
        //自适应屏幕

        webSettings.loadWithOverviewMode = true


        //设置允许访问文件数据
        webSettings.allowFileAccess = true


        webSettings.databaseEnabled = true

        //不使用缓存
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //只在调试版中允许调试网页
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG)
        }


        //接受cookie，5.0以上包括第三方cookie
        CookieSyncManager.createInstance(this)
        // setAcceptThirdPartyCookies is per WebView and only exists from API 21. On older
        // versions, setAcceptCookie alone governs cookies.
        val cookieManager = CookieManager.getInstance()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true)
        }
        cookieManager.setAcceptCookie(true)
        // These names are the handlers the page can call through the bridge; the bridge script is
        // injected in onProgressChanged.
        webView?.registerHandler("router", RouterHandler(this))
        webView?.registerHandler("notification", NotificationHandler(this, H5ActivityCallback(this)))
        webView?.registerHandler("close", CloseHandler(this))
        // An inner class, so it can reach this activity's loadingView.
        webView?.webViewClient = H5WebViewClient(this, webView!!)

        // Stored in a companion field because several activity methods call handleFileChooser or
        // grantOrGoBack on it with !!. Those calls fail if they run before this line.
        chromeClient = H5ChromeClient(this)
        webView?.webChromeClient = chromeClient

        // Gives FileChooserManager the WebView and the application context before any chooser can
        // be opened.
        FileChooserManager.getInstance()
            .openWebView(webView, applicationContext)

        if (FaceSdkConfig.getInstance().showLoading) {
            loadingView?.visibility = View.VISIBLE
            loadingView?.startAnimation()
        }

        // Runs last, so the first load already has the settings, handlers and clients set above.
        handleIntentUrl()
    }


    /**
     * Handles three paths. The chooser result goes back to the page. Codes 12 and 11 re-run the
     * permission checks. Code 18 sends a recorded video file to the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Log.d(TAG, "onActivityResult --------|$requestCode")
        super.onActivityResult(requestCode, resultCode, intent)

        when (requestCode) {
            // Returns early, so the video branch below only runs for other codes.
            FileChooserManager.REQUEST_CODE -> {

                //把选择的文件回传给网页
                if (FileChooserManager.getInstance().uploadMessage != null || FileChooserManager.getInstance().uploadMessageAboveL != null) {

                    // A cancelled pick or an empty intent still calls the page's callback, with
                    // null. WebView expects each chooser callback to be answered before it can
                    // open another one.
                    var dataUri = if (intent != null && resultCode == RESULT_OK) {
                        intent.data
                    } else {
                        null
                    }
                    var results: Array<Uri>? = null
                    if (dataUri != null)

                        results = arrayOf(dataUri)

                    // The multi-Uri callback takes priority over the single-Uri one. Each is
                    // nulled after use, so a stored callback is invoked at most once.
                    if (FileChooserManager.getInstance().uploadMessageAboveL != null) {
                        FileChooserManager.getInstance().uploadMessageAboveL?.onReceiveValue(
                            results
                        )
                        FileChooserManager.getInstance().uploadMessageAboveL = null
                    } else {
                        FileChooserManager.getInstance().uploadMessage?.onReceiveValue(dataUri)
                        FileChooserManager.getInstance().uploadMessage = null
                    }

                }
                return
            }

            // No return follows these two branches, but the code-18 check below can't match them.
            12 -> requestCameraPermission()

            // Always re-runs in non-photo mode, whatever photoMode was before.
            11 -> requestCameraAndSomePermissions(false)


        }


        //录制的视频以base64回传给网页
        if (requestCode == 18 && resultCode == Activity.RESULT_OK) {
            // The file path comes from the "fileName" extra. For a local file, available() gives
            // the remaining size, which sizes the buffer. The bytes become a data:video/mp4;base64
            // URL sent as {"file": ...} to the page's getRecordFile handler.
            var data: ByteArray? = null
            intent?.getStringExtra("fileName")?.let {
                val file = File(it)
                try {
                    FileInputStream(file).use { fileInputStream ->
                        data = ByteArray(fileInputStream.available())
                        fileInputStream.read(data)
                    }
                } catch (e: FileNotFoundException) {
                    e.printStackTrace()
                    // If the file can't be opened or read, nothing is sent to the page and the
                    // file is kept.
                    return@let
                } catch (e: IOException) {
                    e.printStackTrace()
                    return@let
                }
                val content = "data:video/mp4;base64," + Base64Utils.encode(data)
                val jsonObject = JSONObject()
                jsonObject.put("file", content)
                // The file is deleted once its contents are encoded, before the page receives
                // them.
                file.delete()

                webView?.callHandler(
                    "getRecordFile",
                    jsonObject.toString(),
                    DefaultCallback.INSTANCE
                )


            }
        }


    }

    /**
     * Each branch matches the code the request was sent with. Code 12 serves page media requests,
     * code 11 the file chooser, and code 1 a chooser path with no rationale handling.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            12 -> {
                // Android delivers empty result arrays when the request was interrupted, so
                // nothing is done.
                if (grantResults.isEmpty()) {
                    return
                }
                // Only CAMERA, at index 0, decides here; the storage result at index 1 is ignored.
                // If it is denied and no rationale is due, the settings dialog is shown; if a
                // rationale is due, the WebView just goes back.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.CAMERA
                        )
                    ) {
                        Log.d(TAG, "onRequestPermissionsResult deny")
                        showPermissionDialog(12)
                    } else {
                        Log.d(TAG, "拒绝权限并且之前没有点击不再提醒")
                        goBackIfPossible()

                    }

                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "onRequestPermissionsResult grant")

                    // Grants the page's stored PermissionRequest, or goes back if none is stored.
                    chromeClient!!.grantOrGoBack()

                }
            }

            // Results follow the order requested: camera, audio, storage. The first denied entry
            // decides. For example, [GRANTED, DENIED, GRANTED] takes the audio branch.
            11 -> {
                if (grantResults.isEmpty()) {
                    return
                }
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.CAMERA
                        )

                    ) {

                        // No rationale is due after a denial, so only system settings can grant it
                        // now.
                        showPermissionDialog(11)

                    } else {
                        Log.d(TAG, "onRequestPermissionsResult  camera deny")
                        // Answering null tells the page its chooser was cancelled.
                        filePathCallback.onReceiveValue(null)
                        goBackIfPossible()
                    }

                } else if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.RECORD_AUDIO
                        )
                    ) {

                        showPermissionDialog(11)

                    } else {
                        Log.d(TAG, "onRequestPermissionsResult  record deny")
                        filePathCallback.onReceiveValue(null)
                        goBackIfPossible()
                    }

                } else if (grantResults[2] != PackageManager.PERMISSION_GRANTED) {

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(
                            this, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    ) {

                        showPermissionDialog(11)

                    } else {
                        Log.d(TAG, "onRequestPermissionsResult  sdcard deny")
                        filePathCallback.onReceiveValue(null)
                        goBackIfPossible()
                    }

                } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    // Continues as if the check in requestCameraAndSomePermissions had passed,
                    // using the stored photoMode.
                    Log.d(TAG, "onRequestPermissionsResult all grant")
                    //全部权限授权完毕

                    if (chromeClient!!.handleFileChooser(photoMode)) {
                        // The manager already opened its own chooser.
                        return
                    }

                    if (photoMode)
                        FileChooserManager.getInstance().uploadMessage = null
                    else
                        FileChooserManager.getInstance().uploadMessageAboveL =
                            filePathCallback
                    FileChooserManager.getInstance().openChooser(this)

                }
            }

            // There is no rationale branch: any denial of the first permission shows the settings
            // dialog.
            1 -> {


                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showPermissionDialog(1)
                    return
                }

                // Same arming as the granted path of requestCameraAndSomePermissions.
                if (photoMode)
                    FileChooserManager.getInstance().uploadMessage = null
                else
                    FileChooserManager.getInstance().uploadMessageAboveL =
                        filePathCallback
                FileChooserManager.getInstance().openChooser(this)


            }
        }
    }


    /**
     * Does nothing when there is no history; unlike the back key, it never finishes the activity.
     */
    fun goBackIfPossible() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        }

    }

    /**
     * The dialog can't be dismissed by back or an outside touch. Its buttons either open settings
     * with the given request code or finish via the listeners. Each call replaces the reference in
     * permissionDialog.
     */
    fun showPermissionDialog(request: Int) {
        permissionDialog = AlertDialog.Builder(this)
            .setTitle("权限申请提示")
            .setMessage("请前往设置->应用->权限管理中打开相关权限，否则该功能无法正常使用")
            .setPositiveButton("确定", OpenSettingsListener(this, request))
            .setNegativeButton("取消", FinishActivityListener(this))
            .setCancelable(false).show()
    }

    /**
     * setIntent is needed because getIntent keeps returning the original intent otherwise, and
     * handleIntentUrl reads getIntent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleIntentUrl()
    }

    /**
     * A data Uri takes priority: its realnameUrl query parameter is decoded by getQueryParameter
     * and loaded. If that parameter is missing, nothing loads and the "url" extra is not
     * consulted. Without a data Uri, the "url" extra is loaded into the WebView.
     */
    fun handleIntentUrl() {

        intent.data?.let { uri ->

            val realnameUrl = uri.getQueryParameter("realnameUrl")
            // 这里获取到url的内容
            if (realnameUrl != null) {

                try {
                    webView?.loadUrl(realnameUrl)
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }

            }
        } ?: run {

            intent.getStringExtra("url")?.let { url ->
                if (url.startsWith("alipay")) {
                    try {
                        val uri = Uri.parse(url)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                        // Returning here skips both recording initialUrl and loading the URL in
                        // the WebView.
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (initialUrl == null) {
                    initialUrl = url
                }
                webView?.loadUrl(url)
            }

        }
    }

    /**
     * Finishes at once without checking the WebView history; the history-aware handling is in
     * onKeyDown and the back view's onClick.
     */
    override fun onBackPressed() {

        finish()

    }

    /**
     * Destroys the WebView looked up by id, then clears the companion references only if they
     * still point at this instance. That way a newer instance, already registered, keeps its own.
     */
    override fun onDestroy() {
        //页面销毁时释放WebView，并清除仍指向本页面的静态引用
        findViewById<X5WebView>(R.id.webview)?.destroy()
        // Compared by identity, so another activity's chrome client is left in place.
        if (chromeClient?.activity === this) chromeClient = null
        if (activityContext === this) {
            activityContext = null
            titleView = null
            webView = null
        }
        super.onDestroy()
    }

    /**
     * The back view steps through the page history and finishes only when none is left; the close
     * view always finishes. canGoBack()!! throws if webView has been cleared.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> {
                if (webView?.canGoBack()!!) {
                    webView?.goBack()
                    return
                }
                finish()
            }
            R.id.close -> finish()
        }
    }

    /**
     * Checks only CAMERA but asks for CAMERA and WRITE_EXTERNAL_STORAGE under code 12. When CAMERA
     * is already granted, it goes straight to grantOrGoBack; otherwise onRequestPermissionsResult
     * continues.
     */
    fun requestCameraPermission() {
        if (checkSelfPermissionCompat(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "checkSelfPermission false")

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Both branches send the same request; only the log line differs.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        this,
                        Manifest.permission.CAMERA
                    )
                ) {

                    Log.d(TAG, "shouldShowRequestPermissionRationale true")

                    //之前被拒绝过，再次申请
                    // 12：相机、存储权限的请求码
                    ActivityCompat.requestPermissions(
                        this@H5Activity,
                        arrayOf(
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        12
                    )
                } else {
                    Log.d(TAG, "shouldShowRequestPermissionRationale false")

                    //向用户申请权限
                    ActivityCompat.requestPermissions(
                        this@H5Activity,
                        arrayOf(
                            Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ),
                        12
                    )
                }
            } else {

                // Before API 23 the permission can only be changed in system settings.
                showPermissionDialog(12)
                return

            }

        } else {
            Log.d(TAG, "checkSelfPermission true")

            chromeClient!!.grantOrGoBack()
        }


    }

    /**
     * Returning true consumes the back key, so the default handling doesn't also run. This steps
     * back through the page history first and finishes only when none is left.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView!!.canGoBack()) {
                webView!!.goBack()
            } else {
                finish()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Each override calls super first, so the bridge handling in BridgeWebViewClient is kept.
     */
    inner class H5WebViewClient(activity: Activity, bridgeWebView: BridgeWebView) :
        BridgeWebViewClient(activity, bridgeWebView) {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)

            // Runs on every page finish, including later navigations. The ring is only shown once,
            // in initListeners, so later loads show no ring.
            loadingView?.stopAnimation()
            loadingView?.visibility = View.GONE

        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            super.doUpdateVisitedHistory(view, url, isReload)


        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)


        }

        override fun onLoadResource(view: WebView?, url: String?) {
            super.onLoadResource(view, url)


        }

        /**
         * Cancelling stops the load of the failing resource; the dialog only informs the user and
         * takes no action.
         */
        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError?
        ) {
            //证书校验失败时不继续访问，并告知用户
            handler.cancel()
            val builder = AlertDialog.Builder(view.context)
            builder.setMessage("SSL认证失败，无法继续访问")
            builder.setPositiveButton("确定", null)
            builder.create().show()

        }

        /**
         * http and https are loaded by hand into the same view and reported as handled. js and
         * jsbridge URLs and the two configured schemes are swallowed. The "alipays" scheme goes to
         * an external app when one resolves. Any other scheme returns false, so the WebView tries
         * to load it itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            Log.e("test", "要加载的地址:" + uri.scheme + " " + url + " ")
            when (uri.scheme) {
                "http", "https" -> view!!.loadUrl(url)
                "js", "jsbridge" -> return true
                else -> {


                    if (url!!.startsWith(FaceSdkConfig.getInstance().faceSdkScheme)
                        || url.startsWith(FaceSdkConfig.getInstance().signScheme)
                    ) {
                        return true
                    } else if (uri.scheme == "alipays") {
                        // Probes with a fixed URI of the same scheme whether any app can handle
                        // it. The !! throws if activityContext has been cleared.
                        val hasInstalledAlipay = activityContext
                            ?.let { context ->
                                Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp"))
                                    .resolveActivity(context.packageManager) != null
                            }!!
                        if (!hasInstalledAlipay) {
                            val dialog = CustomDialog
                                .Builder(activityContext)
                                .setMessage("使用此功能，请确保安装支付宝")
                                .setTitle("提示")
                                .cancelable(true)
                                .setPositiveButtonText("确定")
                                .setPositiveButtonListener { dialogInterface, _ ->
                                    dialogInterface.dismiss()

                                    // Dismissing the dialog also leaves the page that asked for
                                    // the scheme, when there is history.
                                    if (webView?.canGoBack() == true) {
                                        webView?.goBack()
                                    }
                                }
                                .build()
                            dialog.setCanceledOnTouchOutside(false)
                            val display = activity.windowManager.defaultDisplay
                            //弹窗宽度为屏幕宽度的80%
                            dialog.window!!.apply {
                                val params = attributes
                                // A display 1080 px wide gives a dialog 864 px wide.
                                params.width = (display.width * 0.8).toInt()
                                attributes = params
                            }

                            dialog.show()
                            // After the dialog is shown, false lets the WebView attempt the URL
                            // itself.
                            return false
                        }

                        try {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            // startActivity throws when no activity matches; that case is caught
                            // and falls through to false.
                            activityContext?.startActivity(intent)
                            return true
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }


                        return false
                    }

                    return false
                }
            }
            // Reached only from the http/https branch, which loaded the URL itself.
            return true
        }


    }

    /**
     * activity is the context handleFileChooser passes to FileChooserManager. onDestroy also
     * compares it by identity.
     */
    inner class H5ChromeClient(val activity: Activity) : WebChromeClient() {

        override fun onJsPrompt(
            view: WebView?,
            url: String?,
            message: String?,
            defaultValue: String?,
            result: JsPromptResult?
        ): Boolean {

            return super.onJsPrompt(view, url, message, defaultValue, result)

        }

        /**
         * Once a page reports its title, it replaces any title set from FaceSdkConfig.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            titleView?.text = title

        }

        /**
         * The callback and params go into companion fields for handleFileChooser and the
         * permission handlers. Returning true tells WebView that filePathCallback will be answered
         * later.
         */
        override fun onShowFileChooser(
            webView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            H5Activity.filePathCallback = filePathCallback
            H5Activity.fileChooserParams = fileChooserParams

            requestCameraAndSomePermissions(false)

            return true
        }

        override fun onJsConfirm(
            view: WebView?,
            url: String?,
            message: String?,
            result: JsResult
        ): Boolean {
            // Every JavaScript confirm() is accepted without showing anything to the user, so it
            // returns true in the page.
            result.confirm()
            return true
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {

            return super.onConsoleMessage(consoleMessage)
        }

        override fun onPermissionRequest(request: PermissionRequest?) {

            // A newer request replaces any stored one; grantOrGoBack later grants it once the
            // camera check passes.
            pendingPermissionRequest = request
            //去检查
            requestCameraPermission()
        }

        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)
            // Injects the bridge script each time a load reports 100 percent, so every page that
            // loads fully gets it.
            if (newProgress == 100) {
                JsBridgeInjector.injectScript(view, "EsignWebViewJavascriptBridge.js")
            }
        }


        // 人脸识别页面的文件选择交给FileChooserManager处理，处理了返回true
        fun handleFileChooser(photoMode: Boolean): Boolean {

            // Photo mode passes the single-Uri callback and acceptType; otherwise it passes the
            // WebView, the page's callback and its chooser params. A true result means the manager
            // opened a chooser itself.
            if (photoMode) {

                if (FileChooserManager.getInstance()
                        .openFileChooserIfNeeded(uploadMessage, acceptType, activity)
                ) {
                    return true
                }

            } else {

                if (FileChooserManager.getInstance().openFileChooserIfNeeded(
                        webView,
                        filePathCallback,
                        activity,
                        fileChooserParams
                    )
                ) {
                    return true
                }

            }
            return false

        }

        /**
         * On API 21+, it grants every resource the stored request asked for, when that request has
         * an origin. With no stored request, it navigates back instead. A stored request with a
         * null origin, or any call below API 21, does nothing.
         */
        fun grantOrGoBack() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {


                if (pendingPermissionRequest?.origin != null) {
                    pendingPermissionRequest?.grant(pendingPermissionRequest?.resources)
                } else if (pendingPermissionRequest == null && webView?.canGoBack() == true) {
                    webView?.goBack()
                }
            }
        }

    }

    companion object {


        /**
         * Companion fields are shared by all instances and outlive any single activity, which is
         * why finish and onDestroy clear the ones that refer to views and contexts.
         */
        var permissionDialog: AlertDialog? = null

        var activityContext: Context? = null
        var webView: X5WebView? = null
        var titleView: TextView? = null
        private var chromeClient: H5ChromeClient? = null
        private var pendingPermissionRequest: PermissionRequest? = null
        /**
         * Reading this before onShowFileChooser has assigned it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var filePathCallback: ValueCallback<Array<Uri>>
        private var fileChooserParams: WebChromeClient.FileChooserParams? = null

        // 从未赋值，始终为null
        private val uploadMessage: ValueCallback<Uri>? = null
        private val acceptType: String? = null

        /**
         * simpleName gives "H5Activity", used as the log tag throughout.
         */
        val TAG = H5Activity::class.java.simpleName

    }
}
