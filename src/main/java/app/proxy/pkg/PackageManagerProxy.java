package app.proxy.pkg;

import android.content.pm.IPackageManager;

import app.proxy.ServiceProxy;

/**
 * 包管理器
 * */
public class PackageManagerProxy extends ServiceProxy<IPackageManager> {

}
