package app.proxy.window;

import android.view.IWindowSession;

import app.proxy.ServiceProxy;

/**
 * 窗口管理器Proxy
 * */
public class WindowSessionProxy extends ServiceProxy<IWindowSession> {
}
