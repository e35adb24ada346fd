/*
 * Gives the content URI of the provider's step_data table; StepDao uses its _ID column to renumber
 * rows.
 */
package com.oplus.healthservice.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public final class StepDataColumns implements BaseColumns {
    static Uri getContentUri() {
        return Uri.parse("content://com.oplus.healthservice.stepprovider/step_data");
    }
}
