// Stand-in for the Zentaria host API: LaTeX text of an equation, built piece by piece (an EquationBuilder).
package com.zentaria.applapi;

public class TextBuilder extends EquationBuilder {
}
