/*
 * Splits the characters of a CharStream into Tokens. getNextToken starts each token and calls
 * matchSingleChar, which handles the bracket and arithmetic operators and the start of "<=>" and
 * "=>", and passes any other character, or an operator prefix that cannot continue, to moveNfa,
 * which follows a set of NFA states one character at a time. Every matcher stores the longest
 * match so far in matchedKind and matchedPos; getNextToken then backs the stream up to that
 * match's end and createToken builds the Token. Scan state lives in instance fields, so calls on
 * one instance must not overlap.
 */
package com.zentaria.transport.reaction.parser;

import java.io.IOException;
import java.io.PrintStream;

public class ReactionTokenManager implements TokenManager
{
  public  PrintStream debugStream = System.out;
  static final int[] stateSequence = { 6, 7, 3, 4, 5, };
/**
 * Indexed by token kind; kinds 1, 11 and 12 have null images, so createToken takes their text from
 * the stream, and kind 0, used at end of input, has an empty image.
 */
public static final String[] tokenImages = {
  "", 
  null, "+", "-", "*", "/", "(", ")", "=", "<=>", 
  "=>", null, null, };
public static final String[] lexStateNames = {
  "DEFAULT", };
protected CharStream inputStream;
protected char curChar;
   /**
    * Always -1, so startNfaAt runs moveNfa from a state no case matches: it counts the current
    * character and returns without recording a match.
    */
   private final int stopStateAt(int pos, long active0){
      return -1;
}
   private final int startNfaAt(int pos, long active0){
      return moveNfa(stopStateAt(pos, active0), pos + 1);
   }
   private final int recordMatch(int pos, int kind)
   {
	     matchedKind = kind; matchedPos = pos; return pos + 1; 
   }
   /**
    * Each bracket or arithmetic character is a complete token whose kind matches its tokenImages
    * entry, e.g. 40 '(' gives kind 6; '<' and '=' may start a longer operator, and any other
    * character starts the NFA at state 1.
    */
   private final int matchSingleChar()
   {
     switch(curChar)
     {
        case 40:
           return recordMatch(0, 6);
        case 41:
           return recordMatch(0, 7);
        case 42:
           return recordMatch(0, 4);
        case 43:
           return recordMatch(0, 2);
        case 45:
           return recordMatch(0, 3);
        case 47:
           return recordMatch(0, 5);
        case 60:
           return matchLongOperator(512L);
        case 61:
		      // A lone '=' is already a kind-8 token, so it is recorded before looking ahead. For
		      // "=x" the lookahead fails, moveNfa returns 2, and with matchedPos 0 getNextToken
		      // backs up one character and returns "=".
		      matchedKind = 8; return matchLongOperator(1024L);
        default:
           return moveNfa(1, 0);
     }
   }
   /**
    * Bit k of mask1 marks kind k as still possible: 512 after '<' toward "<=>" (kind 9), 1024
    * after '=' toward "=>" (kind 10). End of input returns 1, keeping only the first character.
    */
   private final int matchLongOperator(long mask1){
       try { curChar = inputStream.readChar(); }
       catch(IOException e) {
          stopStateAt(0, mask1);
          return 1;
          }
       switch(curChar)
       {
	  	    case 61:
               return matchCompoundOperator(mask1, 512L);
         case 62:
		       if ((mask1 & 0x400L) != 0L)
		       return recordMatch(1, 10);
            break;
         default :
            break;
       }
	   return startNfaAt(0, mask1);
   }
   /**
    * mask2 keeps only kinds still possible after two characters; a third '>' with bit 512 records
    * "<=>" at index 2. For "<=" followed by anything else nothing is recorded, so getNextToken
    * throws TokenMgrError.
    */
   private final int matchCompoundOperator(long mask1, long mask2){
	if ((mask2 &= mask1) == 0L)
		return startNfaAt(0, mask1);
       try { curChar = inputStream.readChar(); }
       catch(IOException e) {
          stopStateAt(1, mask2);
          return 2;
          }
       switch(curChar)
       {
         case 62:
		       if ((mask2 & 0x200L) != 0L)
		       return recordMatch(2, 9);
            break;
         default :
            break;
       }
	   return startNfaAt(1, mask2);
   }
/**
 * stateRounds stamps each state with the round it was last added in, so a state enters the next
 * set at most once per character step without clearing arrays between steps.
 */
private final void addState(int state){
  if (stateRounds[state] != round) {
      stateSet[stateCount++] = state;
      stateRounds[state] = round;
  }
}
private final void addStateRange(int i, int end){
  do {
     stateSet[stateCount++] = stateSequence[i];
   } while(i++ != end);
}
private final void addStatePair(int s, int t){
  addState(s);
  addState(t);
}
private final void addStateSequence(int i, int end){
  do {
    addState(stateSequence[i]);
  } while(i++ != end);
}
// Runs the NFA for whitespace, numbers and letter tokens from the given start state.
private final int moveNfa(int startState, int curPos)
{
   // stateSet holds two halves of 10 slots: states for the current character are read downward
   // from i - 1 to startsAt, and states for the next character are written from stateCount in the
   // other half.
   int startsAt = 0;
   stateCount = 10;
   int i = 1;
   stateSet[0] = startState;
   // 0x7fffffff means no accepting state yet; the kind > k tests keep the lowest kind when several
   // states accept the same character.
   int kind = 0x7fffffff;
   for (;;)
   {
   if (++round == 0x7fffffff)
       resetRounds();
      if (curChar < 64)
      {
         long l = 1L << curChar;
         do
         {
            switch(stateSet[--i])
            {
			   case 7:
                 if (curChar != 46)
                   break;
                 if (kind > 11)
                    kind = 11;
			     addStatePair(8, 3);
                 break;
               case 1:
                                       if ((0x3ff000000000000L & l) != 0){
                                               if (kind > 11)
						                          kind = 11;
						                       addStateSequence(0, 2);
			                        continue;
					       }
                                  
                                       if ((0x100002600L & l) != 0){
                                               if (kind > 1)
						                          kind = 1;
                                               addState(0);
						       continue;
					       }
                                  
                                       if (curChar == 46){
                                               addState(2);
					  continue;
				      }
              
				                      if (curChar == 63){
                                               if (kind > 12)
						                          kind = 12;
                                               addState(9);
					       continue;
					     }
                 break;
               case 2:
                                         if ((0x3ff000000000000L & l) == 0)
		               break;
                    if (kind > 11)
                       kind = 11;
                    addStatePair(2, 3);
                    break;
               case 0:
                                       if ((0x100002600L & l) != 0){
                                               kind = 1;
                                               addState(0);
						       break;
					       }
                                   break;
               case 6:
                                       if ((0x3ff000000000000L & l) == 0)
		            break;
		         if (kind > 11)
                       kind = 11;
                    addStateSequence(0, 2);
                    break;
               case 8:
                       if ((0x3ff000000000000L & l) == 0)
		          break;
		       if (kind > 11)
                        kind = 11;
                    addStatePair(8, 3);
                    break;
               case 9:
                 if (curChar != 63)
                   break;
               kind = 12;
                    addState(9);
					break;
               case 4:
                                       if ((0x280000000000L & l) == 0)
                                    break;
                          addState(5);
					break;
               case 5:
                                       if ((0x3ff000000000000L & l) == 0)
                                    break;
                          if (kind > 11)
                        kind = 11;
                    addState(5);
           break;
             default : break;
           }
         } while(i != startsAt);
      }
      else if (curChar < 128)
      {
         long l = 1L << (curChar & 077);
         do
         {
            switch(stateSet[--i])
            {
			   case 1:
			   case 9:
                   if ((0x7fffffe07fffffeL & l) != 0L){
                          if (kind > 12)
                        kind = 12;
                    addState(9);
		               }
                  break;
               case 3:
                  if ((0x3000000030L & l) != 0L)
                    addStateRange(3, 4);
                  break;
               default : break;
            }
         } while(i != startsAt);
      }
      else
      {
         do
   {
            switch(stateSet[--i])
            {
               default : break;
            }
         } while(i != startsAt);
      }
      // Example "12+": '1' in state 1 records kind 11 at position 0 and adds states 6, 7 and 3;
      // '2' in state 6 records position 1; '+' adds no state, so 3 is returned.
      if (kind != 0x7fffffff)
      {
	         matchedKind = kind;
         matchedPos = curPos;
         kind = 0x7fffffff;
      }
      ++curPos;
      // Swaps halves: i takes the end of the states just added, stateCount moves to the old
      // startsAt, and startsAt to the base of the half just written. If nothing was added, i
      // equals startsAt and the scan stops, returning one past the last character examined.
      if ((i = stateCount) == (startsAt = 10 - (stateCount = startsAt)))
         return curPos;
      try { curChar = inputStream.readChar(); }
      catch(IOException e) { return curPos; }
   }
}
/** Constructor. */
public ReactionTokenManager(CharStream stream){

   inputStream = stream;
}
private final int[] stateRounds = new int[10];
private final int[] stateSet = new int[20];
int stateCount;
int round;
/**
 * Runs only when round is about to reach Integer.MAX_VALUE: stamps drop to Integer.MIN_VALUE and
 * round restarts just above it, so no stale stamp equals the new round.
 */
private final void resetRounds()
{
   round = 0x80000001;
   for (int i=10; i-->0;)
      stateRounds[i] = 0x80000000;
}
int matchedPos;
int matchedKind;
protected Token createToken(){
   Token t;
      t = Token.newToken(matchedKind);
      t.kind = matchedKind;
   String im = tokenImages[matchedKind];
      t.image = (im == null) ? inputStream.getImage() : im;
      t.beginLine = inputStream.getBeginLine();
      t.beginColumn = inputStream.getBeginColumn();
      t.endLine = inputStream.getEndLine();
      t.endColumn = inputStream.getEndColumn();
      return t;
}
int curLexState = 0;
int defaultLexState = 0;
public Token getNextToken(){
int curPos = 0;
   try
   {
      curChar = inputStream.beginToken();
   }
   catch(IOException e)
   {
        matchedKind = 0;
      return createToken();
   }
   matchedKind = 0x7fffffff;
   matchedPos = 0;
   curPos = matchSingleChar();
   if (matchedKind != 0x7fffffff)
   {
      // For "12+" curPos is 3 and matchedPos 1, so the one character read past the match goes back
      // to the stream.
      if (matchedPos + 1 < curPos)
         inputStream.backup(curPos - matchedPos - 1);
      return createToken();
   }
   int error_line = inputStream.getEndLine();
   int error_column = inputStream.getEndColumn();
   String error_after = null;
   boolean EOFSeen = false;
   try { inputStream.readChar(); inputStream.backup(1); }
   catch (IOException e1) {
      EOFSeen = true;
      error_after = curPos <= 1 ? "" : inputStream.getImage();
      if (curChar == '\n' || curChar == '\r') {
         error_line++;
         error_column = 0;
         }
      else
         error_column++;
  }
  if (!EOFSeen) {
      inputStream.backup(1);
      error_after = curPos <= 1 ? "" : inputStream.getImage();
  }
  throw new TokenMgrError(EOFSeen, curLexState, error_line, error_column, error_after, curChar, 0);
}
}
