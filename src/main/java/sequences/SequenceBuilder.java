/*
 * Builds a lazy Sequence whose every iterator holds its own state and computes values one at a
 * time.
 */
package sequences;

import java.util.Iterator;
import java.util.NoSuchElementException;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class SequenceBuilder {
    /**
     * Yields seedFunction's value, then nextFunction of the value before, and stops at the first
     * null. Each iterator starts again from the seed.
     */
    public static <T> Sequence<T> generateSequence(final Function0<? extends T> seedFunction, final Function1<? super T, ? extends T> nextFunction) {
        return () -> new Iterator<T>() {
            private T nextItem;
            // -2 before the seed is read, -1 when the next value is still to be computed,
            // 0 at the end, 1 when nextItem holds the next value.
            private int state = -2;

            private void calcNext() {
                // From -2 it reads the seed; otherwise it feeds the last value back in. For
                // example, seed 3 with i > 1 ? i - 1 : null gives 3, 2, 1 and then null.
                nextItem = state == -2 ? seedFunction.invoke() : nextFunction.invoke(nextItem);
                state = nextItem == null ? 0 : 1;
            }

            @Override
            public boolean hasNext() {
                if (state < 0) {
                    calcNext();
                }
                return state == 1;
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                // Marking the value consumed makes the next hasNext compute the following one;
                // repeated hasNext calls compute nothing new.
                state = -1;
                return nextItem;
            }
        };
    }
}
