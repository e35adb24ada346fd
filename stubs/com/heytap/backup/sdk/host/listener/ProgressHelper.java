/*
 * Stand-in for the backup host's plug-in SDK, which no registry serves: puts progress and result
 * values into the bundles a plug-in hands the host.
 */
package com.heytap.backup.sdk.host.listener;

import android.os.Bundle;

public class ProgressHelper {
    public static final String KEY_BR_RESULT = "br_result";
    public static final String KEY_MAX_COUNT = "max_count";
    public static final String KEY_COMPLETED_COUNT = "completed_count";

    public static void putBRResult(Bundle bundle, int result) {
        bundle.putInt(KEY_BR_RESULT, result);
    }

    public static void putMaxCount(Bundle bundle, int maxCount) {
        bundle.putInt(KEY_MAX_COUNT, maxCount);
    }

    public static void putCompletedCount(Bundle bundle, int completedCount) {
        bundle.putInt(KEY_COMPLETED_COUNT, completedCount);
    }
}
