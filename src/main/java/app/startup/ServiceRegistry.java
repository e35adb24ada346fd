/*
 * Holds a process-wide list of system-service proxy objects, which init fills.
 */
package app.startup;

import android.app.Application;
import android.content.Context;

import app.proxy.manager.ActivityManagerProxy;
import app.proxy.manager.NotificationManagerProxy;
import app.proxy.pkg.PackageManagerProxy;
import app.proxy.session.WindowSessionProxy;
import app.proxy.wifi.WifiManagerProxy;
import app.proxy.window.WindowManagerProxy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 服务注册器
 * */
public class ServiceRegistry {

    /**
     * The copy-on-write list lets readers iterate without locking while registration appends to
     * it.
     */
    private static List<Object> services = new CopyOnWriteArrayList<Object>();

    static void init(Context context) {
        Application app = null;
        if (context instanceof Application) {
            app = (Application) context;
        } else {
            // Any context that is not an Application is resolved to its application context; a
            // null context throws here.
            app = (Application) context.getApplicationContext();
        }
        // Each call appends six new proxies, and nothing removes or deduplicates earlier ones.
        registerServices();
    }

    /** 注册服务 */
    private static void registerServices() {
        services.add(new ActivityManagerProxy());
        services.add(new PackageManagerProxy());
        services.add(new NotificationManagerProxy());
        services.add(new WindowSessionProxy());
        services.add(new WifiManagerProxy());
        services.add(new WindowManagerProxy());
    }
}
