/*
 * A functional interface that maps an instance of T to a long key, for use as a lambda or method
 * reference.
 */
package app.glide.util;

@FunctionalInterface
public interface LongExtractor<T> {

    long getKey(T instance);

}
