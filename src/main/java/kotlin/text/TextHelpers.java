/*
 * Public face of the package-private text helpers: both methods pass every argument on unchanged,
 * so they behave exactly as AppendableHelpers and SubstringHelpers do.
 */
package kotlin.text;

import java.io.IOException;
import kotlin.jvm.functions.Function1;

public final class TextHelpers extends TextHelpersBase {
    /**
     * Delegates to AppendableHelpers.appendElement. An IOException from the appendable propagates
     * to the caller.
     */
    public static <T> void appendElement(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform) throws IOException {
        AppendableHelpers.appendElement(appendable, element, transform);
    }

    /**
     * Example: mask 0 with other "missing" returns "missing" for a string that lacks ch.
     */
    public static String substringBefore(String str, char ch, String other, int mask, Object marker) {
        return SubstringHelpers.substringBefore(str, ch, other, mask, marker);
    }
}
