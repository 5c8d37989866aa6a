/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: a callback that takes
 * one value.
 */
package xyz.truenight.utils.interfaces;

/**
 * Receives one value, usually the result of an asynchronous step.
 */
public interface Consumer<T> {

    void consume(T data);
}
