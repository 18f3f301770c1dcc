// Stand-in for the Zentaria host API: a licence requirement that a feature lists; the host checks it, not this.
package com.zentaria.util.license;

public interface LicenseRequirement extends License {
}
