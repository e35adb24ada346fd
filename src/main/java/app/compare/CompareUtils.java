/*
 * Exposes null-safe ordering of comparable values by delegating to NullSafeComparison.
 */
package app.compare;

public final class CompareUtils extends CompareSupport {

    public static final <T extends Comparable<?>> int compareNullable(T t, T t2) {
        return NullSafeComparison.compareNullable(t, t2);
    }
}
