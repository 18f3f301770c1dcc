package com.zentaria.transport.reaction.parser;

/**
 * Root of a single parsed species formula; its only child is the species.
 */
public class FormulaNode extends ParseNode
{
  /**
   * The node kind goes unchanged to ParseNode; nothing else is stored.
   */
  public FormulaNode(int kind) {
    super(kind);
  }
}
