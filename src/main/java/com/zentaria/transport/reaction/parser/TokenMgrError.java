package com.zentaria.transport.reaction.parser;

/**
 * Thrown by the token manager when the input holds a character that starts
 * no token.
 */
public class TokenMgrError extends Error
{
  public TokenMgrError(boolean eofSeen, int lexState, int errorLine, int errorColumn,
                       String errorAfter, char curChar, int reason) {
    super("Lexical error at line " + errorLine + ", column " + errorColumn + ". Encountered: "
          + (eofSeen ? "<EOF>" : "\"" + curChar + "\" (" + (int) curChar + ")")
          + ", after \"" + errorAfter + "\"");
  }
}
