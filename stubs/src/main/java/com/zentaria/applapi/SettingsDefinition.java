// Stand-in for the Zentaria host API: a set of settings that a feature hands on; the host runs its property steps.
package com.zentaria.applapi;

public interface SettingsDefinition extends FeatureHook {
}
