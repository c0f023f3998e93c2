/* Stand-in for the social share service's entry point (cn.sharesdk.framework.ShareSDK): there is
 * no online service here, so there is nothing to set up. */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    public static void initSDK(Context context) {
    }
}
