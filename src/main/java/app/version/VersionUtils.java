/*
 * Reports whether the OS version number is at least 22, treating any error or exception while
 * reading it as unsupported.
 */
package app.version;

import com.oplus.os.OplusBuild;

import app.log.LogUtil;

public class VersionUtils {

    public static synchronized boolean isOplusOsVersionSupported() {
        try {
            // 获得当前OS版本
            int curOsVersion = OplusBuild.getOplusOSVERSION();

            return curOsVersion >= 22;
        } catch (Throwable e) {
            LogUtil.error("VersionUtils", "Get OsVersion Exception : " + e.toString());
            return false;
        }
    }
}
