/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: a predicate.
 */
package xyz.truenight.utils.interfaces;

/**
 * Tells whether a value passes.
 */
public interface Filter<T> {

    boolean accept(T item);
}
