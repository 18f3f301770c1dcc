/*
 * Parse node base carrying one double set at construction and read through getValue.
 */
package com.zentaria.transport.reaction.parser;

public abstract class ValueNode extends ParseNode
{
  protected double value; 

  public ValueNode(int kind, double val) {
    super(kind);
    value = val;
  }

  
  public double getValue() {
    return value;
  }
}
