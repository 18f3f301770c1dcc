// Stand-in for the Zentaria host API: a licence that a feature lists as accepted; the host checks it, not this.
package com.zentaria.util.license;

public interface License {
}
