/*
 * Builds parse trees on one stack of nodes: openScope marks where a node's children will start,
 * children are pushed above that mark, and closeNode pops them into the node before pushing the
 * node itself; scopes nest through the bases saved in scopeStack.
 */
package com.zentaria.transport.reaction.parser;

import java.util.Stack;

class NodeBuilder {
  private Stack<Node> nodeStack = new Stack<Node>();
  private Stack<Integer> scopeStack = new Stack<Integer>();
  private int stackSize = 0;
  private int scopeBase = 0;
  private boolean closed;
  
  void pushNode(Node node) {
    nodeStack.push(node);
    stackSize++;
  }

  Node popNode() {
    if (--stackSize<scopeBase)
      scopeBase = scopeStack.pop().intValue();

    return nodeStack.pop();
  }
  
  int pendingCount() {
    return stackSize - scopeBase;
  }

  void closeScope(Node scope) {
    while (stackSize>scopeBase)
      popNode();
    scopeBase = scopeStack.pop().intValue();
  }
  
  void openScope(Node scope) {
    scopeStack.push(new Integer(scopeBase));
    scopeBase = stackSize;
    scope.open();
  }
  
  /**
   * Children come off last-first into decreasing indices, so push order is kept: with B then C
   * pushed in N's scope, N gets B at 0 and C at 1.
   */
  void closeNode(Node node, boolean addChildren) {
    if (addChildren) {
      int numChildren = pendingCount();
      
      scopeBase = scopeStack.pop().intValue();
      while (numChildren-->0) {
        Node child = popNode();
        child.setParent(node);
        node.setChild(child, numChildren);
      }
      node.close();
      pushNode(node);
      closed=true;
    } else {
      scopeBase = scopeStack.pop().intValue();
      closed=false;
    }
  }
}
