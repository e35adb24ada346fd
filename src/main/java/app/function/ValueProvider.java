/*
 * A single-method interface, so a lambda or method reference can supply the value.
 */
package app.function;

/**
 * A block that computes one value.
 */
public interface ValueProvider<T> {
    T get();
}
