/*
 * Stand-in for the backup host's plug-in SDK, which no registry serves: the host's side that a
 * plug-in reports its progress to.
 */
package com.heytap.backup.sdk.component;

import android.os.Bundle;

public interface BRPluginHandler {
    void updateProgress(Bundle progress);
}
