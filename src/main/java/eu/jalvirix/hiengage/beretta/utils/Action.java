package eu.jalvirix.hiengage.beretta.utils;

/**
 * A callback that receives one value.
 */
public interface Action<T> {
    /**
     * Takes one value and returns nothing.
     */
    void call(T t);
}
