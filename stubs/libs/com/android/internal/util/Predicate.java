/* Stand-in for the Android framework's hidden interface com.android.internal.util.Predicate, not that interface:
 * Fresco 1.3.0 filters its caches with it, and the framework that Robolectric runs (SDK 35) no longer ships it. */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
