// Stand-in for the Zentaria host API: the equations and formulas that a feature adds to a study's display.
package com.zentaria.applapi;

public class StudyExtension extends StudyHandler {
}
