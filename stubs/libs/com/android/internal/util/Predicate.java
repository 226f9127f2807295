package com.android.internal.util;

/**
 * Stand-in for the platform's hidden Predicate interface, which Fresco 1.3.0 uses and Android 35 no longer ships.
 * It is not the platform class.
 */
public interface Predicate<T> {
    boolean apply(T t);
}
