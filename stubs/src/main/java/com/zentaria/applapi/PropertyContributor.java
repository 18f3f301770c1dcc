// Stand-in for the Zentaria host API: the property contributor role that a plug-in class declares; the files call
// nothing on it.
package com.zentaria.applapi;

public interface PropertyContributor {
}
