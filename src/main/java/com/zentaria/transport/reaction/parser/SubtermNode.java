package com.zentaria.transport.reaction.parser;

/**
 * One character of a charge: "+", "-" or "*".
 */
public class SubtermNode extends ParseNode
{
  /**
   * The node kind goes unchanged to ParseNode; nothing else is stored.
   */
  public SubtermNode(int kind) {
    super(kind);
  }
}
