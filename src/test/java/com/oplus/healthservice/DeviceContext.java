/*
 * Routes checkCallingPermission to checkPermission using Binder's calling pid and uid, so a grant
 * made for another app's uid through Device.asOtherApp decides the outcome.
 */
package com.oplus.healthservice;

import android.os.Binder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The device's permission check: a calling-permission check asks about the binder caller, as
 * Android does, where Robolectric's asks about the app itself.
 */
@Implements(className = "android.app.ContextImpl")
public class DeviceContext extends ShadowContextImpl {
    @Implementation
    @Override
    protected int checkCallingPermission(String permission) {
        return checkPermission(permission, Binder.getCallingPid(), Binder.getCallingUid());
    }
}
