package com.zentaria.transport.reaction.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.Arrays;

/**
 * The characters of a reader for the token manager, with the line and column
 * of each character and back-up over characters already read.
 */
public class CharStream
{
  private final Reader reader;
  private char[] buffer = new char[64];
  private int[] lines = new int[64];
  private int[] columns = new int[64];
  /** Number of characters taken from the reader. */
  private int available = 0;
  /** Index of the current character, -1 before the first. */
  private int pos = -1;
  private int tokenBegin = -1;
  private int line;
  private int column;
  private char lastChar = 0;

  public CharStream(Reader reader, int startLine, int startColumn) {
    this.reader = reader;
    line = startLine;
    column = startColumn - 1;
  }

  /** Returns the next character; throws an IOException at the end of the input. */
  public char readChar() throws IOException {
    if (pos + 1 < available)
      return buffer[++pos];

    int c = reader.read();
    if (c < 0)
      throw new IOException("End of input.");

    if (available == buffer.length) {
      buffer = Arrays.copyOf(buffer, 2 * available);
      lines = Arrays.copyOf(lines, 2 * available);
      columns = Arrays.copyOf(columns, 2 * available);
    }
    if (lastChar == '\n' || (lastChar == '\r' && c != '\n')) {
      line++;
      column = 0;
    }
    column++;
    lastChar = (char) c;
    buffer[available] = lastChar;
    lines[available] = line;
    columns[available] = column;
    available++;
    return buffer[++pos];
  }

  /** Reads the first character of a token. */
  public char beginToken() throws IOException {
    try {
      return readChar();
    } finally {
      tokenBegin = pos;
    }
  }

  /** Steps back over the given number of characters. */
  public void backup(int amount) {
    pos -= amount;
  }

  /** The characters from the beginning of the token to the current one. */
  public String getImage() {
    return new String(buffer, tokenBegin, pos - tokenBegin + 1);
  }

  public int getBeginLine() {
    return lineAt(tokenBegin);
  }

  public int getBeginColumn() {
    return columnAt(tokenBegin);
  }

  public int getEndLine() {
    return lineAt(pos);
  }

  public int getEndColumn() {
    return columnAt(pos);
  }

  /** The column of the current character. */
  public int getColumn() {
    return columnAt(pos);
  }

  private int lineAt(int i) {
    return i < 0 ? line : lines[i];
  }

  private int columnAt(int i) {
    return i < 0 ? column : columns[i];
  }
}
