package com.tallavik.android.synapsesdk;

/**
 * The v5 user data: the v7 bean with a single fitness unit, kept as the weight unit.
 */
public class UserData extends UserDataV7 {

    public FitnessUnit GetFitnessUnit() {
        return GetWeightFitnessUnit();
    }

    public boolean HasFitnessUnit() {
        return HasWeightFitnessUnit();
    }
}
