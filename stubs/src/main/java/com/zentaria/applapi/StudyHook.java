// Stand-in for the Zentaria host API: what a feature adds to a study (its equations, handlers ...).
package com.zentaria.applapi;

public interface StudyHook {
}
