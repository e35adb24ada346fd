/*
 * Proxy over the Wi-Fi manager interface that adds nothing to ServiceProxy.
 */
package app.proxy.wifi;

import android.net.wifi.IWifiManager;

import app.proxy.ServiceProxy;

public class WifiManagerProxy extends ServiceProxy<IWifiManager> {
}
