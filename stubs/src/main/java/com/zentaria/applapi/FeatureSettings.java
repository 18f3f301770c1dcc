// Stand-in for the Zentaria host API: settings that decide when a feature is available or active (its conditions).
package com.zentaria.applapi;

public interface FeatureSettings {
}
