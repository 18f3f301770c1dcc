/*
 * Parses chemical reaction strings into ParseNode trees with a recursive-descent parser that reads
 * tokens from a ReactionTokenManager over a CharStream. The static parseReactionsChecked first
 * rewrites each reaction text: it puts a blank before plus signs that join species and swaps each
 * known species name for a placeholder symbol. It then parses the rewritten text, validates it and
 * writes the real names back into the species nodes. Each parseX method opens a node on the shared
 * NodeBuilder, consumes tokens through consumeToken and calls other productions, while the
 * peekX/matchX pairs scan up to two tokens ahead along the same linked token chain without
 * consuming them. Every lookahead attempt is recorded per decision, so on a mismatch
 * generateParseException can replay the attempts and list the token sequences that would have been
 * accepted.
 */
package com.zentaria.transport.reaction.parser;

import com.zentaria.util.classes.IntList;
import com.zentaria.util.exceptions.FlException;

import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/*
    Parser for chemical reaction strings. It also provides static methods
    for parsing arrays of reaction strings and single expressions.
 */
public class ReactionParser implements TokenManager, NodeTypes
{
    /**
     * Strict form: a syntax or token error in any reaction throws an FlException carrying the
     * column and the reaction index, instead of leaving a null slot in the result.
     */
    public static ParseNode[] parseReactions(String[] reactionStr, String[] coefficientSymbols, 
            String[] speciesNames, String[] normalSpecies) throws FlException
    {
        return parseReactionsChecked(reactionStr, coefficientSymbols, speciesNames, normalSpecies, true);
    }

    /*
        Parses an array of reaction strings. Species names are replaced by
        placeholder symbols before parsing and restored in the resulting nodes.
        If parameter "checked" is true, a parsing error throws an exception;
        otherwise a null value is placed in the array for that reaction.
     */
    public static ParseNode[] parseReactionsChecked(String[] reactionStr, String[] coefficientSymbols, 
            String[] speciesNames, String[] normalSpecies, boolean checked) throws FlException
    {
        int i, j, k;
        // Null arrays are treated as empty, so a null reaction array yields an empty result and a
        // null species list turns off the placeholder rewrite in the second pass.
        if (reactionStr == null)
            reactionStr = new String[0];
        if (coefficientSymbols == null)
            coefficientSymbols = new String[0];
        if (speciesNames == null)
            speciesNames = new String[0];
        if (normalSpecies == null)
            normalSpecies = new String[0];

        // Each species index i gets a placeholder of '?', then the base-26 digits of i+1 written
        // least significant first as letters A to Z, then '?'. For example i=0 gives j=1 and
        // "?B?", i=24 gives "?Z?", and i=25 gives j=26, digits 0 then 1, so "?AB?". Because each
        // i+1 is a distinct positive number, the placeholders are distinct from one another.
        String[] expandedSymbols = new String[speciesNames.length];
        for (i = 0; i < expandedSymbols.length; i++)
        {
            StringBuffer buf = new StringBuffer();
            buf.append('?');
            for (j = i + 1; j > 0; j /= 26)
                buf.append((char) ('A' + j % 26));
            buf.append('?');
            expandedSymbols[i] = buf.toString();
        }

        // speciesMap turns a name into its index for the rewrite, and noSpeciesMap turns a
        // placeholder back into that index after parsing; if a name appears twice, the later index
        // is the one stored in speciesMap.
        HashMap speciesMap = new HashMap();
        HashMap noSpeciesMap = new HashMap();
        for (i = 0; i < speciesNames.length; i++)
        {
            Integer id = new Integer(i);
            speciesMap.put(speciesNames[i], id);
            noSpeciesMap.put(expandedSymbols[i], id);
        }
        // Collects the indices of reactions that failed in unchecked mode; their slots are set to
        // null after the main loop.
        IntList errorIds = new IntList();

        ParseNode[] ast = new ParseNode[reactionStr.length];
        for (i = 0; i < reactionStr.length; i++)
        {
            // First pass copies the text and puts a blank before each '+' that joins two species,
            // so that the second pass can split on " +". A '+' gets the blank only when the next
            // character is not '+', '-', '*' or ')' and the first non-blank character after it is
            // not '=', '<' or '+'. A '+' at the end, or one followed only by blanks, is copied
            // unchanged. In "H+ + OH-" the first '+' meets another '+' after the blank and stays
            // attached to H, while the second '+' becomes " +".
            StringBuffer buf = new StringBuffer();
            char ch, next, lastChar = ' ';
            j = 0;
            while (j < reactionStr[i].length())
            {
                boolean insertPlus = false;
                if (reactionStr[i].charAt(j) == '+' && j < reactionStr[i].length() - 1)
                {
                    next = reactionStr[i].charAt(j + 1);
                    // A '+' directly before ')' is copied as "+) " with a trailing blank and both
                    // characters are skipped; lastChar is not updated on this path.
                    if (next == ')')
                    {
                        buf.append(reactionStr[i].charAt(j));
                        buf.append(") ");
                        j += 2;
                        continue;
                    }
                    insertPlus = (next != '+' && next != '-' && next != '*');
                    if (insertPlus)
                    {
                        insertPlus = false;
                        for (k = j + 1; k < reactionStr[i].length(); k++)
                        {
                            ch = reactionStr[i].charAt(k);
                            if (ch == ' ' || ch == '\t')
                                continue;
                            insertPlus = (ch != '=' && ch != '<' && ch != '+');
                            break;
                        }
                    }
                }
                if (insertPlus)
                {
                    // After an opening '(' the '(' is moved one place right and a blank is left in
                    // its old spot, so "A(+M)" becomes "A (+M)" and lines up with the "(+"
                    // delimiter used by the second pass.
                    if (lastChar == '(')
                    {
                        buf.setCharAt(buf.length() - 1, ' ');
                        buf.append('(');
                    }
                    else
                        buf.append(' ');
                }
                lastChar = reactionStr[i].charAt(j);
                buf.append(lastChar);
                j++;
            }
            String reaction = buf.toString();
            // Second pass, run only when species names are given: splits the text at the earliest
            // delimiter, keeps any leading coefficient of each segment, and replaces a segment
            // equal to a species name by that species' placeholder.
            if (speciesNames.length > 0)
            {
                // The earliest position wins, and at equal positions the earlier entry in this
                // array wins, since the comparison is strict. At "<=>" the match at its '<' comes
                // before "=>" and "=", which both start one place later; at "=>" both "=>" and "="
                // start at the same place and "=>" is listed first.
                String[] delimiters = new String[] { " +", "=>", "<=>", "=", "(+" };
                int idx1 = 0;
                buf.setLength(0);
                while (idx1 < reaction.length())
                {
                    // Leading whitespace is copied as it is, so subexp starts with a non-blank
                    // character and numLen, which is counted on the trimmed text, also indexes
                    // subexp correctly.
                    while (idx1 < reaction.length() && Character.isWhitespace(reaction.charAt(idx1)))
                    {
                        buf.append(reaction.charAt(idx1));
                        idx1++;
                    }
                    // When no delimiter is left, the segment runs to the end of the text and the
                    // empty delimiter lets idx1 reach the length, ending the loop.
                    int last = reaction.length();
                    String delimiter = "";
                    for (j = 0; j < delimiters.length; j++)
                    {
                        int pos = reaction.indexOf(delimiters[j], idx1);
                        if (pos >= 0 && pos < last)
                        {
                            last = pos;
                            delimiter = delimiters[j];
                        }
                    }
                    String subexp = reaction.substring(idx1, last);
                    String subexpTrim = subexp.trim();
                    int len = subexpTrim.length();

                    // First guess at the coefficient length: digits, an optional '.', then digits;
                    // for "2.5CO" this gives 3.
                    int numLen = 0;
                    while (numLen < len && Character.isDigit(subexpTrim.charAt(numLen)))
                        numLen++;
                    if (numLen < len && subexpTrim.charAt(numLen) == '.')
                        numLen++;
                    while (numLen < len && Character.isDigit(subexpTrim.charAt(numLen)))
                        numLen++;
                    // take the longest prefix of number-like characters that parses as a coefficient
                    for (int end = numLen + 1; end < len && "0123456789 /.+-dDeE".indexOf(subexpTrim.charAt(end - 1)) >= 0; end++)
                    {
                        // Each candidate prefix ends before the last character, so at least one
                        // character stays for the species, and growth stops at the first character
                        // outside the number-like set. In "2H2O" the character after "2" is 'H',
                        // so no longer prefix is tried and numLen stays 1. A candidate that
                        // parseSide rejects is ignored, and the last accepted length is kept.
                        try
                        {
                            new ReactionParser(new StringReader(subexpTrim.substring(0, end))).parseSide();
                            numLen = end;
                        }
                        catch (ParseException e)
                        {
                        }
                        catch (TokenMgrError err)
                        {
                        }
                    }

                    // The coefficient text is copied unchanged; only the remainder is looked up as
                    // a species name.
                    if (numLen > 0)
                    {
                        buf.append(subexp.substring(0, numLen));
                        subexp = subexp.substring(numLen);
                        subexpTrim = subexp.trim();
                    }

                    // The lookup uses the trimmed text, so surrounding blanks don't matter; a
                    // segment that is not exactly a species name is copied unchanged.
                    Integer speciesId = (Integer) speciesMap.get(subexpTrim);
                    if (speciesId != null)
                    {
                        int id = speciesId;
                        buf.append(expandedSymbols[id]);
                        // Padding keeps the rewritten segment as long as the original when the
                        // placeholder is shorter, and keeps one blank before the delimiter when
                        // the original ended with one. "CH4 " (4 characters) with "?B?" becomes
                        // "?B? ", and "H2O " with "?AB?" gives spaceLen 0 but still gets a blank
                        // because it ended with one.
                        int spaceLen = Math.max(0, subexp.length() - expandedSymbols[id].length());
                        if (spaceLen == 0 && subexp.endsWith(" "))
                            spaceLen++;
                        for (k = 0; k < spaceLen; k++)
                            buf.append(' ');
                    }
                    else
                        buf.append(subexp);
                    buf.append(delimiter);
                    // Resumes after the delimiter, which has already been appended after the
                    // segment.
                    idx1 = last + delimiter.length();
                }
                reaction = buf.toString();
            }
            // The rewritten text is parsed, not the caller's string, so the error columns refer to
            // positions in the rewritten text.
            ReactionParser renumberedParser = new ReactionParser(new StringReader(reaction));
            try
            {
                ast[i] = renumberedParser.parseReaction();
            }
            catch (ParseException ex)
            {
                FlException err = new FlException("Syntax_error.");
                // currentToken is the token consumeToken stood on when it built the exception,
                // which is the last token accepted, so its beginColumn is reported as the
                // position.
                err.addParameterPair("Position", String.valueOf(ex.currentToken.beginColumn));
                err.addParameterPair("Reaction", String.valueOf(i));
                // In unchecked mode the index is recorded and parsing moves on; ast[i] was never
                // assigned for this reaction.
                if (checked)
                    throw err;
                else
                {
                    errorIds.add(i);
                    continue;
                }
            }
            catch (TokenMgrError err)
            {
                FlException error = new FlException("Token_error.");
                // For a tokenizer failure the column is taken from the character stream, at the
                // point where reading stopped.
                error.addParameterPair("Position", String.valueOf(renumberedParser.charStream.getColumn()));
                error.addParameterPair("Reaction", String.valueOf(i));
                if (checked)
                    throw error;
                else
                {
                    errorIds.add(i);
                    continue;
                }
            }
            // Validation sees the placeholders, not the real names, which are restored only
            // afterwards. Whatever validate throws is not caught here, so it reaches the caller
            // even in unchecked mode.
            ast[i].validate(0, coefficientSymbols, expandedSymbols, normalSpecies);
            // j takes the values 0 and 2: in parseReaction the two parseSequence calls surround
            // parseOperator, so those children are the two sides. Each direct child of a side
            // whose image is a placeholder gets its species name back, and other images are left
            // as they are.
            for (j = 0; j <= 2; j += 2)
            {
                ParseNode fnode = ast[i].getChildNode(j);
                for (k = 0; k < fnode.getChildCount(); k++)
                {
                    ParseNode inode = fnode.getChildNode(k);
                    Integer id = (Integer) noSpeciesMap.get(inode.getImage());
                    if (id != null)
                        inode.setImage(speciesNames[id]);
                }
            }
        }
        // Failed reactions end as null entries, so the result keeps one slot per input string.
        for (i = 0; i < errorIds.size(); i++)
            ast[errorIds.get(i)] = null;
        return ast;
    }

    /**
     * Parses one formula with parseFormula and validates it with its own text from getText()
     * registered either as a coefficient symbol (isConcerned true) or as a species symbol (false).
     * Returns the formula's first child, the node built by parseSum. Errors become FlException
     * with a column but no reaction index.
     */
    public static ParseNode parseReaction(String reactionStr, boolean isConcerned, 
            String[] normalSpecies) throws FlException
    {
        ReactionParser parser = new ReactionParser(new StringReader(reactionStr));
        try
        {
            ParseNode formulaNode = parser.parseFormula();
            if (normalSpecies == null)
                normalSpecies = new String[0];
            if (isConcerned)
                formulaNode.validate(0, new String[] { formulaNode.getText() }, new String[0], normalSpecies);
            else
                formulaNode.validate(0, new String[0], new String[] { formulaNode.getText() }, normalSpecies);
            return formulaNode.getChildNode(0);
        }
        catch (ParseException ex)
        {
            FlException error = new FlException("Syntax_error.");
            error.addParameterPair("Position", String.valueOf(ex.currentToken.beginColumn));
            throw error;
        }
        catch (TokenMgrError err)
        {
            FlException error = new FlException("Token_error.");
            error.addParameterPair("Position", String.valueOf(parser.charStream.getColumn()));
            throw error;
        }
    }

    /**
     * Shared node builder: every production opens a scope on it before consuming tokens and closes
     * or discards that scope exactly once, whether it succeeds or throws.
     */
    protected NodeBuilder nodeStack;
    public ReactionTokenManager tokenManager;
    CharStream charStream;
    /**
     * The last token consumed. Its next links hold tokens already fetched by lookahead, so
     * consumeToken and advanceLookahead walk one shared chain and no token is read twice from the
     * token manager.
     */
    public Token token;
    private int lookaheadIndex;
    /**
     * Lookahead cursor: scanPos is the token being matched and lastScanned is the furthest token
     * fetched in the current scan; the two differ after a match method rewinds.
     */
    private Token scanPos, lastScanned;
    /**
     * Number of tokens the current scan may still fetch; reaching 0 on a matching token at the
     * frontier ends the scan as a success.
     */
    private int lookaheadLimit;
    public boolean trace;

    /**
     * Line and column both start at 1. Every lookahead slot gets a record up front, because
     * recordLookahead and collectExpansions follow lookaheads[i] without a null check.
     */
    public ReactionParser(Reader stream)
    {
        nodeStack = new NodeBuilder();
        trace = false;
        charStream = new CharStream(stream, 1, 1);
        tokenManager = new ReactionTokenManager(charStream);
        token = new Token();
        lookaheadIndex = -1;
        tokenCount = 0;
        for (int i = 0; i < 0; i++)
            expectedKinds[i] = -1;
        for (int i = 0; i < lookaheads.length; i++)
            lookaheads[i] = new LookaheadState();
    }

    /**
     * Empty; called right after each node's scope is opened.
     */
    private void openNode(Node node)
    {
    }

    /**
     * Empty; called right after each node is closed.
     */
    private void closeNode(Node node)
    {
    }

    /**
     * Grammar: an optional kind-1 token, the left sequence, optional kind 1, the operator,
     * optional kind 1, the right sequence, optional kind 1, and finally kind 0, which parseFormula
     * and parseSide also require last. The root's children are the two sequences with the operator
     * between them.
     */
    public final ParsedReaction parseReaction() throws ParseException
    {
        ParsedReaction node = new ParsedReaction(0);
        // cleanupReq records whether the node still needs closing. On success the node is closed
        // and the flag cleared, so finally skips it. A throw before that point makes catch close
        // the scope and clear the flag, while a throw after closing pops the node instead.
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            if (peekLeadingSign(2))
                consumeToken(1);
            parseSequence();
            if (peekTrailingSign(2))
                consumeToken(1);
            parseOperator();
            if (peekFinalSign(2))
                consumeToken(1);
            parseSequence();
            if (peekEndSign(2))
                consumeToken(1);
            consumeToken(0);
            nodeStack.closeNode(node, true);
            cleanupReq = false;
            closeNode(node);
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            // Rethrown with its own type; the method declares only ParseException, so any
            // remaining Throwable that gets this far is an Error.
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
        return node;
    }

    /**
     * One sum, then more items as long as peekSum sees one. Each item is an optional kind-1 token
     * followed either by kind 2, an optional kind 1 and another sum, or by a term from parseTerm
     * that starts with kind 6.
     */
    public final void parseSequence() throws ParseException
    {
        EquationNode node = new EquationNode(1);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            parseSum();
            while (peekSum(2))
            {
                if (peekSumSign(2))
                    consumeToken(1);
                if (peekArrow(2))
                {
                    consumeToken(2);
                    if (peekSumTail(2))
                        consumeToken(1);
                    parseSum();
                    continue;
                }
                // consumeToken(-1) asks for a kind no token carries, so it takes the mismatch path
                // and throws a ParseException listing the expected sequences; the plain throw
                // after it only covers the case where it returns.
                if (!peekFactor(2))
                {
                    consumeToken(-1);
                    throw new ParseException();
                }
                parseTerm();
            }
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            // For void productions the flag is still true after a normal run, so this is where the
            // node is closed on success.
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Kind 6, optional kind 1, kind 2, optional kind 1, a sum, optional kind 1, then kind 7.
     * parseSequence enters here only after peekFactor has matched the opening kind 6 followed by
     * kind 1 or kind 2.
     */
    public final void parseTerm() throws ParseException
    {
        GroupNode node = new GroupNode(2);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            consumeToken(6);
            if (peekTermOpen(2))
                consumeToken(1);
            consumeToken(2);
            if (peekTermSign(2))
                consumeToken(1);
            parseSum();
            if (peekTermClose(2))
                consumeToken(1);
            consumeToken(7);
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Single formula: optional kind 1, one sum, optional kind 1, then kind 0; used by the static
     * parseReaction(String, boolean, String[]).
     */
    public final FormulaNode parseFormula() throws ParseException
    {
        FormulaNode node = new FormulaNode(3);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            if (peekFormulaHead(2))
                consumeToken(1);
            parseSum();
            if (peekFormulaTail(2))
                consumeToken(1);
            consumeToken(0);
            nodeStack.closeNode(node, true);
            cleanupReq = false;
            closeNode(node);
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
        return node;
    }

    /**
     * An optional coefficient (an addend plus an optional kind-1 token), one or more factors, then
     * optional args. peekFactors answers yes whenever the next token is kind 11, so a sum that
     * starts with a number always takes the coefficient branch.
     */
    public final void parseSum() throws ParseException
    {
        SpeciesNode node = new SpeciesNode(4);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            if (peekFactors(2))
            {
                parseAddend();
                if (peekBlock(2))
                    consumeToken(1);
            }
            parseFactors();
            if (peekFactorsTail(2))
                parseArgs();
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Coefficient alone: optional kind 1, an addend, optional kind 1, then kind 0. The rewrite in
     * parseReactionsChecked runs this on prefixes to measure how much of a segment is a
     * coefficient, and it uses only whether the call succeeds.
     */
    public final TermNode parseSide() throws ParseException
    {
        TermNode node = new TermNode(5);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            if (peekCoefficient(2))
                consumeToken(1);
            parseAddend();
            if (peekAddendTail(2))
                consumeToken(1);
            consumeToken(0);
            nodeStack.closeNode(node, true);
            cleanupReq = false;
            closeNode(node);
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
        return node;
    }

    /**
     * A number, optionally followed by optional kind 1, kind 5, optional kind 1 and a second
     * number; each number becomes its own NumberNode inside this node.
     */
    public final void parseAddend() throws ParseException
    {
        Coefficient node = new Coefficient(6);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            parseNumber();
            if (peekNumberSeq(2))
            {
                if (peekArgs(2))
                    consumeToken(1);
                consumeToken(5);
                if (peekArgsSep(2))
                    consumeToken(1);
                parseNumber();
            }
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * One or more factors; the loop goes on while peekItem sees a kind-12 token, or a kind-6 token
     * followed by kind 12 or kind 6.
     */
    public final void parseFactors() throws ParseException
    {
        SequenceNode node = new SequenceNode(7);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            do
            {
                parseFactor();
            } while (peekItem(2));
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Either an identifier (kind 12) or kind 6, nested factors and kind 7; either form may be
     * followed by a number (kind 11). The identifier test is tried first.
     */
    public final void parseFactor() throws ParseException
    {
        FactorNode node = new FactorNode(8);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            if (peekBody(2))
                parseIdentifier();
            else if (peekGroup(2))
            {
                consumeToken(6);
                parseFactors();
                consumeToken(7);
            }
            else
            {
                consumeToken(-1);
                throw new ParseException();
            }
            if (peekSubtermTail(2))
                parseNumber();
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Either one or more subterms in a row, or kind 6, one or more subterms and kind 7. Each
     * subterm is a single token of kind 2, 3 or 4.
     */
    public final void parseArgs() throws ParseException
    {
        PlainNode node = new PlainNode(9);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            if (peekSumStart(2))
            {
                do
                {
                    parseSubterm();
                } while (peekAlternation(2));
            }
            else if (peekSubList(2))
            {
                consumeToken(6);
                do
                {
                    parseSubterm();
                } while (peekAlt(2));
                consumeToken(7);
            }
            else
            {
                consumeToken(-1);
                throw new ParseException();
            }
        }
        catch (Throwable ex)
        {
            if (cleanupReq)
            {
                nodeStack.closeScope(node);
                cleanupReq = false;
            }
            else
                nodeStack.popNode();
            if (ex instanceof RuntimeException)
                throw (RuntimeException) ex;
            if (ex instanceof ParseException)
                throw (ParseException) ex;
            throw (Error) ex;
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Consumes one kind-11 token and copies its image into the node after closing it. This method
     * has no catch block, so on a failed consume the finally block closes the node with closeNode
     * rather than closeScope.
     */
    public final void parseNumber() throws ParseException
    {
        NumberNode node = new NumberNode(10);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            Token tok = consumeToken(11);
            nodeStack.closeNode(node, true);
            cleanupReq = false;
            closeNode(node);
            node.setImage(tok.image);
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Same pattern as parseNumber for a kind-12 token.
     */
    public final void parseIdentifier() throws ParseException
    {
        IdentifierNode node = new IdentifierNode(11);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            Token tok = consumeToken(12);
            nodeStack.closeNode(node, true);
            cleanupReq = false;
            closeNode(node);
            node.setImage(tok.image);
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Exactly one token of kind 8, 9 or 10, tested in that order; its image becomes the operator
     * node's image.
     */
    public final void parseOperator() throws ParseException
    {
        OperatorNode node = new OperatorNode(12);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            Token tok;
            if (peekOperatorA(2))
                tok = consumeToken(8);
            else if (peekOperatorB(2))
                tok = consumeToken(9);
            else if (peekOperatorC(2))
                tok = consumeToken(10);
            else
            {
                consumeToken(-1);
                throw new ParseException();
            }
            nodeStack.closeNode(node, true);
            cleanupReq = false;
            closeNode(node);
            node.setImage(tok.image);
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Exactly one token of kind 2, 3 or 4, tested in that order; its image is stored on the node.
     */
    public final void parseSubterm() throws ParseException
    {
        SubtermNode node = new SubtermNode(13);
        boolean cleanupReq = true;
        nodeStack.openScope(node);
        openNode(node);
        try
        {
            Token tok;
            if (peekNumberA(2))
                tok = consumeToken(2);
            else if (peekNumberB(2))
                tok = consumeToken(3);
            else if (peekNumberC(2))
                tok = consumeToken(4);
            else
            {
                consumeToken(-1);
                throw new ParseException();
            }
            nodeStack.closeNode(node, true);
            cleanupReq = false;
            closeNode(node);
            node.setImage(tok.image);
        }
        finally
        {
            if (cleanupReq)
            {
                nodeStack.closeNode(node, true);
                closeNode(node);
            }
        }
    }

    /**
     * Every peek method has the same shape: reset the cursor to the current token with a budget of
     * amount tokens, then run its match method. Match methods return true on a mismatch, so the
     * result is negated, and using up the budget with every token matched throws LookaheadSuccess,
     * which also means yes. The finally block records the attempt under a fixed index so that
     * collectExpansions can replay it. Here the answer is yes only when the next token is kind 1.
     */
    private final boolean peekLeadingSign(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchLeadingSign();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(0, amount);
        }
    }

    private final boolean peekTrailingSign(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchTrailingSign();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(1, amount);
        }
    }

    private final boolean peekFinalSign(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchFinalSign();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(2, amount);
        }
    }

    private final boolean peekEndSign(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchEndSign();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(3, amount);
        }
    }

    /**
     * True when another parseSequence item follows: kind 2 or kind 6, possibly after a kind-1
     * token. With a budget of two, a leading kind 2 also needs the second token to be kind 1 or to
     * fit the start of a sum.
     */
    private final boolean peekSum(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchSum();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(4, amount);
        }
    }

    private final boolean peekSumSign(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchSumSign();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(5, amount);
        }
    }

    private final boolean peekSumTail(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchSumTail();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(6, amount);
        }
    }

    private final boolean peekArrow(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchArrow();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(7, amount);
        }
    }

    /**
     * True when kind 6 starts a term. With a budget of two the second token must also be kind 1 or
     * kind 2, as traced at matchTermTail.
     */
    private final boolean peekFactor(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchFactor();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(8, amount);
        }
    }

    private final boolean peekTermOpen(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchTermOpen();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(9, amount);
        }
    }

    private final boolean peekTermSign(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchTermSign();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(10, amount);
        }
    }

    private final boolean peekTermClose(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchTermClose();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(11, amount);
        }
    }

    private final boolean peekFormulaHead(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchFormulaHead();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(12, amount);
        }
    }

    private final boolean peekFormulaTail(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchFormulaTail();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(13, amount);
        }
    }

    private final boolean peekBlock(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchBlock();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(14, amount);
        }
    }

    /**
     * Yes whenever the next token is kind 11: every optional part after it may fail and
     * matchFactors still reports a match.
     */
    private final boolean peekFactors(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchFactors();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(15, amount);
        }
    }

    /**
     * Mirrors parseArgs: true when the next token is kind 2, 3 or 4, or when it is kind 6 followed
     * by one of those.
     */
    private final boolean peekFactorsTail(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchFactorsTail();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(16, amount);
        }
    }

    private final boolean peekCoefficient(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchCoefficient();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(17, amount);
        }
    }

    private final boolean peekAddendTail(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchAddendTail();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(18, amount);
        }
    }

    private final boolean peekArgs(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchArgs();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(19, amount);
        }
    }

    private final boolean peekArgsSep(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchArgsSep();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(20, amount);
        }
    }

    /**
     * True when the tail of an addend follows: kind 5, or kind 1 and then kind 5 within the
     * two-token budget.
     */
    private final boolean peekNumberSeq(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchNumberSeq();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(21, amount);
        }
    }

    /**
     * Drives the loop in parseFactors: true for kind 12, or for kind 6 followed by kind 12 or
     * another kind 6.
     */
    private final boolean peekItem(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchItem();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(22, amount);
        }
    }

    /**
     * True only when the next token is kind 12; parseFactor checks this before peekGroup.
     */
    private final boolean peekBody(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchBody();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(23, amount);
        }
    }

    /**
     * True for kind 6 followed by kind 12 or kind 6, the start of a bracketed group of factors.
     */
    private final boolean peekGroup(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchGroup();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(24, amount);
        }
    }

    private final boolean peekSubtermTail(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchSubtermTail();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(25, amount);
        }
    }

    private final boolean peekAlternation(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchAlternation();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(26, amount);
        }
    }

    private final boolean peekAlt(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchAlt();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(27, amount);
        }
    }

    /**
     * True when the next token is kind 2, 3 or 4; parseArgs checks this before peekSubList.
     */
    private final boolean peekSumStart(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchSumStart();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(28, amount);
        }
    }

    /**
     * True for kind 6 followed by kind 2, 3 or 4.
     */
    private final boolean peekSubList(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchSubList();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(29, amount);
        }
    }

    /**
     * The three operator peeks each test a single kind (8, 9 or 10), and parseOperator tries them
     * in that order.
     */
    private final boolean peekOperatorA(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchOperatorA();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(30, amount);
        }
    }

    private final boolean peekOperatorB(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchOperatorB();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(31, amount);
        }
    }

    private final boolean peekOperatorC(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchOperatorC();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(32, amount);
        }
    }

    private final boolean peekNumberA(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchNumberA();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(33, amount);
        }
    }

    private final boolean peekNumberB(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchNumberB();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(34, amount);
        }
    }

    private final boolean peekNumberC(int amount)
    {
        lookaheadLimit = amount;
        lastScanned = scanPos = token;
        try
        {
            return !matchNumberC();
        }
        catch (LookaheadSuccess ls)
        {
            return true;
        }
        finally
        {
            recordLookahead(35, amount);
        }
    }

    /**
     * Mirrors parseFactor; like every match method it returns true on a mismatch and false on a
     * match.
     */
    private final boolean matchItem()
    {
        if (matchItemSeq())
            return true;
        return false;
    }

    /**
     * One or more items: the first is required, and the loop repeats while matchItem keeps
     * matching. After the first failure the cursor is restored to where that failed attempt
     * started.
     */
    private final boolean matchItemsLoop()
    {
        if (matchItem())
            return true;
        Token savePos;
        do
        {
            savePos = scanPos;
        } while (!matchItem());
        scanPos = savePos;
        return false;
    }

    /**
     * Single-token matchers such as this one differ only in the kind they pass to advanceLookahead
     * and in the index under which their peek method records.
     */
    private final boolean matchBlock()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchFinalSign()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    /**
     * Mirrors parseAddend: a kind-11 token is required, and the fraction tail from matchNumberSeq
     * is optional, with the cursor rewound if it fails.
     */
    private final boolean matchArgsOpt()
    {
        if (matchArgsHead())
            return true;
        Token savePos = scanPos;
        if (matchNumberSeq())
            scanPos = savePos;
        return false;
    }

    private final boolean matchSumTail()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchFormulaTail()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    /**
     * Kind 2 is required, then an optional kind 1 with a rewind on failure, then the start of a
     * sum.
     */
    private final boolean matchArrow()
    {
        if (advanceLookahead(2))
            return true;
        Token savePos = scanPos;
        if (matchSumTail())
            scanPos = savePos;
        if (matchFactorsGroup())
            return true;
        return false;
    }

    /**
     * Mirrors the coefficient part of parseSum: an addend, then an optional kind-1 token.
     */
    private final boolean matchFactors()
    {
        if (matchArgsOpt())
            return true;
        Token savePos = scanPos;
        if (matchBlock())
            scanPos = savePos;
        return false;
    }

    /**
     * Mirrors parseSum without its args: an optional coefficient, then one or more items.
     */
    private final boolean matchFactorsGroup()
    {
        Token savePos = scanPos;
        if (matchFactors())
            scanPos = savePos;
        if (matchItemsLoop())
            return true;
        return false;
    }

    /**
     * Mirrors one parseSequence item: an optional kind 1, then either the arrow form or, after
     * rewinding, a term. It reports a mismatch only when both alternatives fail.
     */
    private final boolean matchSum()
    {
        Token savePos = scanPos;
        if (matchSumSign())
            scanPos = savePos;
        savePos = scanPos;
        if (matchArrow())
        {
            scanPos = savePos;
            if (matchFactor())
                return true;
        }
        return false;
    }

    /**
     * Mirrors the start of parseTerm: kind 6, optional kind 1, kind 2. With a budget of two and
     * tokens "kind 6, kind 2", the optional kind 1 spends the last unit and fails, so the cursor
     * rewinds behind the frontier. The kind 2 is then re-walked at no cost and, being at the
     * frontier with budget 0, ends the scan as a success.
     */
    private final boolean matchTermTail()
    {
        if (advanceLookahead(6))
            return true;
        Token savePos = scanPos;
        if (matchTermOpen())
            scanPos = savePos;
        if (advanceLookahead(2))
            return true;
        return false;
    }

    private final boolean matchFactor()
    {
        if (matchTermTail())
            return true;
        return false;
    }

    /**
     * A choice among kinds 2, 3 and 4: each failed alternative rewinds to savePos before the next
     * one is tried.
     */
    private final boolean matchOperatorOpt()
    {
        Token savePos = scanPos;
        if (matchNumberA())
        {
            scanPos = savePos;
            if (matchNumberB())
            {
                scanPos = savePos;
                if (matchNumberC())
                    return true;
            }
        }
        return false;
    }

    private final boolean matchAlternation()
    {
        if (matchOperatorOpt())
            return true;
        return false;
    }

    private final boolean matchTermOpen()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchTermSign()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchTermClose()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchFormulaHead()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchLeadingSign()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchTrailingSign()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchSumSign()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchEndSign()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchNumberA()
    {
        if (advanceLookahead(2))
            return true;
        return false;
    }

    private final boolean matchNumberB()
    {
        if (advanceLookahead(3))
            return true;
        return false;
    }

    private final boolean matchNumberC()
    {
        if (advanceLookahead(4))
            return true;
        return false;
    }

    private final boolean matchOperatorA()
    {
        if (advanceLookahead(8))
            return true;
        return false;
    }

    private final boolean matchOperatorB()
    {
        if (advanceLookahead(9))
            return true;
        return false;
    }

    private final boolean matchOperatorC()
    {
        if (advanceLookahead(10))
            return true;
        return false;
    }

    /**
     * Kind 6, then one or more subterm tokens; the closing kind 7 is left to parseArgs.
     */
    private final boolean matchSubList()
    {
        if (advanceLookahead(6))
            return true;
        if (matchAlt())
            return true;
        Token savePos;
        do
        {
            savePos = scanPos;
        } while (!matchAlt());
        scanPos = savePos;
        return false;
    }

    private final boolean matchSubtermHead()
    {
        if (advanceLookahead(12))
            return true;
        return false;
    }

    private final boolean matchArgsSep()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchArgsHead()
    {
        if (advanceLookahead(11))
            return true;
        return false;
    }

    private final boolean matchFactorsTail()
    {
        if (matchAlternatives())
            return true;
        return false;
    }

    /**
     * Kind 6, then one or more items; the closing kind 7 is left to parseFactor.
     */
    private final boolean matchGroup()
    {
        if (advanceLookahead(6))
            return true;
        if (matchItemsLoop())
            return true;
        return false;
    }

    private final boolean matchAlt()
    {
        if (matchOperatorOpt())
            return true;
        return false;
    }

    private final boolean matchSumStart()
    {
        if (matchAlternation())
            return true;
        Token savePos;
        do
        {
            savePos = scanPos;
        } while (!matchAlternation());
        scanPos = savePos;
        return false;
    }

    /**
     * A choice between a run of subterms and the kind-6 bracketed form, mirroring parseArgs.
     */
    private final boolean matchAlternatives()
    {
        Token savePos = scanPos;
        if (matchSumStart())
        {
            scanPos = savePos;
            if (matchSubList())
                return true;
        }
        return false;
    }

    /**
     * Either an identifier or a group, with a rewind between the two tries, then an optional
     * trailing number.
     */
    private final boolean matchItemSeq()
    {
        Token savePos = scanPos;
        if (matchBody())
        {
            scanPos = savePos;
            if (matchGroup())
                return true;
        }
        savePos = scanPos;
        if (matchSubtermTail())
            scanPos = savePos;
        return false;
    }

    private final boolean matchArgs()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    /**
     * Mirrors the tail of parseAddend: optional kind 1, kind 5, optional kind 1, then kind 11.
     */
    private final boolean matchNumberSeq()
    {
        Token savePos = scanPos;
        if (matchArgs())
            scanPos = savePos;
        if (advanceLookahead(5))
            return true;
        savePos = scanPos;
        if (matchArgsSep())
            scanPos = savePos;
        if (matchArgsHead())
            return true;
        return false;
    }

    private final boolean matchBody()
    {
        if (matchSubtermHead())
            return true;
        return false;
    }

    private final boolean matchSubtermTail()
    {
        if (matchArgsHead())
            return true;
        return false;
    }

    private final boolean matchCoefficient()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    private final boolean matchAddendTail()
    {
        if (advanceLookahead(1))
            return true;
        return false;
    }

    /**
     * One recorded lookahead attempt: where it started, its budget, and expiry, the tokenCount
     * below which it still counts for error reporting. Records for the same decision are chained
     * through next.
     */
    static final class LookaheadState
    {
        int expiry;
        Token startToken;
        int amount;
        LookaheadState next;
    }
    /**
     * Thrown from inside nested match calls to end a scan as soon as the budget is used up with
     * every token matched; because it is an Error it needs no throws clauses. One shared instance,
     * successSignal, is reused for every throw.
     */
    private static final class LookaheadSuccess extends Error
    {
    }
    private final int[] expectedKinds = new int[0];
    private static int[] expectedBits;
    /**
     * Number of tokens consumed successfully; lookahead records compare their expiry against it.
     */
    private int tokenCount;
    /**
     * One chain head per lookahead decision. The length must match the 36 indices used by the peek
     * methods and the bound and switch in collectExpansions.
     */
    private final LookaheadState[] lookaheads = new LookaheadState[36];
    /**
     * True only while collectExpansions replays recorded scans, which tells advanceLookahead to
     * record the kind it tries at each offset.
     */
    private boolean collecting = false;

    static
    {
        initStatics();
    }
    private static void initStatics()
    {
        expectedBits = new int[]
        {
        };
    }

    /**
     * Moves along the token chain, reusing tokens already fetched by lookahead and asking the
     * token manager only past them. On a kind match tokenCount grows. On a mismatch the cursor
     * goes back to where it was, so the exception's token is the last one accepted, and the
     * requested kind is kept for the message.
     */
    private final Token consumeToken(int type) throws ParseException
    {
        Token tok = token;
        if (tok.next != null)
            token = token.next;
        else
            token = token.next = tokenManager.getNextToken();
        lookaheadIndex = -1;
        if (token.kind == type)
        {
            tokenCount++;
            // sinceReset counts matches since the last sweep; with the pre-increment the sweep
            // runs on the 101st match. It clears the start tokens of expired records so they no
            // longer hold old tokens.
            if (++sinceReset > 100)
            {
                sinceReset = 0;
                for (int i = 0; i < lookaheads.length; i++)
                {
                    LookaheadState ls;
                    for (ls = lookaheads[i]; ls != null; ls = ls.next)
                        if (ls.expiry < tokenCount)
                            ls.startToken = null;
                }
            }
            return token;
        }
        token = tok;
        unexpectedKind = type;
        throw generateParseException();
    }

    /**
     * Moves the scan cursor one token. At the frontier (scanPos == lastScanned) this spends one
     * unit of budget and may fetch a new token; after a rewind the cursor is behind the frontier
     * and re-walks fetched tokens at no cost. Returns true on a kind mismatch. Example with budget
     * 2: kind 6 then kind 2 leaves budget 0 at the frontier, so LookaheadSuccess is thrown before
     * the rest of the match runs.
     */
    private final boolean advanceLookahead(int type)
    {
        if (scanPos == lastScanned)
        {
            lookaheadLimit--;
            if (scanPos.next == null)
            {
                scanPos = lastScanned = scanPos.next = tokenManager.getNextToken();
            }
            else
                scanPos = lastScanned = scanPos.next;
        }
        else
            scanPos = scanPos.next;
        if (collecting)
        {
            // While replaying, j is the 1-based offset of scanPos from the current token, and the
            // kind tried there becomes part of a candidate sequence.
            int j = 0;
            Token tok = token;
            while (tok != null && tok != scanPos)
            {
                j++;
                tok = tok.next;
            }
            if (tok != null)
                recordExpansion(type, j);
        }
        if (scanPos.kind != type)
            return true;
        // Success is signalled only at the frontier; a match on a re-walked token behind it lets
        // the scan continue.
        if (lookaheadLimit == 0 && scanPos == lastScanned)
            throw successSignal;
        return false;
    }
    private final LookaheadSuccess successSignal = new LookaheadSuccess();
    private Vector<int[]> expansions = new Vector<int[]>();
    private int[] currentExpansion;
    private  int unexpectedKind = -1;

    /**
     * Kinds along the scan path being replayed, with expansionLength the number of valid entries;
     * offsets of 100 or more are not recorded, which keeps writes inside the buffer.
     */
    private int[] expansionBuffer = new int[100];
    private int expansionLength;
    private int sinceReset = 0;

    /**
     * Builds expected sequences from the replayed scan. An offset one past the current length
     * extends the path. Any other offset first saves the path, unless an identical array is
     * already listed, then cuts the path to that offset and puts the new kind last. Example: kind
     * A at 1 and B at 2 give [A,B]; a retry with C at 2 saves [A,B] and leaves [A,C].
     */
    private void recordExpansion(int type, int pos)
    {
        if (pos >= 100)
            return;
        if (pos == expansionLength + 1)
        {
            expansionBuffer[expansionLength++] = type;
            return;
        }
        if (expansionLength == 0)
            return;

        currentExpansion = new int[expansionLength];
        for (int i = 0; i < expansionLength; i++)
            currentExpansion[i] = expansionBuffer[i];
        
        boolean exists = false;
        Enumeration enumeration = expansions.elements();
        while (enumeration.hasMoreElements())
        {
            int[] oldExpansion = (int[]) enumeration.nextElement();
            if (oldExpansion.length == currentExpansion.length)
            {
                exists = true;
                for (int i = 0; i < currentExpansion.length; i++)
                {
                    if (oldExpansion[i] != currentExpansion[i])
                    {
                        exists = false;
                        break;
                    }
                }
                if (exists)
                    break;
            }
        }
        if (!exists)
            expansions.addElement(currentExpansion);
        if (pos != 0)
        {
            int[] buffer = expansionBuffer;
            expansionLength = pos;
            buffer[pos - 1] = type;
        }
    }

    /**
     * Builds the error from two sources: the single kind consumeToken asked for, and the sequences
     * found by replaying every live lookahead record. Earlier results are cleared first, so each
     * exception describes only the current position.
     */
    public ParseException generateParseException()
    {
        expansions.removeAllElements();
        // One flag per token kind, 0 through 12.
        boolean[] tokenSet = new boolean[13];
        for (int i = 0; i < 13; i++)
            tokenSet[i] = false;
        if (unexpectedKind >= 0)
        {
            tokenSet[unexpectedKind] = true;
            unexpectedKind = -1;
        }
        for (int i = 0; i < 0; i++)
        {
            if (expectedKinds[i] == tokenCount)
            {
                for (int j = 0; j < 32; j++)
                {
                    if ((expectedBits[i] & 1 << j) != 0)
                        tokenSet[j] = true;
                }
            }
        }
        for (int i = 0; i < 13; i++)
        {
            if (tokenSet[i])
            {
                // The kind consumeToken asked for becomes a one-token expected sequence.
                currentExpansion = new int[1];
                currentExpansion[0] = i;
                expansions.addElement(currentExpansion);
            }
        }
        expansionLength = 0;
        collectExpansions();
        // Offset 0 only saves the pending path into expansions without starting a new one.
        recordExpansion(0, 0);
        int[][] exptokseq = new int[expansions.size()][];
        for (int i = 0; i < expansions.size(); i++)
            exptokseq[i] = (int[]) expansions.elementAt(i);
        // tokenImage is not declared in this class, so it comes from one of the implemented
        // interfaces; it supplies the display text for each kind in the message.
        return new ParseException(token, exptokseq, tokenImage);
    }

    /**
     * Replays each recorded lookahead with collecting set, so advanceLookahead logs every kind it
     * tries. The switch maps each index to the same match method whose peek recorded under it.
     */
    private final void collectExpansions()
    {
        collecting = true;
        for (int i = 0; i < 36; i++)
        {
            try
            {
                // The catch sits outside the do loop, so a LookaheadSuccess during a replay ends
                // the whole chain for that index.
                LookaheadState state = lookaheads[i];
                do
                {
                    // Only live records, whose expiry lies past tokenCount, describe the current
                    // position; expired ones are skipped.
                    if (state.expiry > tokenCount)
                    {
                        // Restores the saved budget and start token, so the match method reruns
                        // the same scan the peek method made.
                        lookaheadLimit = state.amount;
                        lastScanned = scanPos = state.startToken;
                        switch (i)
                        {
                            case 0:
                                matchLeadingSign();
                                break;
                            case 1:
                                matchTrailingSign();
                                break;
                            case 2:
                                matchFinalSign();
                                break;
                            case 3:
                                matchEndSign();
                                break;
                            case 4:
                                matchSum();
                                break;
                            case 5:
                                matchSumSign();
                                break;
                            case 6:
                                matchSumTail();
                                break;
                            case 7:
                                matchArrow();
                                break;
                            case 8:
                                matchFactor();
                                break;
                            case 9:
                                matchTermOpen();
                                break;
                            case 10:
                                matchTermSign();
                                break;
                            case 11:
                                matchTermClose();
                                break;
                            case 12:
                                matchFormulaHead();
                                break;
                            case 13:
                                matchFormulaTail();
                                break;
                            case 14:
                                matchBlock();
                                break;
                            case 15:
                                matchFactors();
                                break;
                            case 16:
                                matchFactorsTail();
                                break;
                            case 17:
                                matchCoefficient();
                                break;
                            case 18:
                                matchAddendTail();
                                break;
                            case 19:
                                matchArgs();
                                break;
                            case 20:
                                matchArgsSep();
                                break;
                            case 21:
                                matchNumberSeq();
                                break;
                            case 22:
                                matchItem();
                                break;
                            case 23:
                                matchBody();
                                break;
                            case 24:
                                matchGroup();
                                break;
                            case 25:
                                matchSubtermTail();
                                break;
                            case 26:
                                matchAlternation();
                                break;
                            case 27:
                                matchAlt();
                                break;
                            case 28:
                                matchSumStart();
                                break;
                            case 29:
                                matchSubList();
                                break;
                            case 30:
                                matchOperatorA();
                                break;
                            case 31:
                                matchOperatorB();
                                break;
                            case 32:
                                matchOperatorC();
                                break;
                            case 33:
                                matchNumberA();
                                break;
                            case 34:
                                matchNumberB();
                                break;
                            case 35:
                                matchNumberC();
                                break;
                        }
                    }
                    state = state.next;
                } while (state != null);
            }
            catch (LookaheadSuccess ls)
            {
            }
        }
        collecting = false;
    }

    /**
     * Saves the scan just made by a peek method so that generateParseException can replay it if
     * the next consume fails.
     */
    private final void recordLookahead(int index, int amount)
    {
        LookaheadState state;
        // Reuses the first expired record in the chain and appends a new one only when every
        // record is still live.
        for (state = lookaheads[index]; state.expiry > tokenCount;
                state = state.next)
            if (state.next == null)
            {
                state = state.next = new LookaheadState();
                break;
            }
        // amount minus the budget left is the number of tokens the scan fetched. With budget 2 and
        // a mismatch on the first token, lookaheadLimit is 1 and expiry is tokenCount + 1, so the
        // record stops counting once one more token is consumed.
        state.expiry = tokenCount + amount - lookaheadLimit;
        state.startToken = token;
        state.amount = amount;
    }
}
