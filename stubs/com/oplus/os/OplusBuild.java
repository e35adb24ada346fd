/*
 * Stand-in for the device OS framework's build information, which no registry serves.
 */
package com.oplus.os;

public class OplusBuild {
    /** The system property that carries the OS version on the device. */
    public static final String VERSION_PROPERTY = "ro.build.version.oplus.os";

    /**
     * The device's OS version, 0 when the property is unset.
     */
    public static int getOplusOSVERSION() {
        return android.os.SystemProperties.getInt(VERSION_PROPERTY, 0);
    }
}
