/*
 * A single-method interface; FutureValues.create implements it with CompletableFuture::join.
 */
package app.kotlin;

/**
 * A value being computed on another thread; get() waits for it.
 */
public interface FutureValue<T> {
    T get();
}
