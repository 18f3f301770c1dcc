// Stand-in for the Zentaria host API: the applicability check role that a plug-in class declares; the files call
// nothing on it.
package com.zentaria.applapi;

public interface ApplicabilityCheck {
}
