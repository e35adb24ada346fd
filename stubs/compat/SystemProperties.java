/*
 * Stand-in for the device compat library's system-property access, which no registry serves.
 * It reads the platform's android.os.SystemProperties.
 */
package compat;

import com.oplus.compat.utils.util.UnSupportedApiVersionException;

public class SystemProperties {
    public static boolean getBoolean(String key, boolean defaultValue) throws UnSupportedApiVersionException {
        try {
            return android.os.SystemProperties.getBoolean(key, defaultValue);
        } catch (Throwable t) {
            throw new UnSupportedApiVersionException(t);
        }
    }

}
