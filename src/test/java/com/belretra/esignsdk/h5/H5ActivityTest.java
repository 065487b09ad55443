/*
 * Robolectric tests of H5Activity: loading its url under the config-styled title bar, deep links,
 * back and close, how urls are routed, SSL errors and the status bar. They also test camera
 * permission for the page and the file chooser with its permission flow, including the refusal
 * paths. Pages are opened with Page.open and driven through the shadow WebView's clients. The
 * helpers at the end fake another app that handles an intent, the page's file input and the user's
 * answer to a permission request.
 */
package com.belretra.esignsdk.h5;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.belretra.esignsdk.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import b.a.a.FaceSdkConfig;
import lib.common.util.tools.FileChooserManager;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class H5ActivityTest {
    /**
     * The Robolectric application, whose package manager shadow is used to register other apps and
     * permission rationales.
     */
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // FaceSdkConfig and FileChooserManager are static singletons, so each test starts from
        // fresh instances instead of state left by an earlier test.
        FaceSdkConfig.instance = null;
        FileChooserManager.instance = null;
    }

    @Test
    public void loadsItsUrlUnderTheStyledTitleBarWithARingUntilTheLoadEnds() {
        // Config colors are set before the page opens, because they are expected to be applied
        // while it is created.
        FaceSdkConfig.getInstance().titleBackgroundColor = Color.BLUE;
        FaceSdkConfig.getInstance().titleTextColor = Color.WHITE;
        H5Activity page = Page.open("https://sign.test/");
        assertEquals("https://sign.test/", shadowOf(Page.webView()).getLastLoadedUrl());
        assertEquals(Color.BLUE, ((ColorDrawable) page.findViewById(R.id.rl_title).getBackground()).getColor());
        TextView title = page.findViewById(R.id.tv_title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.loading).getVisibility());
        // onReceivedTitle is expected to fill the title view, and onPageFinished to hide the
        // loading ring.
        shadowOf(Page.webView()).getWebChromeClient().onReceivedTitle(Page.webView(), "Contract");
        shadowOf(Page.webView()).getWebViewClient().onPageFinished(Page.webView(), "https://sign.test/");
        assertEquals("Contract", title.getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void anAlipayUrlGoesToTheSystem() {
        H5Activity page = Page.open("alipays://platformapi/startApp?appId=1");
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("alipays://platformapi/startApp?appId=1", started.getDataString());
        assertNull(shadowOf(Page.webView()).getLastLoadedUrl());
    }

    @Test
    public void theDeepLinkReachesThePageAlsoWhileItIsOpen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://facesdk?realnameUrl=" + Uri.encode("https://sign.test/a?b=1")));
        ResolveInfo target = app.getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(H5Activity.class.getName(), target.activityInfo.name);
        ActivityController<H5Activity> page = Robolectric.buildActivity(H5Activity.class, link).setup();
        assertEquals("https://sign.test/a?b=1", shadowOf(Page.webView()).getLastLoadedUrl());
        // newIntent reaches the activity that is already running, which is expected to load the
        // new realnameUrl; this url needs no encoding because it has no query.
        page.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://facesdk?realnameUrl=https://sign.test/c")));
        assertEquals("https://sign.test/c", shadowOf(Page.webView()).getLastLoadedUrl());
    }

    @Test
    public void backGoesBackInThePageOrClosesIt() {
        H5Activity page = Page.open("https://sign.test/");
        // While the WebView can go back, both the back view and the back key go back in history
        // instead of finishing, which gives two goBack calls.
        shadowOf(Page.webView()).setCanGoBack(true);
        page.findViewById(R.id.back).performClick();
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(2, shadowOf(Page.webView()).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(Page.webView()).setCanGoBack(false);
        // With no history left, the back view finishes the page.
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());

        H5Activity other = Page.open("https://sign.test/");
        // The close view also finishes the page.
        other.findViewById(R.id.close).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void linksLoadInThePageAndTheSdkSchemesAreSwallowed() {
        H5Activity page = Page.open("https://sign.test/");
        // navigate reports whether the client took over the url; an https link is loaded in the
        // same WebView.
        assertTrue(Page.navigate("https://sign.test/next"));
        assertEquals("https://sign.test/next", shadowOf(Page.webView()).getLastLoadedUrl());
        assertTrue(Page.navigate("demoapp://facesdk?done=1"));
        assertEquals("https://sign.test/next", shadowOf(Page.webView()).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void alipaysOpensAlipayOrSaysItIsMissing() {
        // Sets the config's confirm color so the test can check that it reaches the dialog's
        // confirm button.
        FaceSdkConfig.getInstance().confirmTextColor = Color.GREEN;
        H5Activity page = Page.open("https://sign.test/");
        assertFalse(Page.navigate("alipays://platformapi/startApp?pay=1"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg);
        assertEquals("使用此功能，请确保安装支付宝", message.getText().toString());
        TextView ok = ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok);
        assertEquals(Color.GREEN, ok.getCurrentTextColor());
        // The page's confirm listener is expected to dismiss the dialog.
        ok.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Once an app answers the intent, the url is taken over and started with ACTION_VIEW
        // carrying the full url.
        install(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), "com.eg.android.AlipayGphone");
        assertTrue(Page.navigate("alipays://platformapi/startApp?pay=1"));
        assertEquals("alipays://platformapi/startApp?pay=1", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void anSslErrorIsRefusedAndTheUserIsTold() {
        Page.open("https://sign.test/");
        final List<String> answers = new ArrayList<>();
        // Records which answer the page gives to the SSL error.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                answers.add("proceed");
            }

            @Override
            public void cancel() {
                answers.add("cancel");
            }
        };
        // The SslError itself is null, so the page must decide without reading it.
        shadowOf(Page.webView()).getWebViewClient().onReceivedSslError(Page.webView(), handler, null);
        // The load is cancelled before the dialog's button is ever pressed.
        assertEquals(List.of("cancel"), answers);
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("SSL认证失败，无法继续访问", shadowOf(told).getMessage().toString());
        told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the click posted; the handler must still have seen
        // only cancel, never proceed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void theConfigTintsTheStatusBarWithDarkIcons() {
        // statusBarColor holds a color resource id, so the window is expected to show its resolved
        // color, with the light-status-bar flag that gives dark icons.
        FaceSdkConfig.getInstance().statusBarColor = R.color.colorAccent;
        H5Activity page = Page.open("https://sign.test/");
        assertEquals(0xFFE63740, page.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, page.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void theCameraIsGrantedToThePageOnceTheUserAllowsIt() {
        H5Activity page = Page.open("https://sign.test/");
        final List<String[]> granted = new ArrayList<>();
        // A page asking for video capture; grant records the resources it is given.
        PermissionRequest request = new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse("https://sign.test/"); }
            public String[] getResources() { return new String[] {RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted.add(resources); }
            public void deny() { }
        };
        // The page's request first triggers a runtime request for camera and storage under request
        // code 12; the page is granted only after the user allows it.
        shadowOf(Page.webView()).getWebChromeClient().onPermissionRequest(request);
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertArrayEquals(asked, shadowOf(page).getLastRequestedPermission().requestedPermissions);
        // Granting answers the pending request with exactly the resources the page asked for.
        answer(page, 12, asked, PackageManager.PERMISSION_GRANTED);
        assertArrayEquals(new String[] {PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted.get(0));
    }

    /**
     * The permissions asked for before a file chooser opens, under request code 11.
     */
    static final String[] FILE_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void aChosenFileOrACapturedVideoReachesThePage() {
        H5Activity page = Page.open("https://sign.test/");
        // An image request without capture is expected to wait for the three permissions and then
        // open the system chooser.
        List<Uri[]> files = chooseFile(page, false, "image/*");
        answer(page, 11, FILE_PERMISSIONS, PackageManager.PERMISSION_GRANTED);
        ShadowActivity.IntentForResult chooser = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Uri file = Uri.parse("content://files/contract.pdf");
        // The chosen file comes back through onActivityResult and reaches the page's callback as a
        // one-element array.
        shadowOf(page).receiveResult(chooser.intent, H5Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[] {file}, files.get(0));

        // Permissions are held now: the face page's video request goes straight to the camera.
        files = chooseFile(page, true, "video/*");
        // With capture enabled and a video accept type the camera opens directly, and its
        // recording is returned the same way.
        ShadowActivity.IntentForResult capture = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri video = Uri.parse("content://media/face.mp4");
        shadowOf(page).receiveResult(capture.intent, H5Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[] {video}, files.get(0));
    }

    @Test
    public void aRefusalThatMayBeAskedAgainAnswersThePageWithNoFile() {
        H5Activity page = Page.open("https://sign.test/");
        List<Uri[]> files = chooseFile(page, false, "image/*");
        for (String permission : FILE_PERMISSIONS) {
            // Rationale true means the user may be asked again, so the refusal is not treated as
            // permanent.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        answer(page, 11, FILE_PERMISSIONS, PackageManager.PERMISSION_DENIED);
        // The page's callback is answered exactly once, with null, and the page stays open.
        assertEquals(1, files.size());
        assertNull(files.get(0));
        assertFalse(page.isFinishing());
    }

    @Test
    public void aRefusalOffersTheSettingsOrClosesThePage() {
        H5Activity page = Page.open("https://sign.test/");
        chooseFile(page, false, "image/*");
        // No rationale is set here, so the refusal counts as permanent.
        answer(page, 11, FILE_PERMISSIONS, PackageManager.PERMISSION_DENIED);
        // BaseActivity: a permanently denied permission gets a toast and the app-settings dialog.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("已拒绝权限android.permission.CAMERA\n"));
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        // The app-details settings intent for this package, made resolvable so that the dialog's
        // positive button can open it.
        Intent settings = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", app.getPackageName(), null));
        install(settings, "com.android.settings");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The settings screen is expected to be opened for result, with that action and package
        // uri.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult opened = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(settings.getAction(), opened.intent.getAction());
        assertEquals(settings.getData(), opened.intent.getData());

        // Back from the settings, still refused: the negative button closes the page.
        shadowOf(page).receiveResult(opened.intent, H5Activity.RESULT_CANCELED, null);
        answer(page, 11, FILE_PERMISSIONS, PackageManager.PERMISSION_DENIED);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the looper runs the button's posted work before the test checks whether the page
        // is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
    }

    // Another app on the device that handles the intent.
    void install(Intent intent, String packageName) {
        // A ResolveInfo naming the package and an activity called <package>.Main; the shadow
        // package manager returns it for this intent, so the intent now resolves.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = packageName;
        handler.activityInfo.name = packageName + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, handler);
    }

    // The page's file input: the WebView asks the chrome client for a file.
    static List<Uri[]> chooseFile(H5Activity page, final boolean capture, final String acceptType) {
        final List<Uri[]> files = new ArrayList<>();
        // Only the accept types and the capture flag matter to these tests; the other members
        // return fixed values.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[] {acceptType}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
        WebView view = Page.webView();
        // files::add serves as the page's ValueCallback<Uri[]>, so each answer, null included, is
        // appended in order.
        shadowOf(view).getWebChromeClient().onShowFileChooser(view, files::add, params);
        return files;
    }

    // The user answers the permission request.
    static void answer(H5Activity page, int requestCode, String[] permissions, int result) {
        // Every permission gets the same result.
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = result;
            // Granted permissions are also granted on the shadow application, so later permission
            // checks succeed, as they would after a real grant.
            if (result == PackageManager.PERMISSION_GRANTED) {
                shadowOf(page.getApplication()).grantPermissions(permissions[i]);
            }
        }
        page.onRequestPermissionsResult(requestCode, permissions, results);
    }
}
