package app.proxy.manager;

import android.app.INotificationManager;

import app.proxy.ServiceProxy;

/**
 * 通知管理
 * */
public class NotificationManagerProxy extends ServiceProxy<INotificationManager> {

}
