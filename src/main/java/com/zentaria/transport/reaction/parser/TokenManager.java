package com.zentaria.transport.reaction.parser;

/**
 * Token kinds of the reaction grammar and their display strings, indexed by
 * kind: 0 end of input, 1 white space, 2-10 the operators, 11 numbers and
 * 12 letter sequences.
 */
public interface TokenManager
{
  String[] tokenImage = {
    "<EOF>", "<WS>", "\"+\"", "\"-\"", "\"*\"", "\"/\"", "\"(\"", "\")\"",
    "\"=\"", "\"<=>\"", "\"=>\"", "<NUMBER>", "<LETTERS>",
  };
}
