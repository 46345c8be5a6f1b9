/*
 * Converts state codes to ordinals by subtracting one, so code 3 gives ordinal 2 and code 0 gives
 * -1.
 */
package androidx.constraintlayout.core;

public final class SolverVariable$Type$EnumUnboxingSharedUtility {

    /** Turns a 1-based state code into its 0-based ordinal. */
    public static int ordinal(int code) {
        return code - 1;
    }

}
