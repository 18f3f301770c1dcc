// Stand-in for the Zentaria host API: the form (filter of the interface properties) that a feature is shown under;
// the files call nothing on it.
package com.zentaria.applapi;

public interface FeatureForm {
}
