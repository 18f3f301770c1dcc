/*
 * A parse node with only ParseNode behaviour, so resolve throws FlException.
 */
package com.zentaria.transport.reaction.parser;

public class PlainNode extends ParseNode {

  public PlainNode(int kind) {
    super(kind);
  }
}
