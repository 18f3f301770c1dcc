// Stand-in for the Zentaria host API: what a feature contributes to a study's display (equations, formulas).
package com.zentaria.applapi;

public class StudyContribution extends StudyExtension {
}
