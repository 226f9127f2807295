/* Stand-in for Crashlytics (a crash-reporting service); not that library. It reports nothing. */
package com.crashlytics.android;

public class Crashlytics {
}
