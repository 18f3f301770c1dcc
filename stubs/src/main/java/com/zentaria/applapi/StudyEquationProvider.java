// Stand-in for the Zentaria host API: the study equation provider role that a plug-in class declares; the files call
// nothing on it.
package com.zentaria.applapi;

public interface StudyEquationProvider {
}
