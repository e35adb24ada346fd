package kotlin.text;

import java.io.IOException;
import kotlin.jvm.functions.Function1;

public final class h_2 extends t_2 {
    /**
     * Delegates to i_2.a. An IOException from the appendable propagates to the caller.
     */
    public static <T> void a(Appendable appendable, T element, Function1<? super T, ? extends CharSequence> transform) throws IOException {
        i_2.a(appendable, element, transform);
    }

    public static String g(String str, char ch, String other, int mask, Object marker) {
        return r_2.g(str, ch, other, mask, marker);
    }
}
