/*
 * Stand-in for the xyz.truenight latte library, which no registry serves: reads a type argument
 * from a generic superclass.
 */
package xyz.truenight.latte;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Type helpers for classes that capture a type argument by subclassing, as in
 * new Route&lt;String&gt;(...) {}.
 */
public final class TypeToken {

    private TypeToken() {
    }

    /**
     * The first type argument of the class's direct generic superclass.
     *
     * @throws IllegalArgumentException when the superclass has no type arguments
     */
    public static Type getSuperclassTypeParameter(Class<?> subclass) {
        Type superclass = subclass.getGenericSuperclass();
        if (!(superclass instanceof ParameterizedType)) {
            throw new IllegalArgumentException(subclass + " has no type argument on its superclass");
        }
        return ((ParameterizedType) superclass).getActualTypeArguments()[0];
    }
}
