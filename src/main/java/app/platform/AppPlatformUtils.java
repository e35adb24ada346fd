/*
 * Picks the platform package name: a fixed name on supported OS versions, otherwise whatever
 * loadPlatformObject yields, with null mapped to an empty string.
 */
package app.platform;

import app.version.VersionUtils;

public class AppPlatformUtils {
    /**
     * 获取平台包名
     * @return String 包名
     * */
    public static String getPlatformPackageName() {

        if (VersionUtils.isOplusOsVersionSupported()) {
            return "com.oplus.appplatform";
        }
        String platformPkgName = (String) loadPlatformObject();
        return platformPkgName == null ? "" : platformPkgName;
    }

    private static Object loadPlatformObject() {
        return null;
    }
}
