// Stand-in for the Zentaria host API: licences of which any one is accepted; the host checks them, not this.
package com.zentaria.util.license;

import java.util.Arrays;

public class LicenseSet implements LicenseRequirement {
    private final License[] licenses;

    public LicenseSet(License[] licenses) {
        this.licenses = licenses.clone();
    }

    @Override
    public String toString() {
        return "any of " + Arrays.toString(licenses);
    }
}
