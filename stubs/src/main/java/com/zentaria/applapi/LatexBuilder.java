// Stand-in for the Zentaria host API: LaTeX text of an equation line, built piece by piece (an EquationBuilder).
package com.zentaria.applapi;

public class LatexBuilder extends EquationBuilder {
}
