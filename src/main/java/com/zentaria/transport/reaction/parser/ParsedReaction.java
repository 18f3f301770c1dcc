package com.zentaria.transport.reaction.parser;

/**
 * Root of a parsed reaction. Its children are the reactants (an EquationNode),
 * the arrow (an OperatorNode) and the products (an EquationNode).
 */
public class ParsedReaction extends ParseNode
{
  /**
   * The node kind goes unchanged to ParseNode; nothing else is stored.
   */
  public ParsedReaction(int kind) {
    super(kind);
  }
}
