/*
 * Registers the service proxies only when the running app is not the platform package itself; a
 * null context throws.
 */
package app.startup;

import android.content.Context;

import app.platform.AppPlatformUtils;

public class StartupGuard {
    public static void checkAndInit(Context context) {
        String thisPkgName = context.getApplicationInfo().packageName;
        String platformPkgName = AppPlatformUtils.getPlatformPackageName();
        if (!thisPkgName.equals(platformPkgName)) {
            ServiceRegistry.init(context);
        }
    }
}
