/* Stand-in for the SpeedView library; not that library. */
package com.github.anastr.speedviewlib.util;

import com.github.anastr.speedviewlib.Gauge;

public interface OnSpeedChangeListener {

    /** The needle moved: up or down, and by trembling or on its way to a new speed. */
    void onSpeedChange(Gauge gauge, boolean isSpeedUp, boolean isByTremble);
}
