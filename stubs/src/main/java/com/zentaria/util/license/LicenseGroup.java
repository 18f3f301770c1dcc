// Stand-in for the Zentaria host API: see LicenseSet (the same list of alternatives under its other name).
package com.zentaria.util.license;

public class LicenseGroup extends LicenseSet {
    public LicenseGroup(LicenseRequirement[] licenses) {
        super(licenses);
    }
}
