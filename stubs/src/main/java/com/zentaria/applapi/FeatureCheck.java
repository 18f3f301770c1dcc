// Stand-in for the Zentaria host API: the check that decides whether a feature applies; the files call nothing on it.
package com.zentaria.applapi;

public interface FeatureCheck {
}
