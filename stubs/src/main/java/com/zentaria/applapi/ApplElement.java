// Stand-in for the Zentaria host API: a hook that a feature carries by default (its model hooks are such items); the
// files call nothing on it.
package com.zentaria.applapi;

public interface ApplElement {
}
