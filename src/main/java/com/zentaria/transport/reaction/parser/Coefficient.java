package com.zentaria.transport.reaction.parser;

/**
 * The stoichiometric coefficient in front of a species: a number, or a
 * fraction such as 1/2.
 */
public class Coefficient extends ParseNode
{
  public Coefficient(int kind) {
    super(kind);
  }

  public double getValue() {
    double value = ((NumberNode) getChildNode(0)).getValue();
    if (getChildCount() > 1)
      value /= ((NumberNode) getChildNode(1)).getValue();
    return value;
  }
}
