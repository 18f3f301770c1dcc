// Stand-in for the Zentaria host API: the description of a feature's equations for a study, each kept as its text.
package com.zentaria.applapi;

public class EquationDescription extends EquationDisplay {
}
