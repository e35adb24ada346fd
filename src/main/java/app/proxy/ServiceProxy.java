package app.proxy;

import java.util.concurrent.locks.ReentrantLock;

/**
 * Base for service proxies, extended by subclasses
 * @param <T> Proxy interface
 * */
public abstract class ServiceProxy<T> {
    /**
     * Protected, so instances are created only through subclasses.
     */
    protected ServiceProxy() {
        new ThreadLocal<>();
        new ReentrantLock(true);
    }
}
