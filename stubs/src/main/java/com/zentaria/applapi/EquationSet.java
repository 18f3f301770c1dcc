// Stand-in for the Zentaria host API: a set of equations shown for a study, each kept as its text.
package com.zentaria.applapi;

public class EquationSet extends EquationDisplay {
}
