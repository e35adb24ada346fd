/*
 * Empty package-private final class that declares no fields or methods.
 */
package kotlin.jvm.internal;

final class d_2 {
}
