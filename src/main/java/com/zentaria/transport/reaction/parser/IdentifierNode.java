package com.zentaria.transport.reaction.parser;

/**
 * A sequence of letters in a formula, such as "H", "HO" or "Ar"; FactorNode
 * splits it into element symbols.
 */
public class IdentifierNode extends ParseNode
{
  /**
   * The node kind goes unchanged to ParseNode; nothing else is stored.
   */
  public IdentifierNode(int kind) {
    super(kind);
  }
}
