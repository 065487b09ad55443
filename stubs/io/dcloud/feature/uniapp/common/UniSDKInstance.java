// Stand-in for DCloud's uni-app SDK: the running uni-app page that a module belongs to, here
// just the Activity that hosts it.
package io.dcloud.feature.uniapp.common;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public Context getOriginalContext() {
        return context;
    }
}
