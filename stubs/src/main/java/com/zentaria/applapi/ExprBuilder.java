// Stand-in for the Zentaria host API: LaTeX text of an equation side, built piece by piece (an EquationBuilder).
package com.zentaria.applapi;

public class ExprBuilder extends EquationBuilder {
}
