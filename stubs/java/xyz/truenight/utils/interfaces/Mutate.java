/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: a function from one
 * value to another.
 */
package xyz.truenight.utils.interfaces;

/**
 * Turns a value of type T into a result of type R.
 */
public interface Mutate<R, T> {

    R call(T data);
}
