package kotlin.jvm.internal;

import kotlin.Function;

/**
 * FunctionTypeChecks.getFunctionArity asks for getArity before checking any FunctionN interface.
 */
public interface FunctionBase<R> extends Function<R> {
    int getArity();
}
