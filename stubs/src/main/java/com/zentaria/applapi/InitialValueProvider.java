// Stand-in for the Zentaria host API: the initial value provider role that a plug-in class declares; the files call
// nothing on it.
package com.zentaria.applapi;

public interface InitialValueProvider {
}
