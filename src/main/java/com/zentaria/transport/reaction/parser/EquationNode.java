package com.zentaria.transport.reaction.parser;

/**
 * One side of a reaction: the species joined by "+", with any "(+M)"
 * species last as written.
 */
public class EquationNode extends CompositeNode
{
  /**
   * The node kind goes unchanged to CompositeNode; nothing else is stored.
   */
  public EquationNode(int kind) {
    super(kind);
  }
}
