package com.velvatec.libcore.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import timber.log.Timber;

/**
 * Timber tree that forwards log output to an SLF4J logger.
 */
public class FileLoggingTree extends Timber.DebugTree {

    /**
     * Static, so every instance of this tree writes to the same SLF4J logger.
     */
    private static Logger logger = LoggerFactory.getLogger(FileLoggingTree.class);

    /**
     * Each entry is written as "tag: message". A throwable's stack trace goes out as a second
     * entry at the same level, unless the message already holds it. Priorities outside VERBOSE to ERROR, such as ASSERT, match no case
     * and are dropped.
     */
    @Override
    protected void log(int priority, String tag, String message, Throwable t) {
        String logMessage = String.format("%s: %s", tag, message);
        // An empty string means no separate trace is needed, so the level checks below skip the second entry.
        String stackTrace = "";
        if (t != null) {
            stackTrace = stackTraceToString(t);
            if (message != null && message.contains(stackTrace)) {
                stackTrace = "";
            }
        }
        switch(priority) {
            case Log.VERBOSE:
                logger.trace(logMessage);
                if (!stackTrace.isEmpty()) {
                    logger.trace(stackTrace);
                }
                break;
            case Log.DEBUG:
                logger.debug(logMessage);
                if (!stackTrace.isEmpty()) {
                    logger.debug(stackTrace);
                }
                break;
            case Log.INFO:
                logger.info(logMessage);
                if (!stackTrace.isEmpty()) {
                    logger.info(stackTrace);
                }
                break;
            case Log.WARN:
                logger.warn(logMessage);
                if (!stackTrace.isEmpty()) {
                    logger.warn(stackTrace);
                }
                break;
            case Log.ERROR:
                logger.error(logMessage);
                if (!stackTrace.isEmpty()) {
                    logger.error(stackTrace);
                }
                break;
        }
    }

    /**
     * Holds the full printStackTrace text, including any causes.
     */
    private static String stackTraceToString(Throwable throwable) {
        Writer writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
