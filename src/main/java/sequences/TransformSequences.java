/*
 * Wraps a Sequence so that each iterator it makes pulls from a fresh source iterator and maps
 * elements one at a time.
 */
package sequences;

import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public class TransformSequences {
    /**
     * Lazy: transform runs on each element only as the iterator reaches it.
     */
    public static <T, R> Sequence<R> map(final Sequence<? extends T> sequence, final Function1<? super T, ? extends R> transform) {
        return () -> new Iterator<R>() {
            private final Iterator<? extends T> source = sequence.iterator();

            @Override
            public boolean hasNext() {
                return source.hasNext();
            }

            @Override
            public R next() {
                // source.next runs before transform, so an exhausted source throws its own
                // exception and transform is never called.
                return transform.invoke(source.next());
            }
        };
    }
}
