package com.zentaria.transport.reaction.parser;

import com.zentaria.util.exceptions.FlException;

import java.util.Arrays;

/**
 * A term of a species formula: a letter sequence (an IdentifierNode) or a
 * bracketed group of terms (a SequenceNode), followed by an optional count
 * (a NumberNode).
 */
public class FactorNode extends ParseNode
{
  public FactorNode(int kind) {
    super(kind);
  }

  /** The term as written, with the brackets of a group, as in CH2(S) and Ca(OH)2. */
  public String getText() {
    if (!(getChildNode(0) instanceof SequenceNode))
      return super.getText();

    String text = "(" + getChildNode(0).getText() + ")";
    if (getChildCount() > 1)
      text += getChildNode(1).getText();
    return text;
  }

  /**
   * Adds the elements of the term to the formula: an ElementNode for each
   * element symbol of a letter sequence, split before each upper-case letter
   * (the count goes to the last symbol), and a CompoundNode for a group.
   * Throws an FlException for a symbol that is neither one of the given
   * symbols nor known to AtomicWeights.
   */
  public void resolve(String[] symbols, ParseNode formula) throws FlException {
    double n = getChildCount() > 1 ? ((NumberNode) getChildNode(1)).getValue() : 1;

    if (getChildNode(0) instanceof SequenceNode) {
      CompoundNode group = new CompoundNode(n);
      getChildNode(0).resolve(symbols, group);
      add(formula, group);
      return;
    }

    String letters = getChildNode(0).getImage();
    int start = 0;
    while (start < letters.length()) {
      int end = start + 1;
      while (end < letters.length() && !Character.isUpperCase(letters.charAt(end)))
        end++;
      String symbol = letters.substring(start, end);
      if (!Arrays.asList(symbols).contains(symbol))
        AtomicWeights.getAtomicWeight(symbol);
      add(formula, new ElementNode(symbol, end == letters.length() ? n : 1));
      start = end;
    }
  }

  private static void add(ParseNode parent, ParseNode child) {
    child.setParent(parent);
    parent.setChild(child, parent.getChildCount());
  }
}
