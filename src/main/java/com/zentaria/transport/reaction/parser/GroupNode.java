/*
 * Parse node for a group that takes itself out of the tree during validation, putting its
 * validated CompoundFormula child into its own slot in its parent.
 */
package com.zentaria.transport.reaction.parser;

public class GroupNode extends ParseNode
{
  public GroupNode(int kind) {
    super(kind);
  }
  
  public void validate(int pos, String[] species, String[] symbols, String[] elements) {
    super.validate(pos, species, symbols, elements);

    CompoundFormula formula = (CompoundFormula) getChildNode(0);

    formula.setGrouped(true);
    formula.setParentNode(getParentNode());
    getParentNode().setChild(formula, pos);
  }
}
