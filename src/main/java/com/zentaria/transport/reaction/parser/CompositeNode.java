package com.zentaria.transport.reaction.parser;

/**
 * A node that holds a list of species; after validation its children are
 * CompoundFormula nodes.
 */
public class CompositeNode extends ParseNode
{
  /**
   * The node kind goes unchanged to ParseNode; nothing else is stored.
   */
  public CompositeNode(int kind) {
    super(kind);
  }
}
