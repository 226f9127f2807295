package com.tallavik.android.synapsesdk;

/**
 * The name is sent lower-cased as a unit of the fitness info.
 */
public enum FitnessUnit {
    Metric,
    Imperial,
    Undefined
}
