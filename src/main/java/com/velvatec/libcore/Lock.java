package com.velvatec.libcore;

/**
 * A gate that threads wait on until another thread opens it, with the outcome of that opening.
 * A new lock is closed.
 */
public class Lock {

    private final String name;
    private boolean closed = true;
    private boolean success;

    public Lock(String name) {
        this.name = name;
    }

    public synchronized void close() {
        closed = true;
        success = false;
    }

    /**
     * Opens the gate with success.
     */
    public synchronized void open() {
        release(true);
    }

    /**
     * Opens the gate with failure.
     */
    public synchronized void failOpen() {
        release(false);
    }

    private void release(boolean result) {
        success = result;
        closed = false;
        notifyAll();
    }

    /**
     * Waits until the gate is open or the time is up; true if it was opened in time.
     */
    public synchronized boolean block(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        long left = timeoutMs;
        while (closed && left > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return !closed;
            }
            left = end - System.currentTimeMillis();
        }
        return !closed;
    }

    /**
     * Waits until the gate is open.
     */
    public synchronized void block() {
        while (closed) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized boolean isSuccess() {
        return success;
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    @Override
    public String toString() {
        return name;
    }
}
