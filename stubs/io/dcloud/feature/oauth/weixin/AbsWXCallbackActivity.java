// Plain stand-in for DCloud's WeChat sign-in callback base: WeChat's answer has nowhere to go
// here, so the activity closes itself at once. Nobody is signed in.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
