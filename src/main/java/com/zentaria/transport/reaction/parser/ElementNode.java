/*
 * Parse node for one element symbol whose value is its count; getText appends the count unless it
 * is 1, printing whole counts without a decimal, so O with 2.0 gives O2.
 */
package com.zentaria.transport.reaction.parser;

public class ElementNode extends ValueNode
{
  private String symbol; 

  public ElementNode(String symbol,double n) {
    super(-1, n);
    this.symbol = symbol;
    setImage(symbol);
  }

  
  public String toString() {
    return "Element";
  }
  
  public String getText() {
    if (getValue()==1)
      return getImage();
    else if (getValue()==(int) getValue())
      return getImage()+(int) getValue();
    else
      return getImage()+getValue();
  }
}
