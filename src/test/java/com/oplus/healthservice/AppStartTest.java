/*
 * Boots the app as the process would and checks three outcomes: the application class declared in
 * the manifest is the one created; the last six proxies in ServiceRegistry's private static list
 * are of the expected classes, in the expected order; and the step provider answers a query. The
 * list is read by reflection because it is private, and only its tail is compared, so anything
 * registered earlier does not affect the check.
 */
package com.oplus.healthservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.proxy.manager.ActivityManagerProxy;
import app.proxy.manager.NotificationManagerProxy;
import app.proxy.pkg.PackageManagerProxy;
import app.proxy.session.WindowSessionProxy;
import app.proxy.wifi.WifiManagerProxy;
import app.proxy.window.WindowManagerProxy;
import app.startup.ServiceRegistry;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appBootsFromManifestRegistersProxiesAndProviderAnswers() throws Exception {
        Application app = Device.boot();
        assertTrue(app instanceof HealthServiceApplication);
        Field services = ServiceRegistry.class.getDeclaredField("services");
        services.setAccessible(true);
        List<?> registered = (List<?>) services.get(null);
        List<Class<?>> lastSix = new ArrayList<>();
        // subList assumes at least six entries. A shorter list makes the test fail with an
        // exception instead of an assertion message.
        for (Object proxy : registered.subList(registered.size() - 6, registered.size())) {
            lastSix.add(proxy.getClass());
        }
        assertEquals(Arrays.asList(ActivityManagerProxy.class, PackageManagerProxy.class,
                NotificationManagerProxy.class, WindowSessionProxy.class,
                WifiManagerProxy.class, WindowManagerProxy.class), lastSix);
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://com.oplus.healthservice.stepprovider/step_data"), null, null, null, null)) {
            assertNotNull(cursor);
            // Nothing has been recorded on a fresh boot, so the query must return a cursor with no
            // rows rather than null.
            assertEquals(0, cursor.getCount());
        }
    }
}
