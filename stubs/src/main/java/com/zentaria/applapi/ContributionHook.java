// Stand-in for the Zentaria host API: the contribution hook role that a plug-in class declares; the files call nothing
// on it.
package com.zentaria.applapi;

public interface ContributionHook {
}
