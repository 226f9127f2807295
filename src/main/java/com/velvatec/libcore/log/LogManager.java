package com.velvatec.libcore.log;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

import timber.log.Timber;

/**
 * Sets up the app's logging: Timber to logcat and, through {@link FileLoggingTree}, to SLF4J.
 */
public class LogManager {

    public static void init(Context context) {
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree(), new FileLoggingTree());
        }
    }

    /**
     * The stack trace of a throwable as text.
     */
    public static String getStackString(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
