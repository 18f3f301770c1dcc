package com.zentaria.transport.reaction.parser;

/**
 * The arrow of a reaction: "=", "<=>" or "=>".
 */
public class OperatorNode extends ParseNode
{
  public OperatorNode(int kind) {
    super(kind);
  }

  public void setText(String text) {
    setImage(text);
  }
}
