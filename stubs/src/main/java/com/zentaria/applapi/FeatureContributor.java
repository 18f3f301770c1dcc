// Stand-in for the Zentaria host API: the feature contributor role that a plug-in class declares; the files call
// nothing on it.
package com.zentaria.applapi;

public interface FeatureContributor {
}
