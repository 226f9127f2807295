/* Stand-in for the SpeedView library; not that library. */
package com.github.anastr.speedviewlib.util;

public interface OnPrintTickLabel {

    /** The label drawn at tick number tickPosition (0 at the start of the scale), whose value is tick. */
    CharSequence getTickLabel(int tickPosition, float tick);
}
