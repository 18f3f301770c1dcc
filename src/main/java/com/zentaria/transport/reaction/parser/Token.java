package com.zentaria.transport.reaction.parser;

/**
 * newToken ignores ofKind, so callers must set kind themselves, as createToken does.
 */
public class Token {

  /**
   * An integer that describes the kind of this token.
   */
  public int kind;

  /** beginLine and beginColumn describe the position of the first character
      of this token; endLine and endColumn describe the position of the
      last character of this token. */
  public int beginLine, beginColumn, endLine, endColumn;

  /** The string image of the token. */
  public String image;

  /**
   * A reference to the next token from the input stream.
   */
  public Token next;

  /**
   * Returns the image.
   */
  public String toString() {
    // Null for a token whose image was never set.
    return image;
  }

  /**
   * Returns a new Token object.
   */
  public static final Token newToken(int ofKind) {
    return new Token();
  }
}
