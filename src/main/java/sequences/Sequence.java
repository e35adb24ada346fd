/*
 * Describes a source of T values that are read through the Iterator it returns.
 */
package sequences;

import java.util.Iterator;

public interface Sequence<T> {
    Iterator<T> iterator();
}
