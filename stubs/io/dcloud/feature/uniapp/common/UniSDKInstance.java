// Stand-in for the uni-app host's page instance: it holds the Context of the page that loads the
// module and hands it back from getContext().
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
}
