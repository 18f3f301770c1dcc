// Stand-in for the Zentaria host API: the equations of a boundary condition, shown for a study.
package com.zentaria.applapi;

public class ApplEquation extends EquationDisplay {
}
