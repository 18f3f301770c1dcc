package com.zentaria.transport.reaction.parser;

/**
 * A number in a formula: a coefficient, part of a fraction or an element count.
 */
public class NumberNode extends ValueNode
{
  public NumberNode(int kind) {
    super(kind, 0);
  }

  /** Sets the image and the value it denotes; "d" and "D" mark an exponent as "e" does. */
  public void setImage(String image) {
    super.setImage(image);
    value = Double.parseDouble(image.replace('d', 'e').replace('D', 'e'));
  }
}
