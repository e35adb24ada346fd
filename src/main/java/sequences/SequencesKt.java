/*
 * Static entry points for sequences that forward their arguments unchanged. generateSequence goes
 * to SequenceBuilder with the seed function and the next-value function, and map goes to
 * TransformSequences with the source and the mapper.
 */
package sequences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SequencesKt extends TransformSequences {
    public static <T> Sequence<T> generateSequence(Function0<? extends T> function0, Function1<? super T, ? extends T> function1) {
        return SequenceBuilder.generateSequence(function0, function1);
    }

    public static <T, R> Sequence<R> map(Sequence<? extends T> sequence, Function1<? super T, ? extends R> function1) {
        return TransformSequences.map(sequence, function1);
    }
}
