/*
 * A functional interface that receives one result value; createMosaicAsync delivers its bitmap
 * through it.
 */
package app.glide.util;

@FunctionalInterface
public interface ResultCallback<T> {
    void accept(T value);
}
