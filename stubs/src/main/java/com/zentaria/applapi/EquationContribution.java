// Stand-in for the Zentaria host API: what a feature hands on to show its equations in a study.
package com.zentaria.applapi;

public interface EquationContribution {
}
