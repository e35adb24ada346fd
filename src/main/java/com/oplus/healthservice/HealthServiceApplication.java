/*
 * Two process-wide flags coordinate the restore paths. They are static, so they last as long as
 * the process, and volatile, so a write on one thread is seen by the next read on another.
 * RestoreByAsHelper clears the backup flag when it finds it set, and sets the assistant-screen
 * flag before writing.
 */
package com.oplus.healthservice;

import android.app.Application;

import app.startup.StartupGuard;

/**
 * The app's Application. It also keeps, for this process, which of the two restores of step data
 * (the backup restore and the assistant screen's) has run.
 */
public class HealthServiceApplication extends Application {
    private static volatile boolean sHadRestoreStepData;
    private static volatile boolean sHadAssistantScreenCalled;

    @Override
    public void onCreate() {
        super.onCreate();
        StartupGuard.checkAndInit(this);
    }

    public static boolean getHadRestoreStepData() {
        return sHadRestoreStepData;
    }

    public static void setHadRestoreStepData(boolean hadRestoreStepData) {
        sHadRestoreStepData = hadRestoreStepData;
    }

    public static boolean getHadAssistantScreenCalled() {
        return sHadAssistantScreenCalled;
    }

    public static void setHadAssistantScreenCalled(boolean hadAssistantScreenCalled) {
        sHadAssistantScreenCalled = hadAssistantScreenCalled;
    }
}
