/*
 * Chooses how one element is written to an Appendable; the order of the tests decides which rule
 * applies when more than one could.
 */
package kotlin.text;

import java.io.IOException;
import kotlin.jvm.functions.Function1;

final class AppendableHelpers {
    /**
     * Appends transform(element) when a transform is given; otherwise a CharSequence or Character
     * as it is, and anything else, null included, as its string.
     */
    static <T> void appendElement(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform) throws IOException {
        if (transform != null) {
            appendable.append(transform.invoke(element));
        } else if (element instanceof CharSequence) {
            appendable.append((CharSequence) element);
        } else if (element instanceof Character) {
            appendable.append((Character) element);
        } else {
            // The generic element resolves to String.valueOf(Object), so null appends "null"
            // rather than throwing.
            appendable.append(String.valueOf(element));
        }
    }
}
