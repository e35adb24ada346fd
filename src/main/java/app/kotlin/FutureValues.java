/*
 * Adapts a ValueProvider to CompletableFuture.supplyAsync, which runs it on the default async
 * executor, and exposes join as the FutureValue's get.
 */
package app.kotlin;

import app.function.ValueProvider;

import java.util.concurrent.CompletableFuture;

public class FutureValues {
    /**
     * Starts the block at once on another thread. get() rethrows what the block threw, wrapped in
     * a CompletionException.
     */
    public static <T> FutureValue<T> create(ValueProvider<? extends T> block) {
        CompletableFuture<T> future = CompletableFuture.supplyAsync(block::get);
        return future::join;
    }
}
