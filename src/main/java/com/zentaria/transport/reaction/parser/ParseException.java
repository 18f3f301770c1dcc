package com.zentaria.transport.reaction.parser;

/**
 * Thrown by the parser when the tokens do not follow the grammar.
 */
public class ParseException extends Exception
{
  /** The last token read successfully; its next token is the one that failed. */
  public Token currentToken;

  public ParseException() {
    super();
  }

  public ParseException(Token currentToken, int[][] expectedTokenSequences, String[] tokenImage) {
    super(message(currentToken, expectedTokenSequences, tokenImage));
    this.currentToken = currentToken;
  }

  private static String message(Token currentToken, int[][] expected, String[] tokenImage) {
    Token next = currentToken.next == null ? currentToken : currentToken.next;
    StringBuffer text = new StringBuffer("Encountered ");
    text.append(next.kind == 0 ? tokenImage[0] : "\"" + next.image + "\"");
    text.append(" at line ").append(next.beginLine).append(", column ").append(next.beginColumn).append('.');
    if (expected.length > 0) {
      text.append(" Was expecting one of:");
      for (int i = 0; i < expected.length; i++) {
        text.append(i == 0 ? " " : ", ");
        for (int j = 0; j < expected[i].length; j++)
          text.append(j == 0 ? "" : " ").append(tokenImage[expected[i][j]]);
      }
    }
    return text.toString();
  }
}
