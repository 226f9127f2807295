package com.velvatec.libportal.beacon;

import android.os.Build;

public class ChipsetChecker {

    /*
     * Returns true when the hardware name starts with "mt" (MediaTek chipsets).
     */
    public static boolean isMediaTekChipset() {
        // Lowercasing uses the default locale; the prefix matches in any case.
        return Build.HARDWARE.toLowerCase().startsWith("mt");
    }
}
