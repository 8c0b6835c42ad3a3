// Stand-in for the IM library's navigation cache: this in-memory library serves the public cloud only.
package io.rong.imlib.navigation;

import android.content.Context;

public class NavigationCacheHelper {
    public static boolean getPrivateCloudConfig(Context context) {
        return false;
    }
}
