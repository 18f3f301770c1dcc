// Stand-in for the Zentaria host API: the licences that species features list by name; nothing here grants one.
package com.zentaria.util.license;

public enum ScalingSysLicenses implements LicenseRequirement {
    ALTERNATIVE, CHEMICAL, CONVECTION_DIFFUSION, DIFFUSION, PRIMARY, TRANSPORT
}
