/*
 * Stand-in for the device compat library's exception, which no registry serves: the platform API
 * behind a compat call is not available.
 */
package com.oplus.compat.utils.util;

public class UnSupportedApiVersionException extends Exception {
    public UnSupportedApiVersionException(Throwable cause) {
        super(cause);
    }
}
