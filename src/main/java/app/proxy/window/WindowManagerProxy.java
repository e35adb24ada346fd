package app.proxy.window;

import android.view.IWindowManager;

import app.proxy.ServiceProxy;

/**
 * 窗口管理器Proxy
 * */
public class WindowManagerProxy extends ServiceProxy<IWindowManager> {
}
