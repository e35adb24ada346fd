package kotlin.jvm.internal;

import kotlin.Function;

/**
 * j_2.b asks for getArity before checking any FunctionN interface.
 */
public interface FunctionBase<R> extends Function<R> {
    int getArity();
}
