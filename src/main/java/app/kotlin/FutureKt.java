/*
 * Creates a FutureValue from a value-producing block by handing the block to FutureValues.create.
 */
package app.kotlin;

import app.function.ValueProvider;

public final class FutureKt extends FutureSupportKt {
    public static final <T> FutureValue<T> future(ValueProvider<? extends T> block) {
        return FutureValues.create(block);
    }
}
