/*
 * Parse node using ParseNode defaults; calling resolve on it throws FlException.
 */
package com.zentaria.transport.reaction.parser;

public class TermNode extends ParseNode
{
  public TermNode(int kind) {
    super(kind);
  }
}
