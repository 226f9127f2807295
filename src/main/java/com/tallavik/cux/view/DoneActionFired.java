/*
 * Single callback, invoked when a done action fires.
 */
package com.tallavik.cux.view;

public interface DoneActionFired {
    void onDoneActionFired();
}
