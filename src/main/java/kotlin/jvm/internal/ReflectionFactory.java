/*
 * Plain reflection factory used when no richer one is loaded. Function and property lookups hand
 * back the reference object unchanged, classes are wrapped in a new ClassReference on every call,
 * and lambdas are rendered from their first generic interface.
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

public class ReflectionFactory {
    public KFunction function(FunctionReference functionReference) {
        return functionReference;
    }

    public KClass getOrCreateKotlinClass(Class cls) {
        return new ClassReference(cls);
    }

    public KMutableProperty0 mutableProperty0(MutablePropertyReference0 mutablePropertyReference0) {
        return mutablePropertyReference0;
    }

    public KMutableProperty1 mutableProperty1(MutablePropertyReference1 mutablePropertyReference1) {
        return mutablePropertyReference1;
    }

    public KMutableProperty2 mutableProperty2(MutablePropertyReference2 mutablePropertyReference2) {
        return mutablePropertyReference2;
    }

    public KProperty0 property0(PropertyReference0 propertyReference0) {
        return propertyReference0;
    }

    public KProperty1 property1(PropertyReference1 propertyReference1) {
        return propertyReference1;
    }

    public KProperty2 property2(PropertyReference2 propertyReference2) {
        return propertyReference2;
    }

    public String renderLambdaToString(FunctionBase f) {
        // Takes the first interface the lambda's class declares, in its generic form, for example
        // kotlin.jvm.functions.Function1<java.lang.String, kotlin.Unit>.
        String string = f.getClass().getGenericInterfaces()[0].toString();
        // The prefix is 21 characters long, so the example becomes Function1<java.lang.String,
        // kotlin.Unit>; strings without the prefix are returned as they are.
        return string.startsWith("kotlin.jvm.functions.") ? string.substring(21) : string;
    }

    public String renderLambdaToString(Lambda lambda) {
        return renderLambdaToString((FunctionBase) lambda);
    }
}
