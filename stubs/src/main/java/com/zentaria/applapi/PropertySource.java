// Stand-in for the Zentaria host API: the property source role that a plug-in class declares; the files call nothing on
// it.
package com.zentaria.applapi;

public interface PropertySource {
}
