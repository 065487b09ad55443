package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.belretra.esignsdk.R;
import com.belretra.esignsdk.h5.H5Activity;
import com.belretra.uniapp.plugin.FaceIdModule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.dcloud.feature.uniapp.common.UniSDKInstance;

/**
 * Plays the uni-app host: loads FaceIdModule on a host Activity, configures it and routes to the
 * H5 page for the url given as -Durl, then prints what the page loaded and shows.
 * Run: mvn -q test -Dtest=Start -Durl=https://example.org/
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // With no -Durl given, the default address is used.
        String url = System.getProperty("url", "https://example.org/");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FaceIdModule module = new FaceIdModule();
        module.setUniSDKInstance(new UniSDKInstance(host));
        module.initConfig("{\"closeColor\":\"#E63740\",\"confirmBackColor\":\"#E63740\",\"confirmTextColor\":\"#FFFFFF\"}");
        JSONObject route = new JSONObject().put("path", "toH5").put("params", new JSONObject().put("url", url));
        // The callback prints whatever result the page sends back while this test runs.
        module.router(route.toString(), result -> System.out.println("page result: " + result));

        Intent intent = shadowOf(host).getNextStartedActivity();
        // The router starts nothing for a url it rejects, such as a javascript: one; the run then
        // ends without failing.
        if (intent == null) {
            System.out.println("router opened nothing for " + url);
            return;
        }
        // Building the page from the router's intent is what makes it load the url.
        H5Activity page = Robolectric.buildActivity(H5Activity.class, intent).setup().get();
        System.out.println("page loaded: " + shadowOf(H5Activity.Companion.getWebView()).getLastLoadedUrl());
        System.out.println("title bar: '" + ((TextView) page.findViewById(R.id.tv_title)).getText()
                + "', close button: '" + ((TextView) page.findViewById(R.id.close)).getText() + "'");
    }
}
