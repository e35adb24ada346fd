/*
 * Orders two comparable values so that null sorts before any non-null value, and identical
 * references, including two nulls, compare equal.
 */
package app.compare;

class NullSafeComparison {
    public static final <T extends Comparable<?>> int compareNullable(T t, T t2) {
        if (t == t2) {
            return 0;
        }
        if (t == null) {
            return -1;
        }
        if (t2 == null) {
            return 1;
        }
        return ((Comparable) t).compareTo(t2);
    }
}
