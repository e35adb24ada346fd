package app.proxy.session;

import android.view.IWindowSession;

import app.proxy.ServiceProxy;

/**
 * 窗口会话Proxy
 * */
public class WindowSessionProxy extends ServiceProxy<IWindowSession> {
}
