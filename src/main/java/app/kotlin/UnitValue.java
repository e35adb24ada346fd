/*
 * Singleton Unit marker: the private constructor leaves INSTANCE as the only instance.
 */
package app.kotlin;

public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }

    public String toString() {
        return "kotlin.Unit";
    }
}
