/*
 * Joins the host's restore root with the fixed file name; for root "r" it gives "r/step_data.json"
 * on a '/'-separated file system.
 */
package com.oplus.healthservice.backuprestore;

import java.io.File;

public class StepBackupRestoreUtils {
    private static final String BACKUP_FILE_NAME = "step_data.json";

    /**
     * The backup file sits directly in the host's restore root folder.
     */
    public static String getBackupRestorePath(String rootPath) {
        return new File(rootPath, BACKUP_FILE_NAME).getPath();
    }
}
