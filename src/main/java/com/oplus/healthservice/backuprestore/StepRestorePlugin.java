/*
 * Restores step data from a backup file through the backup SDK's restore plugin callbacks.
 * onCreate keeps the engine config and fixes the work total at one, onPrepare reads the whole
 * backup file into memory as UTF-8 text, and onRestore hands that text to StepRestoreHelper in a
 * single pass while reporting progress. onPause, onContinue and onCancel share the mIsPause and
 * mIsCancel flags and mPauseLock with the restore loop, which blocks on the lock while paused.
 * onPrepare must run before onRestore, because onRestore returns early when no text was read.
 */
package com.oplus.healthservice.backuprestore;

import android.content.Context;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.heytap.backup.sdk.common.host.BREngineConfig;
import com.heytap.backup.sdk.component.BRPluginHandler;
import com.heytap.backup.sdk.component.plugin.RestorePlugin;
import com.heytap.backup.sdk.host.listener.ProgressHelper;
import com.oplus.healthservice.HealthServiceApplication;
import com.oplus.healthservice.provider.StepDao;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.log.LogUtil;

public class StepRestorePlugin extends RestorePlugin {
    /**
     * Chunk size in bytes for each read in getContent.
     */
    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final String TAG = "StepRestorePlugin";

    /**
     * Finished work units, sent in progress updates and in onDestroy; stays 0 until the single
     * restore pass completes, then becomes 1.
     */
    private int mCompleteCount;

    /**
     * Whole backup text read in onPrepare, or null if the read failed.
     */
    private String mContent;

    /**
     * Total work units; getMaxCount sets it to 1, so the restore loop runs at most once.
     */
    private int mMaxCount;

    /**
     * Monitor that the restore thread waits on while paused, and that onContinue and onCancel
     * notify to wake it.
     */
    private final Object mPauseLock = new Object();

    private BREngineConfig mRestoreConfig;

    private boolean mIsCancel;

    private boolean mIsPause;

    /**
     * Opens the path read-only through the plugin's file descriptor, copies it in 512-byte chunks
     * into memory and decodes it as UTF-8; for example a 1300-byte file takes reads of 512, 512
     * and 276 before -1. Any throwable is printed and null returned, and the stream is closed in
     * finally in both cases.
     */
    private String getContent(String path) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(getFileDescriptor(path, ParcelFileDescriptor.MODE_READ_ONLY));
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
            int len;
            while ((len = inputStream.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toString(StandardCharsets.UTF_8.name());
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private int getMaxCount() {
        return 1;
    }

    @Override
    public void onCancel(Bundle params) {
        // Pause is cleared as well so a waiting restore thread leaves its wait loop, then sees the
        // cancel flag and breaks.
        mIsCancel = true;
        mIsPause = false;
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            LogUtil.debug(TAG, "onCancel mLock.notifyAll()");
        }
    }

    @Override
    public void onContinue(Bundle params) {
        mIsPause = false;
        // The flag is cleared before notifyAll so the woken thread's while (mIsPause) check finds
        // false.
        synchronized (mPauseLock) {
            mPauseLock.notifyAll();
            LogUtil.debug(TAG, "onContinue mPauseLock.notifyAll()");
        }
    }

    @Override
    public void onCreate(Context context, BRPluginHandler handler, BREngineConfig config) {
        super.onCreate(context, handler, config);
        // Kept for onPrepare, which needs the restore root path.
        mRestoreConfig = config;
        mMaxCount = getMaxCount();
        LogUtil.debug(TAG, "onCreate:" + config);
    }

    @Override
    public Bundle onDestroy(Bundle params) {
        Bundle result = new Bundle();
        // 3: cancelled, 1: finished
        ProgressHelper.putBRResult(result, mIsCancel ? 3 : 1);
        ProgressHelper.putMaxCount(result, mMaxCount);
        // This is 0 if onRestore returned early or was cancelled before its pass, and 1 after the
        // pass.
        ProgressHelper.putCompletedCount(result, mCompleteCount);

        LogUtil.debug(TAG, "onDestroy:" + result);
        return result;
    }

    @Override
    public void onPause(Bundle params) {
        LogUtil.debug(TAG, "onPause");
        // Only sets the flag; onRestore checks it at the top of each pass, so a pass already
        // running still completes.
        mIsPause = true;
    }

    @Override
    public Bundle onPrepare(Bundle params) {
        // Null here makes onRestore skip all work.
        mContent = getContent(StepBackupRestoreUtils.getBackupRestorePath(mRestoreConfig.getRestoreRootPath()));

        Bundle result = new Bundle();
        ProgressHelper.putMaxCount(result, mMaxCount);
        LogUtil.debug(TAG, "onPrepare:" + result);

        return result;
    }

    @Override
    public Bundle onPreview(Bundle params) {
        LogUtil.debug(TAG, "onPreview");
        // No preview data is offered.
        return null;
    }

    @Override
    public void onRestore(Bundle params) {
        // Covers both a failed read (null) and an empty file; no progress is sent, so onDestroy
        // reports 0 completed.
        if (TextUtils.isEmpty(mContent)) {
            LogUtil.debug(TAG, "onRestore content is empty");
            return;
        }

        boolean hadRestore = HealthServiceApplication.getHadRestoreStepData();
        boolean hadAssistantScreenCalled = HealthServiceApplication.getHadAssistantScreenCalled();
        LogUtil.debug(TAG, "onRestore. pid:" + android.os.Process.myPid()
                + " hadRestoreStepData:" + hadRestore + " hadAssistantScreenCalled:" + hadAssistantScreenCalled);
        // If the assistant-screen flag was already set, both application flags are cleared;
        // otherwise only the had-restore flag is set to true.
        if (hadAssistantScreenCalled) {
            HealthServiceApplication.setHadRestoreStepData(false);
            HealthServiceApplication.setHadAssistantScreenCalled(false);
        } else {
            HealthServiceApplication.setHadRestoreStepData(true);
        }

        StepRestoreHelper restoreHelper = new StepRestoreHelper(new StepDao(getContext()));

        if (mMaxCount > 0) {
            // With mMaxCount 1 the check passes at 0 < 1 and fails at 1 < 1, so one pass at most.
            while (!mIsCancel && (mCompleteCount < mMaxCount)) {
                synchronized (mPauseLock) {
                    // Waits in a loop so a wakeup or a caught interrupt re-checks the flag rather
                    // than resuming while still paused.
                    while (mIsPause) {
                        try {
                            LogUtil.debug(TAG, "on pause wait lock here");
                            mPauseLock.wait();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Cancel can arrive during the wait, so it is checked again before any data is
                // written.
                if (mIsCancel) {
                    break;
                }

                restoreHelper.restoreStepData(mContent);

                // Counted only after restoreStepData returns, then sent to the host as completed
                // out of max.
                mCompleteCount++;
                Bundle progressChangeBundle = new Bundle();
                ProgressHelper.putMaxCount(progressChangeBundle, mMaxCount);
                ProgressHelper.putCompletedCount(progressChangeBundle, mCompleteCount);
                getPluginHandler().updateProgress(progressChangeBundle);
            }
        }

        LogUtil.debug(TAG, "onRestore");
    }
}
