package app.kotlin;

/**
 * Empty superclass of FutureKt.
 */
public class FutureSupportKt {
}
