/*
 * Runtime checks for casts to Kotlin function types. getFunctionArity works out how many
 * parameters a value takes, isFunctionOfArity and beforeCheckcastToFunctionOfArity compare that
 * with the wanted arity, and every failure goes through the throwCce overloads. Those overloads
 * chain from message text to a ClassCastException, whose stack trace is passed through
 * Intrinsics.sanitizeStackTrace with this class's name before it is thrown.
 */
package kotlin.jvm.internal;

import kotlin.Function;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;
import kotlin.jvm.functions.Function5;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.functions.Function7;
import kotlin.jvm.functions.Function8;
import kotlin.jvm.functions.Function9;
import kotlin.jvm.functions.Function10;
import kotlin.jvm.functions.Function11;
import kotlin.jvm.functions.Function12;
import kotlin.jvm.functions.Function13;
import kotlin.jvm.functions.Function14;
import kotlin.jvm.functions.Function15;
import kotlin.jvm.functions.Function16;
import kotlin.jvm.functions.Function17;
import kotlin.jvm.functions.Function18;
import kotlin.jvm.functions.Function19;
import kotlin.jvm.functions.Function20;
import kotlin.jvm.functions.Function21;
import kotlin.jvm.functions.Function22;

public class FunctionTypeChecks {

    /**
     * Null passes through unchanged; any other value must be a Function of the given arity, or a
     * ClassCastException is thrown.
     */
    public static Object beforeCheckcastToFunctionOfArity(Object instance, int arity) {
        // Example: a Function2 checked for arity 1 gets arity 2, so the cast fails with a message
        // ending "cannot be cast to kotlin.jvm.functions.Function1".
        if (instance != null && !isFunctionOfArity(instance, arity)) {
            throwCce(instance, "kotlin.jvm.functions.Function" + arity);
        }
        return instance;
    }

    /**
     * A FunctionBase reports its own arity; otherwise the first matching FunctionN interface,
     * checked from 0 upward, decides, and -1 means none matched.
     */
    public static int getFunctionArity(Object instance) {
        // FunctionBase is checked first, so its reported arity wins even over a FunctionN
        // interface the same object implements.
        if (instance instanceof FunctionBase) {
            return ((FunctionBase) instance).getArity();
        }
        // The checks run from 0 upward, so an object implementing several FunctionN interfaces
        // gets the lowest N.
        if (instance instanceof Function0) {
            return 0;
        }
        if (instance instanceof Function1) {
            return 1;
        }
        if (instance instanceof Function2) {
            return 2;
        }
        if (instance instanceof Function3) {
            return 3;
        }
        if (instance instanceof Function4) {
            return 4;
        }
        if (instance instanceof Function5) {
            return 5;
        }
        if (instance instanceof Function6) {
            return 6;
        }
        if (instance instanceof Function7) {
            return 7;
        }
        if (instance instanceof Function8) {
            return 8;
        }
        if (instance instanceof Function9) {
            return 9;
        }
        if (instance instanceof Function10) {
            return 10;
        }
        if (instance instanceof Function11) {
            return 11;
        }
        if (instance instanceof Function12) {
            return 12;
        }
        if (instance instanceof Function13) {
            return 13;
        }
        if (instance instanceof Function14) {
            return 14;
        }
        if (instance instanceof Function15) {
            return 15;
        }
        if (instance instanceof Function16) {
            return 16;
        }
        if (instance instanceof Function17) {
            return 17;
        }
        if (instance instanceof Function18) {
            return 18;
        }
        if (instance instanceof Function19) {
            return 19;
        }
        if (instance instanceof Function20) {
            return 20;
        }
        if (instance instanceof Function21) {
            return 21;
        }
        // Anything else, null included, gets -1.
        return instance instanceof Function22 ? 22 : -1;
    }

    /**
     * Also requires kotlin.Function, so a value with the right arity but not of that type fails.
     */
    public static boolean isFunctionOfArity(Object instance, int arity) {
        // The instanceof test runs first, so null and non-function values return false before any
        // arity is computed.
        return (instance instanceof Function) && getFunctionArity(instance) == arity;
    }

    /**
     * The class name tells Intrinsics.sanitizeStackTrace which frames to cut; the test expects the
     * top frame of a thrown exception not to belong to this class.
     */
    private static <T extends Throwable> T sanitizeStackTrace(T t) {
        return Intrinsics.sanitizeStackTrace(t, FunctionTypeChecks.class.getName());
    }

    /**
     * Never returns normally; the return type lets callers write throw throwCce(...).
     */
    public static ClassCastException throwCce(ClassCastException cce) {
        throw sanitizeStackTrace(cce);
    }

    /**
     * The message reads like "java.lang.String cannot be cast to kotlin.jvm.functions.Function1",
     * with "null" for a null instance.
     */
    public static void throwCce(Object instance, String expectedClass) {
        // Example: throwCce("x", "kotlin.jvm.functions.Function0") gives "java.lang.String cannot
        // be cast to kotlin.jvm.functions.Function0".
        throwCce((instance == null ? "null" : instance.getClass().getName()) + " cannot be cast to " + expectedClass);
    }

    public static void throwCce(String message) {
        // Builds the exception and passes it to the overload above, which sanitizes the trace and
        // throws; the outer throw is never reached.
        throw throwCce(new ClassCastException(message));
    }
}
