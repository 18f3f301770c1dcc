/*
 * Parse node that resolves by passing the same symbols and formula to each child in order; a
 * child's FlException stops the rest.
 */
package com.zentaria.transport.reaction.parser;

import com.zentaria.util.exceptions.FlException;

public class SequenceNode extends ParseNode
{
  public SequenceNode(int kind) {
    super(kind);
  }

  public void resolve(String[] symbols, ParseNode formula) throws FlException {
    for (int i=0;i<getChildCount();i++)
      getChildNode(i).resolve(symbols, formula);
  }
}
