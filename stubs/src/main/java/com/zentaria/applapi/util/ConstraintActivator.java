// Stand-in for the Zentaria host API: a condition under which a constraint of a feature is active.
package com.zentaria.applapi.util;

public class ConstraintActivator {
}
