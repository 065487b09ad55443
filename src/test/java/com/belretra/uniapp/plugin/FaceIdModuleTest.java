/*
 * Tests FaceIdModule as a uni-app host would use it: a bare Activity wrapped in a UniSDKInstance,
 * with the static FaceSdkConfig cleared before each test. Covers the toast, colour settings that
 * survive malformed input, and `router`. `router` must start H5Activity for a `toH5` path and hand
 * the page's `businessRes` params back through the callback. It must start nothing for a
 * `javascript:` url, a missing `params` object or any other path.
 */
package com.belretra.uniapp.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.belretra.esignsdk.R;
import com.belretra.esignsdk.h5.H5Activity;
import com.belretra.esignsdk.h5.Page;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import b.a.a.FaceSdkConfig;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

@RunWith(RobolectricTestRunner.class)
public class FaceIdModuleTest {
    Activity host;
    FaceIdModule module;
    /**
     * Receives whatever the module passes to the callback; each `router` call is given
     * `results::add`.
     */
    List<Object> results = new ArrayList<>();

    // The uni-app host: the module gets an instance on the host's Activity.
    @Before
    public void setUp() {
        FaceSdkConfig.instance = null;
        host = Robolectric.buildActivity(Activity.class).setup().get();
        module = new FaceIdModule();
        // The module reaches the host Activity only through this instance.
        module.setUniSDKInstance(new UniSDKInstance(host));
    }

    @Test
    public void showToastShowsItsText() {
        module.showToast("签署完成");
        assertEquals("签署完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void initConfigColoursTheButtonsAndMalformedJsonChangesNothing() {
        module.initConfig("{\"closeColor\":\"#FF0000\",\"confirmBackColor\":\"#00FF00\",\"confirmTextColor\":\"#0000FF\"}");
        // This call lacks its closing brace and must leave the first call's colours untouched, as
        // the next two assertions check.
        module.initConfig("{\"closeColor\":\"#00FF00\"");
        assertEquals(Color.GREEN, FaceSdkConfig.getInstance().confirmBackColor);
        assertEquals(Color.BLUE, FaceSdkConfig.getInstance().confirmTextColor);
        // A malformed colour and a missing key keep theirs; the rest are still set.
        module.initConfig("{\"closeColor\":\"red!\",\"confirmTextColor\":\"#FFFFFF\"}");
        assertEquals(Color.GREEN, FaceSdkConfig.getInstance().confirmBackColor);
        assertEquals(Color.WHITE, FaceSdkConfig.getInstance().confirmTextColor);
        H5Activity page = Page.open("https://sign.test/");
        // The close colour is read back from the page's close button. It must still be the
        // `#FF0000` from the first call, `Color.RED`, because the third call's `"red!"` is not a
        // colour.
        assertEquals(Color.RED, ((TextView) page.findViewById(R.id.close)).getCurrentTextColor());
    }

    @Test
    public void routerOpensThePageAndThePagesResultComesBack() {
        module.router("{\"path\":\"toH5\",\"params\":{\"url\":\"https://sign.test/contract\"}}", results::add);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), intent.getComponent().getClassName());
        // Setting up the page loads the url it was given in the intent.
        Robolectric.buildActivity(H5Activity.class, intent).setup();
        assertEquals("https://sign.test/contract", shadowOf(Page.webView()).getLastLoadedUrl());
        // The page reports its outcome with action `businessRes`, and its `params` object reaches
        // the callback as a JSON string.
        Page.send("[{\"handlerName\":\"notification\",\"data\":{\"action\":\"businessRes\",\"params\":{\"code\":\"0\"}}}]");
        assertEquals(List.of("{\"code\":\"0\"}"), results);
    }

    @Test
    public void routerOpensNothingForAnythingElse() {
        module.router("{\"path\":\"toH5\",\"params\":{\"url\":\"javascript:alert(1)\"}}", results::add);
        module.router("{\"path\":\"toH5\"}", results::add);
        module.router("{\"path\":\"toPay\",\"params\":{\"url\":\"https://sign.test/\"}}", results::add);
        // None of the three calls starts an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        // Nor does any of them leave a callback in the config through which a later page result
        // could reach `results`.
        assertNull(FaceSdkConfig.getInstance().callback);
    }
}
