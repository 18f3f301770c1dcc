/*
 * Base tree node holding a parent, a growable child array, a kind and an optional image. getText
 * rebuilds text from the children or else the image, validate walks the tree giving each child its
 * index so a subclass can replace itself in the parent's slot, and resolve fails unless a subclass
 * overrides it.
 */
package com.zentaria.transport.reaction.parser;

import com.zentaria.util.exceptions.FlException;

public class ParseNode implements Node,NodeTypes
{
  protected Node parent; 
  protected Node[] children; 
  protected int kind; 
  private String image;  
  public ParseNode(int kind) {
    this.kind = kind;
  }
  
  public void open() {}
  public void close() {}
  
  public void setParent(Node parent) {
    this.parent = parent;
  }
  
  public Node getParent() {
    return parent;
  }

  public ParseNode getParentNode() {
    return (ParseNode) getParent();
  }

  /**
   * Grows to exactly pos + 1: setting index 2 on an empty node gives three slots with 0 and 1
   * null, all counted by getChildCount.
   */
  public void setChild(Node child, int pos) {
    if (children == null) {
      children = new Node[pos + 1];
    } else if (pos >= children.length) {
      Node[] c = new Node[pos + 1];
      System.arraycopy(children, 0, c, 0, children.length);
      children = c;
    }
    children[pos] = child;
  }

  public Node getChild(int i) {
    return children[i];
  }

  public ParseNode getChildNode(int i) {
    return (ParseNode) getChild(i);
  }

  public int getChildCount() {
    return (children == null) ? 0 : children.length;
  }

  public int getKind() {
    return kind;
  }

  /**
   * A kind outside nodeNames, such as -1, would throw ArrayIndexOutOfBoundsException here.
   */
  public String toString() {
    return nodeNames[kind];
  }

  public void setImage(String image) {
    this.image = image;
  }
  
  public String getImage() {
    return image;
  }
  
  public String getText() {
    if (getChildCount()>0) {
      StringBuffer text = new StringBuffer();

      for (int i=0;i<getChildCount();i++)
        text.append(getChildNode(i).getText());

      return text.toString();
    } else if (image==null)
      return "";
    else
      return image;
  }
  
  public void validate(int pos, String[] species, String[] symbols, String[] elements) {
    for (int i=0; i<getChildCount(); i++) {
      getChildNode(i).validate(i, species, symbols, elements);
    }
  }

  public void resolve(String[] symbols, ParseNode formula) throws FlException {
    throw new FlException("Internal error.");
  }
}
