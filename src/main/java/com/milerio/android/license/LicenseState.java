/*
 * Integer constants for license states. PENDING and UNLICENSED are aliases, so a pending license
 * compares equal to DISTRIBUTED and an unlicensed one to ERROR.
 */
package com.milerio.android.license;

/**
 * License states returned by {@link LicenseInfo#getStateFor(long)}.
 */
public final class LicenseState {

    public static final int ERROR = -1;

    public static final int DISTRIBUTED = 0;

    public static final int ACTIVE = 1;

    public static final int EXPIRED = 2;

    /** Validation running: the state of a not yet validated license. */
    public static final int PENDING = DISTRIBUTED;

    /** No usable license: the state of an erroneous license. */
    public static final int UNLICENSED = ERROR;

    /**
     * Private constructor: the class holds constants only and is never instantiated.
     */
    private LicenseState() {
    }
}
