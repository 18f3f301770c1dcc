/*
 * Validates one species node and swaps it for a CompoundFormula in its parent's slot: the optional
 * coefficient and trailing charge set up the formula, and the middle child is resolved against
 * elements to fill it.
 */
package com.zentaria.transport.reaction.parser;

import com.zentaria.util.exceptions.FlException;

public class SpeciesNode extends ParseNode
{
  public SpeciesNode(int kind) {
    super(kind);
  }

  public void validate(int pos, String[] species, String[] symbols, String[] elements) {
    setImage(getText());
    super.validate(pos, species, symbols, elements);

    double n = 1;
    int m = 0;

    // kind 6 is "Coefficient" in nodeNames
    if (getChildNode(0).getKind()==6) {
      n = ((Coefficient) getChildNode(0)).getValue();
      m = 1;
    }

    String charge = "";

    // Children are an optional coefficient, the term at m, and an optional charge, so the charge
    // exists only when there are m + 2 children.
    if (getChildCount()==m+2)
      charge = getChildNode(getChildCount()-1).getText();

    // Text matching a symbol is left unresolved, except hv or HV, which instead is resolved only
    // when species lists it.
    boolean valid = true;

    for (int i=0;i<symbols.length; i++)
      if (symbols[i].equals(getImage())) {
        valid = false;
        break;
      }

    if (getImage().equals("hv") || getImage().equals("HV")) {
      valid = false;
      for (int i=0; i < species.length; i++)
        if (species[i].equals(getImage())) {
          valid = true;
          break;
        }
    }

    CompoundFormula formula = new CompoundFormula(n, charge, false);

    if (valid) {
      try {
        getChildNode(m).resolve(elements, formula);
      } catch (FlException e) {
        valid = false;
        formula = new CompoundFormula(n, charge, false);
      }
    }

    if (!valid)
      formula.setImage(getImage());

    formula.setParentNode(getParentNode());
    getParentNode().setChild(formula, pos);

    StringBuffer name = new StringBuffer();

    for (int i=m; i<getChildCount(); i++)
      name.append(getChildNode(i).getText());

    formula.setImage(name.toString());
  }
}
