/*
 * Stand-in for the backup host's plug-in SDK, which no registry serves: the base class of a
 * restore plug-in that the backup app loads and drives.
 */
package com.heytap.backup.sdk.component.plugin;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;

public abstract class RestorePlugin {
    private Context mContext;
    private BRPluginHandler mPluginHandler;

    /**
     * Keeps what the host hands in.
     */
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        mContext = context;
        mPluginHandler = handler;
    }

    public Context getContext() {
        return mContext;
    }

    public BRPluginHandler getPluginHandler() {
        return mPluginHandler;
    }

    /**
     * Opens the file at path with a ParcelFileDescriptor mode such as MODE_READ_ONLY.
     */
    public FileDescriptor getFileDescriptor(String path, int mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(path), mode).getFileDescriptor();
    }

    public abstract Bundle onPrepare(Bundle params);

    public abstract Bundle onPreview(Bundle params);

    public abstract void onRestore(Bundle params);

    public abstract void onPause(Bundle params);

    public abstract void onContinue(Bundle params);

    public abstract void onCancel(Bundle params);

    public abstract Bundle onDestroy(Bundle params);
}
