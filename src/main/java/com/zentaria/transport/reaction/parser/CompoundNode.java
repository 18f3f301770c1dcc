/*
 * Parse node for a parenthesised group whose value is its multiplier; with kind -1, the overridden
 * toString avoids indexing nodeNames.
 */
package com.zentaria.transport.reaction.parser;

public class CompoundNode extends ValueNode
{
  public CompoundNode(double n) {
    super(-1, n);
    setImage(String.valueOf(n));
  }
  
  public String toString() {
    return "Compound";
  }

  public String getText() {
    StringBuffer formula = new StringBuffer();
    formula.append('(');
    for (int i=0;i<getChildCount();i++)
      formula.append(getChildNode(i).getText());
    formula.append(')');
    // 2.0 prints as (..)2 and 1.5 as (..)1.5; a multiplier of exactly 1 is omitted.
    if (getValue()!=1)
      if (getValue()==(int) getValue())
        formula.append((int) getValue());
      else
        formula.append(getValue());

    return formula.toString();
  }
}
