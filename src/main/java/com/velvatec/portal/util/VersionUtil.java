/*
 * Checks whether dotted "major.sub.build" version strings reach one of two fixed thresholds. Each
 * check splits the text on dots and packs the three numbers into one int: major from bit 20 up,
 * sub from bit 10 and build below. It then compares that int with a precomputed threshold. Null
 * input, a part count other than three, or non-numeric parts all give false.
 */
package com.velvatec.portal.util;

import timber.log.Timber;

public class VersionUtil {
    public static String SR6_TEXT = "1.2.170";
    /**
     * Packed form of 1.2.170 is 1048576 + 2048 + 170 = 1050794. This packing keeps version order
     * only while sub and build stay below 1024.
     */
    private static int vSR6 = (1<<20)*1 + (1<<10)*2 + 170;
    private static String notSupportMeshVersion  = "1.2.16";
    private static int nNotSupportMesh = (1<<20)*1 + (1<<10)*2 + 16;

    /**
     * check version above or equal 1.2.170
     * @return  true - yes.   false - no or input error.
     * */
    public static boolean checkAboveSR6(String version) {
        boolean bAboveSR6 = false;

        if(version == null) {
            Timber.e("[checkVersionSR6] input is null");
            return bAboveSR6;
        }
        String[] versions = version.split("\\.");
        if(versions == null || versions.length != 3) {
            Timber.e("[checkVersionSR6] bad input.");
            return bAboveSR6;
        }

        try {
            int major = Integer.parseInt(versions[0]);
            int sub = Integer.parseInt(versions[1]);
            int buildnumber = Integer.parseInt(versions[2]);
            // Example: "1.2.171" packs to 1050795, which reaches 1050794, so the result is true.
            // "1.3.0" packs to 1051648, also true. "1.2.x" throws NumberFormatException here, and
            // the method returns false.
            int total = (major<<20) + (sub<<10) + buildnumber;
            if(total >= vSR6) {
                bAboveSR6 = true;
            }
        } catch (Exception e){
        }

        return bAboveSR6;
    }

    public static boolean checkVersionSupportMesh(String version) {
        boolean bSupportMesh = false;

        if(version == null) {
            Timber.e("[checkVersionSupportMesh] input is null");
            return bSupportMesh;
        }
        String[] versions = version.split("\\.");
        if(versions == null || versions.length != 3) {
            Timber.e("[checkVersionSupportMesh] bad input.");
            return bSupportMesh;
        }

        try {
            int major = Integer.parseInt(versions[0]);
            int sub = Integer.parseInt(versions[1]);
            int buildnumber = Integer.parseInt(versions[2]);
            int total = (major<<20) + (sub<<10) + buildnumber;
            // The comparison is strict, so "1.2.16" itself gives false and "1.2.17" gives true.
            if (total > nNotSupportMesh) {
                bSupportMesh = true;
            }
         } catch (Exception e){
        }

        return bSupportMesh;
    }
}
