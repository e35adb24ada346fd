package app.proxy.manager;

import android.app.IActivityManager;

import app.proxy.ServiceProxy;

/**
 * ActivityManager 代理
 * */
public class ActivityManagerProxy extends ServiceProxy<IActivityManager> {

}
