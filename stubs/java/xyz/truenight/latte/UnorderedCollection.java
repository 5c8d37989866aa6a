/*
 * Stand-in for the xyz.truenight latte library, which no registry serves: marks a collection field
 * whose element order does not matter for Latte.equal.
 */
package xyz.truenight.latte;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Latte.equal compares the annotated collection as a multiset: same elements, any order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface UnorderedCollection {
}
