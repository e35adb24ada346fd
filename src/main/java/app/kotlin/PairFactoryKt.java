/*
 * Builds a Kotlin Pair that holds the two given values in order.
 */
package app.kotlin;

import kotlin.Pair;

public final class PairFactoryKt {
    public static final <A, B> Pair<A, B> pairOf(A a, B b) {
        return new Pair<>(a, b);
    }
}
