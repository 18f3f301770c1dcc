// Stand-in for the Zentaria host API: the mode filter role that a plug-in class declares; the files call nothing on it.
package com.zentaria.applapi;

public interface ModeFilter extends FeatureForm {
}
