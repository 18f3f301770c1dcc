// Stand-in for the Zentaria host API: the feature maker role that a plug-in class declares; the files call nothing on
// it.
package com.zentaria.applapi;

public interface FeatureMaker {
}
