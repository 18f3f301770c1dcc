// Stand-in for the Zentaria host API: the host's licence check. The stand-in grants no licence: it always answers that
// the licences are not held.
package com.zentaria.util.license;

public final class LicenseChecker {
    private LicenseChecker() {
    }

    /** Whether the licences are held: never, in the stand-in. */
    public static boolean isLicensed(LicenseType[] licenses) {
        return false;
    }
}
