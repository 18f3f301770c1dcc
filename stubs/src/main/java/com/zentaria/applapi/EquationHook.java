// Stand-in for the Zentaria host API: a hook through which a feature contributes its equations.
package com.zentaria.applapi;

public interface EquationHook {
}
