/*
 * Stand-in for the backup host's plug-in SDK, which no registry serves: the settings the host
 * hands a plug-in.
 */
package com.heytap.backup.sdk.common.host;

public class BREngineConfig {
    private final String mRestoreRootPath;

    public BREngineConfig(String restoreRootPath) {
        mRestoreRootPath = restoreRootPath;
    }

    /** The folder that holds the files being restored. */
    public String getRestoreRootPath() {
        return mRestoreRootPath;
    }

    @Override
    public String toString() {
        return "BREngineConfig{restoreRootPath=" + mRestoreRootPath + "}";
    }
}
