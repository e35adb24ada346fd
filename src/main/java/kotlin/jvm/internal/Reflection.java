/*
 * Gives compiler-generated code one static entry point for Kotlin reflection objects. When the
 * class is first loaded, the static block tries to create the full reflection factory by class
 * name and otherwise uses the plain ReflectionFactory. That choice is made once, and every static
 * method then forwards its argument to the same factory instance.
 */
package kotlin.jvm.internal;

import kotlin.reflect.KClass;
import kotlin.reflect.KFunction;
import kotlin.reflect.KMutableProperty0;
import kotlin.reflect.KMutableProperty1;
import kotlin.reflect.KMutableProperty2;
import kotlin.reflect.KProperty0;
import kotlin.reflect.KProperty1;
import kotlin.reflect.KProperty2;

public class Reflection {
    private static final ReflectionFactory factory;
    private static final KClass[] EMPTY_K_CLASS_ARRAY;

    static {
        ReflectionFactory impl = null;
        try {
            // Loading by name keeps the full reflection library optional. If it is absent, has no
            // accessible no-argument constructor, or is not a ReflectionFactory, the exception is
            // caught and impl stays null.
            impl = (ReflectionFactory) Class.forName("kotlin.reflect.jvm.internal.ReflectionFactoryImpl").newInstance();
        } catch (ClassCastException | ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            // falls back to the plain factory below
        }
        factory = impl == null ? new ReflectionFactory() : impl;
        EMPTY_K_CLASS_ARRAY = new KClass[0];
    }

    public static KFunction function(FunctionReference function) {
        return factory.function(function);
    }

    public static KClass getOrCreateKotlinClass(Class jClass) {
        return factory.getOrCreateKotlinClass(jClass);
    }

    public static KMutableProperty0 mutableProperty0(MutablePropertyReference0 p) {
        return factory.mutableProperty0(p);
    }

    public static KMutableProperty1 mutableProperty1(MutablePropertyReference1 p) {
        return factory.mutableProperty1(p);
    }

    public static KMutableProperty2 mutableProperty2(MutablePropertyReference2 p) {
        return factory.mutableProperty2(p);
    }

    public static KProperty0 property0(PropertyReference0 p) {
        return factory.property0(p);
    }

    public static KProperty1 property1(PropertyReference1 p) {
        return factory.property1(p);
    }

    public static KProperty2 property2(PropertyReference2 p) {
        return factory.property2(p);
    }

    public static String renderLambdaToString(FunctionBase function) {
        return factory.renderLambdaToString(function);
    }

    /**
     * A separate overload for Lambda arguments; ReflectionFactory routes it to the FunctionBase
     * rendering.
     */
    public static String renderLambdaToString(Lambda lambda) {
        return factory.renderLambdaToString(lambda);
    }
}
