package com.zentaria.transport.reaction.parser;

/**
 * A node of a parse tree, as built by NodeBuilder.
 */
public interface Node
{
  void open();

  void close();

  void setParent(Node parent);

  Node getParent();

  void setChild(Node child, int pos);

  Node getChild(int i);

  int getChildCount();

  /** The text of the node as written in the parsed string. */
  String getText();

  /** Replaces the text of a node that holds a single token. */
  default void setText(String text) {
    throw new UnsupportedOperationException("The text of a " + this + " node cannot be set.");
  }
}
