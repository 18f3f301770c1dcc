package com.zentaria.transport.reaction.parser;

import com.zentaria.model.internal.Model;
import com.zentaria.model.util.ModelInternalUtil;
import com.zentaria.util.exceptions.FlException;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

/** Parser for Chemkin-formatted reaction parameters */
public class ChemkinParser {

    // -- Internal Classes --

    /** Thermodynamic coeficients for a species. */
    public class SpeciesThermo {
    public final String name;
    public final String[] elements;
    public final double[] elementCounts;
    public final char phase;
    public final double lowTemp;
    public final double midTemp;
    public final double highTemp;
    public final double[] lowCoefficients;
    public final double[] highCoefficients;

    public SpeciesThermo(String name, String[] elements, double[] elementCounts,
              char phase, double lowTemp, double midTemp, double highTemp,
              double[] lowCoefficients, double[] highCoefficients) {
        this.name = name;
        this.elements = elements;
        this.elementCounts = elementCounts;
        this.phase = phase;
        this.lowTemp = lowTemp;
        this.midTemp = midTemp;
        this.highTemp = highTemp;
        this.lowCoefficients = lowCoefficients;
        this.highCoefficients = highCoefficients;
    }
    }

    /** Transport data for a species. */
    public class TransportData {
    public final String name;
    public final int geometry;
    public final double wellDepth;
    public final double collisionDiameter;
    public final double dipoleMoment;
    public final double polarizability;
    public final double rotationalRelaxation;

    public TransportData(String name, int geometry, double wellDepth,
                 double collisionDiameter, double dipoleMoment,
                 double polarizability, double rotationalRelaxation) {
        this.name = name;
        this.geometry = geometry;
        this.wellDepth = wellDepth;
        this.collisionDiameter = collisionDiameter;
        this.dipoleMoment = dipoleMoment;
        this.polarizability = polarizability;
        this.rotationalRelaxation = rotationalRelaxation;
    }
    }

    /**
     * A reaction.
     *
     * <p> Contains the equation of the reaction, the three numbers
     * that end its line, and the names and slash-enclosed values
     * read from the lines that follow it.
     */
    public class Reaction {
    /** The formulae for the reaction, including coefficient numbers. */
    public String equation;

    /** The three numbers ending the reaction line. */
    public double[] rateConstants;

    /** The names read from the lines following the reaction. */
    public ArrayList<String> speciesNames = new ArrayList<String>();

    /** The slash-enclosed values, or null where none were given. */
    public ArrayList<String[]> efficiencies = new ArrayList<String[]>();

    @Override
    public Object clone() {
        // Builds the copy directly rather than through super.clone(). rateConstants must be
        // non-null.
        Reaction copy = new Reaction();
        copy.equation = equation;
        copy.rateConstants = new double[rateConstants.length];
        for (int i = 0; i < rateConstants.length; i++) {
        copy.rateConstants[i] = rateConstants[i];
        }
        copy.speciesNames = new ArrayList<String>();
        for (int i = 0; i < speciesNames.size(); i++) {
        copy.speciesNames.add(speciesNames.get(i));
        }
        // Only the list is new; the String[] entries are shared with the original.
        copy.efficiencies = new ArrayList<String[]>();
        for (int i = 0; i < efficiencies.size(); i++) {
        copy.efficiencies.add(efficiencies.get(i));
        }
        return copy;
    }
    }

    /** Reads the non-blank lines of a file, with push-back. */
    private class LineReader {
    private File file;
    private BufferedReader reader;
    private int lineNumber = 0;
    private LinkedList<String> pushedBack;

    public LineReader(String filename)
        throws FlException {
        pushedBack = new LinkedList<String>();
        file = ModelInternalUtil.getExistingFileOrThrow(filename, model);
        try {
        reader = new BufferedReader(new FileReader(file));
        } catch (IOException e) {
        FlException ex = new FlException("Cannot_open_file");
        ex.addParameterPair("Filename", file.toString());
        throw ex;
        }
    }

    /**
     * Get the next non-blank line in the file.  Removes anything
     * trailing a \"!\" on any line.
     */
    public String readLine()
        throws java.io.IOException {
        String line;

        // Pushed-back lines come out first, in the order they were pushed. They are returned as
        // stored, with no comment stripping or blank check.
        if (pushedBack.size() > 0) {
        line = pushedBack.getFirst();
        pushedBack.removeFirst();
        } else {
        do {
            line = reader.readLine();
            if (null == line) {
            // End of file is signalled by EOFException, never by null. Callers rely on it to end a
            // section.
            throw new EOFException();
            }
            ++lineNumber;
            // Strip comments
            int bang = line.indexOf('!');
            if (bang >= 0) {
            line = line.substring(0, bang);
            }
        } while (line.trim().length() == 0);
        }

        return line;
    }

    /** Close the underlying reader. */
    public void close()
        throws java.io.IOException {
        reader.close();
    }

    public void pushBack(String line) {
        pushedBack.addLast(line);
    }

    public int getLineNumber() {
        // Pushed-back lines were already counted when first read. Subtracting them makes the
        // number follow the line most recently handed out.
        return lineNumber - pushedBack.size();
    }

    public File getFile() {
        return file;
    }
    }

    /** The units sections of a reaction file */
    private ArrayList<String> reactionUnits;

    /** The list of reactions. */
    private ArrayList<Reaction> reactions;

    /** The thermodynamic data for the species. */
    private HashMap<String, SpeciesThermo> speciesThermo;

    /** The transport data for all species, by name. */
    private HashMap<String, TransportData> transportData;

    /** The element weights. */
    private HashMap<String, Double> elementWeights;

    /** The species names. */
    private HashSet<String> speciesNames;

    /** The lower temperature for thermodynamic parameters. */
    private double lowTemp;

    /** The upper temperature for thermodynamic parameters. */
    private double highTemp;

    /** The midway temperature for thermodynamic parameters. */
    private double midTemp;

    /** Parent model. */
    final Model model;

    // -- Internal methods --

    private void reset() {
    lowTemp = 0;
    highTemp = 0;
    midTemp = 0;
    speciesNames = new HashSet<String>();
    elementWeights = new HashMap<String, Double>();
    speciesThermo = new HashMap<String, SpeciesThermo>();
    transportData = new HashMap<String, TransportData>();
    reactionUnits = new ArrayList<String>();
    reactions = new ArrayList<Reaction>();
    }

    private double parseDouble(String token, LineReader reader,
                   int column)
        throws FlException {
        token = token.trim();

        // Change 'd' or 'D' into 'e'.
        for (int i = 0; i < 2; i++) {
        int c = (0 == i ? 'd' : 'D');
        if (token.indexOf(c) >= 0) {
            token = token.replace((char)c, 'e');
        }
        }

        // Check for white space in exponent (e.g. 3.4e -5), and remove.
        int sp = token.indexOf(' ');
        if (sp >= 1 && (token.charAt(sp - 1) == 'e'
               || token.charAt(sp - 1) == 'E')) {
        // Only the first space in the token is checked, and only when it directly follows the
        // exponent letter. The whole run of spaces starting there is dropped.
        StringBuffer buf = new StringBuffer();
        buf.append(token.substring(0, sp));
        while (sp < token.length() && token.charAt(sp) == ' ') {
            ++sp;
        }
        buf.append(token.substring(sp));
        token = buf.toString();
        }

        try {
        return Double.parseDouble(token);
        } catch (NumberFormatException e) {
        throwCorruptFile(reader.getFile(),
                 reader.getLineNumber(),
                 column);
        }
        // throwCorruptFile always throws, so this return only satisfies the compiler.
        return 0; // never reached
    }

    private int parseInt(String token, LineReader reader,
                 int column)
        throws FlException {
        token = token.trim();
        try {
        return Integer.parseInt(token);
        } catch (NumberFormatException e) {
        throwCorruptFile(reader.getFile(),
                 reader.getLineNumber(),
                 column);
        }
        return 0; // never reached
    }

    /** Throw a FlException instructing that the reaction file is corrupt. */
    private void throwCorruptFile(File file, int line, int column)
        throws FlException {
        FlException ex = new FlException("Chemkin_file_is_corrupt.");
        ex.addParameterPair("Filename", file.toString());
        // A value of -1 leaves the line or column out of the report.
        if (line != -1) {
        ex.addParameterPair("Line[row]", String.valueOf(line));
        }
        if (column != -1) {
        ex.addParameterPair("Column", String.valueOf(column));
        }
        throw ex;
    }

    /** Main parser for a chemkin-formatted reaction file. */
    private void parseSections(LineReader reader)
        throws FlException, java.io.IOException {

        String buf;
        while (true) {
        // Locate a new section.
        try {
            buf = reader.readLine();
        } catch (EOFException e) {
            // That's all for now.
            return;
        }

        // Each section parser is handed its header line again through the push-back and handles
        // that line itself.
        String header = buf.trim().toUpperCase(Locale.ENGLISH);
        if (header.startsWith("ELEM")) {
            // Sections may be specified out of order, so push back,
            // then parse.
            reader.pushBack(buf);
            parseElements(reader);
        } else if (header.startsWith("SPEC")) {
            reader.pushBack(buf);
            parseSpecies(reader);
        } else if (header.startsWith("THERM")) {
            reader.pushBack(buf);
            parseThermoSection(reader, true);
        } else if (header.startsWith("REAC")) {
            reader.pushBack(buf);
            parseReactions(reader);
        } else {
            // Check if line contains only ASCII control characters.

            boolean isBinary = true;
            // A line made entirely of characters below the space character is tolerated only as
            // the last line of the file. Any line after it makes the file corrupt.
            for (int i = 0; i < buf.length(); i++) {
            isBinary = isBinary
                && buf.charAt(i) < ((char)' ');
            }

            if (!isBinary) {
            // The file contains an unknown section.
            throwCorruptFile(reader.getFile(),
                     reader.getLineNumber(),
                     1);
            } else {
            // Any further line makes the file corrupt.
            try {
                reader.readLine();
                throwCorruptFile(reader.getFile(),
                         reader.getLineNumber(),
                         1);
            } catch (EOFException e2) {
                // No further lines; the file ends here.
            }
            break;
            }
        }
        }
    }

    private void parseElements(LineReader reader)
        throws FlException, java.io.IOException {
        boolean done = false;

        // Element section.
        while (!done) {
        String buf;

        try {
            buf = reader.readLine();
        } catch (EOFException e) {
            break;
        }

        String trim = buf.trim().toUpperCase(Locale.ENGLISH);
        if (trim.startsWith("SPEC")
            || trim.startsWith("THERM")
            || trim.startsWith("REAC")) {
            // A new section begins; push back its header line.
            reader.pushBack(buf);
            break;
        }

        // Parse the assignable elements in the stream.
        ArrayList<String> names = new ArrayList<String>();
        ArrayList<String[]> coeffs = new ArrayList<String[]>();
        tokenizeCoefficients(buf, names, coeffs, reader);

        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            String[] coefficients = coeffs.get(i);
            // Only the first token of a line is dropped as a header, and only if it begins with
            // "ELEM".
            if (0 == i
            && name.toUpperCase(Locale.ENGLISH).startsWith("ELEM")) {
            continue;
            } else if (name.toUpperCase(Locale.ENGLISH).startsWith("END")) {
            // Any text after END on the same line is ignored.
            done = true;
            break;
            }

            // An element without a slash group is stored with a null weight.
            if (coefficients == null) {
            elementWeights.put(name, null);
            } else {
            if (coefficients.length > 1) {
                // Only one weight is allowed per element.
                throwCorruptFile(reader.getFile(),
                         reader.getLineNumber(),
                         1);
            }
            try {
                double f = new Double(coefficients[0]).doubleValue();
                elementWeights.put(name, new Double(f));
            } catch (NumberFormatException e) {
                throwCorruptFile(reader.getFile(),
                         reader.getLineNumber(),
                         1);
            }
            }
        }
        }
    }

    private void parseSpecies(LineReader reader)
        throws FlException, java.io.IOException {
        boolean done = false;
        boolean first = true;

        while (!done) {
        String buf;
        try {
            buf = reader.readLine();
        } catch (EOFException e) {
            break;
        }

        String trim = buf.trim().toUpperCase(Locale.ENGLISH);

        if (trim.startsWith("ELEM")
            || trim.startsWith("THERM")
            || trim.startsWith("REAC")) {
            // A new section begins; push back its header line.
            reader.pushBack(buf);
            break;
        }

        StringTokenizer tokenizer = new StringTokenizer(buf);
        // Add species.
        while (tokenizer.hasMoreTokens()) {
            String name = tokenizer.nextToken();
            if (name.toUpperCase(Locale.ENGLISH).startsWith("END")) {
            done = true;
            break;
            } else if (!first
               || !name.toUpperCase(Locale.ENGLISH).startsWith("SPEC")) {
            speciesNames.add(name);
            }
            first = false;
        }
        }
    }

    private void parseThermoSection(LineReader reader, boolean parseMode)
        throws FlException, java.io.IOException {
        // Discards the header line. In section mode this is the THERMO line pushed back by
        // parseSections; in file mode it is simply the first non-blank line.
        String buf = reader.readLine().trim();
        boolean done = false;

        // Parse the temperature bounds.
        String prev = null;
        buf = reader.readLine();

        StringTokenizer tokenizer = new StringTokenizer(buf);
        int limit = 3;
        double[] temps = new double[limit];
        try {
        for (int i = 0; i < limit; i++) {
            if (!tokenizer.hasMoreTokens()) {
            throwCorruptFile(reader.getFile(),
                     reader.getLineNumber(),
                     1);
            }

            temps[i] = parseDouble(tokenizer.nextToken(),
                           reader,
                           1);
        }

        // The empty FlException is thrown only to reach the catch below, which pushes the line
        // back so the loop reads it as a species record. Any failure in this block, including a
        // missing token, has the same effect and leaves the section temperatures unchanged.
        if (parseMode && tokenizer.hasMoreTokens()) {
            // Check that there are no more tokens.  If there
            // are, then a new file section has begun with
            // the current line.
            throw new FlException("");
        }

        // Save the temperatures.
        lowTemp = temps[0];
        highTemp = temps[1];
        midTemp = temps[2];
        } catch (Exception e) {
        if (parseMode) {
            reader.pushBack(buf);
        }
        }

        ArrayList<String> speciesParsed = new ArrayList<String>();

        while (!done) {

        try {
            buf = reader.readLine();
        } catch (EOFException e1) {
            return;
        }

        String trim = buf.trim().toUpperCase(Locale.ENGLISH);
        if (trim.startsWith("END")) {
            // That's it.
            return;
        }

        if (parseMode && (trim.startsWith("ELEM")
                  || trim.startsWith("REAC")
                  || trim.startsWith("SPEC"))) {
            // We have reached a new section, save the current buf
            // so that we can reparse it.
            break;
        }

        // Every field read below lies before index 73; the last one is the middle temperature at
        // 65..72. A shorter line cannot hold a species record.
        if (buf.length() < 73) {
            // Missmatched the expected chemkin format for the beginning
            // of a species line.
            throwCorruptFile(reader.getFile(),
                     reader.getLineNumber(),
                     1);
        }

        // Parse the species name.
        prev = buf.substring(0, 18).trim();
        // The name ends at the first space within the first 18 characters.
        int nameTokenStop = prev.indexOf(' ');
        if (nameTokenStop >= 0) {
            prev = prev.substring(0, nameTokenStop);
        }
        String name = prev;

        ///////////////////////////////
        // Parse the element symbols (up to 5).
        String[] elements = new String[5];
        double[] elementCounts = new double[5];
        // The species record uses fixed columns. Each of the first four element fields is 5
        // characters wide, a 2-character symbol then a 3-character count, starting at index 24.
        // They cover indexes 24..43 and leave index 44 for the phase. The fifth field sits at
        // 73..77.
        int st = 24;
        int j = 0;
        for (; j < 5; j++) {
            if (4 == j) {
            // The fifth element is only read from lines of at least
            // 78 characters.
            if (buf.length() < 78) {
                break;
            }
            st = 73;
            }

            String symb = buf.substring(st, st + 2).trim();
            elements[j] = symb;
            if (elements[j].length() == 0) {
            break;
            }

            String numberStr = buf.substring(st + 2, st + 5);
            // A blank count in the fifth field ends the list as if no fifth element were given.
            if (j == 4 && numberStr.trim().length() == 0) {
            break;
            }

            double elemCount = parseDouble(numberStr,
                               reader,
                               st + 3);

            elementCounts[j] = elemCount;
            st += 5;
        }

        // The arrays are trimmed to the j elements actually read, so a blank symbol ends the list
        // early.
        if (j < elements.length) {
            // Resize the element arrays.
            String[] elementsCopy = new String[j];
            System.arraycopy(elements, 0, elementsCopy, 0, j);
            elements = elementsCopy;

            double[] elementCountsCopy = new double[j];
            System.arraycopy(elementCounts, 0,
                     elementCountsCopy, 0, j);
            elementCounts = elementCountsCopy;
        }

        /////////////////////////////
        // Parse the phase character.
        char phase = Character.toUpperCase(buf.charAt(44));

        /////////////////////////////
        // Parse the species range.
        double lower = parseDouble(buf.substring(45, 55),
                       reader,
                       46);

        double upper = parseDouble(buf.substring(55, 65),
                       reader,
                       56);

        double middle;
        prev = buf.substring(65, 73).trim();
        if (prev.length() > 0) {
            middle = parseDouble(prev,
                     reader,
                     66);
        } else {
            // No value given: use the temperature from the section
            // header.
            middle = highTemp;
        }

        ////////////////////////////////////////////
        // Parse the 14 thermodynamic coefficients.
        double[] highCoefficients = new double[7];
        double[] lowCoefficients = new double[7];
        for (int i = 0; i < 3; i++) {
            buf = reader.readLine();

            int idx;
            final int width = 15;
            st = 0;
            for (idx = 0; idx < (i == 2 ? 4 : 5); idx++, st += width) {
            // The line must reach the end of its last field: 75 characters for the first two
            // lines, 60 for the third.
            if (buf.length() < (i == 2 ? 4 : 5) * width) {
                // Missmatched the known chemkin format for an
                // input line.
                throwCorruptFile(reader.getFile(),
                         reader.getLineNumber(),
                         1);
            }

            double value = parseDouble(buf.substring(st, st + width),
                           reader,
                           st + 1);
            int index = (5 * i) + idx;
            if (index < 7) {
                highCoefficients[index] = value;
            } else {
                lowCoefficients[index - 7] = value;
            }
            }
        }

        SpeciesThermo thermo = (new SpeciesThermo(name, elements,
                              elementCounts,
                              phase, lower, middle,
                              upper,
                              lowCoefficients,
                              highCoefficients));

        speciesThermo.put(name, thermo);
        speciesParsed.add(name);
        }

        // We have broken out of the loop when a new section has
        // begun so we should push back the unread line.
        reader.pushBack(buf);
    }

    private void parseTransportSection(LineReader reader)
        throws FlException, java.io.IOException {
        String buf = "";

        ArrayList<String> speciesParsed = new ArrayList<String>();
        while (true) {
        try {
            buf = reader.readLine().trim();
        } catch (EOFException e) {
            break;
        }

        // Lines starting with '!' have already been emptied and skipped by the reader. Only '.'
        // and '/' lines are caught here.
        if (buf.startsWith("!")
            || buf.startsWith(".")
            || buf.startsWith("/")) {
            // Skip lines starting with '!', '.' or '/'.
            continue;
        }

        // Split the row into it's tokens.
        StringTokenizer tokenizer = new StringTokenizer(buf);
        // A record needs the name and six values; any extra tokens are ignored.
        if (tokenizer.countTokens() < 7) {
            throwCorruptFile(reader.getFile(), reader.getLineNumber(), -1);
        }

        // Extract data from row.
        String name = tokenizer.nextToken();
        int geometry = parseInt(tokenizer.nextToken(), reader, -1);
        double wellDepth = parseDouble(tokenizer.nextToken(), reader, -1);
        double collisionDiameter
            = parseDouble(tokenizer.nextToken(), reader, -1);
        double dipoleMoment
            = parseDouble(tokenizer.nextToken(), reader, -1);
        double polarizability
            = parseDouble(tokenizer.nextToken(), reader, -1);
        double rotationalRelaxation
            = parseDouble(tokenizer.nextToken(), reader, -1);


        // Populate the transport data object.
        TransportData data
            = new TransportData(name, geometry, wellDepth, collisionDiameter,
                        dipoleMoment, polarizability, rotationalRelaxation);

        speciesParsed.add(data.name);
        // A later record with the same name replaces the earlier one.
        transportData.put(data.name, data);
        }
    }

    private void parseReactions(LineReader reader)
        throws FlException, java.io.IOException {
        // We continue to read the file until we break out.
        String buf = null;
        boolean done = false;
        boolean firstLine = true;
        Reaction prevReaction = null;

        while (!done) {
        // Concatenate lines as long as they end with an "&".
        do {
            // The "&" is dropped and the next line is appended directly, with no separator added.
            // For example, "A+B=C &" followed by "1 2 3" becomes "A+B=C 1 2 3".
            if (buf != null && buf.endsWith("&")) {
            // Remove the "&".
            buf = buf.substring(0, buf.length() - 1);
            }

            try {
            String line = reader.readLine();
            if (null == buf) {
                buf = line;
            } else {
                buf = buf + line;
            }
            } catch (EOFException e) {
            // Any concatenation should continue here.
            if (buf != null) {
                throwCorruptFile(reader.getFile(),
                         reader.getLineNumber() - 1,
                         buf.length());
            }
            done = true;
            break;
            }
        } while (buf.endsWith("&"));
        if (done) {
            break;
        }

        String trim = buf.trim().toUpperCase(Locale.ENGLISH);
        // Check if line starts a new section; save the current
        // line then exit.
        boolean newSection = trim.startsWith("ELEM")
            || trim.startsWith("SPEC")
            || trim.startsWith("THERM");

        if (newSection) {
            reader.pushBack(buf);
            break;
        }

        // Check is we've reached the end of the section.
        if (trim.startsWith("END")) {
            break;
        }

        // The first line is the REACTIONS header pushed back by parseSections. The tokens after
        // its keyword are stored as unit identifiers.
        if (firstLine) {
            StringTokenizer tokenizer = new StringTokenizer(buf);
            // Skip past the REACTIONS token string.
            tokenizer.nextToken();

            while (tokenizer.hasMoreTokens()) {
            // Add the reaction unit identifier to the list.
            reactionUnits.add(tokenizer.nextToken());
            }

            firstLine = false;
            buf = null;
            continue;
        }


        /////////////////////////////////
        // Look for three doubles at the end of the string.

        // Holds the 3 reaction rates which may be present.
        double[] rateConstant = new double[3];

        // Scans backwards for three whitespace-separated numeric tokens, filling rateConstant from
        // index 2 down. u ends below 0 only when all three parsed. Reaching the start of the line
        // also stops the scan, so at least one character must precede the first number. Example:
        // "H+O2=OH+O 3.5E15 -0.4 16600" yields equation "H+O2=OH+O" and rates {3.5e15, -0.4,
        // 16600}.
        int p = buf.length() - 1;
        int u;
        for (u = 2; u >= 0 && p >= 0; u--) {

            while (p >= 0 && Character.isWhitespace(buf.charAt(p))) {
            --p;
            }

            if (p < 0) {
            break;
            }

            // Found end of token, now get beginning.
            int s = p;
            while (p >= 0 && !Character.isWhitespace(buf.charAt(p))) {
            --p;
            }

            if (p < 0) {
            break;
            }
            String token = buf.substring(p + 1, s + 1);
            try {
            // A non-numeric token makes parseDouble throw. The catch then treats the line as
            // auxiliary data rather than failing the parse.
            rateConstant[u] = parseDouble(token, reader, 0);
            } catch (FlException e) {
            // We didn't find three consecutive numerical
            // tokens.
            break;
            }
        }

        // A reaction is stored only when the next one starts or the section ends. Until then, the
        // auxiliary lines that follow it can still be attached to prevReaction.
        if (u < 0) {
            if (prevReaction != null) {
            reactions.add(prevReaction);
            }

            // Parse a single reaction equation.
            prevReaction = new Reaction();
            Reaction reaction = prevReaction;

            // Save the reaction equation.  And save the arrhenius rate
            reaction.equation = buf.substring(0, p).trim();
            reaction.rateConstants = rateConstant;
        } else {
            // Is a third body efficiency or low-pressure asymptote.
            tokenizeCoefficients(buf,
                         prevReaction.speciesNames,
                         prevReaction.efficiencies,
                         reader);
        }


        buf = null;
        }

        if (prevReaction != null) {
        reactions.add(prevReaction);
        }
    }

    /**
     * Parse a line of text, where expected coefficients are contained
     * within /'s.
     *
     * @param names   accumulates the species tokens.
     * @param coeffs  accumulates the enclosed coefficients.
     */
    private void tokenizeCoefficients(String buf,
                      ArrayList<String> names,
                      ArrayList<String[]> coeffs,
                      LineReader reader)
        throws FlException {
        // Keeps names and coeffs aligned by index: every name gets exactly one coeffs entry,
        // either its enclosed values or null. j counts names and k counts slash groups, so j > k
        // means the last name had no group. Example: "H2/2.5/ H2O/12/ AR" gives names {H2, H2O,
        // AR} and coeffs {{"2.5"}, {"12"}, null}.
        int i = 0;
        int j = 0; // Number of names.
        int k = 0; // Number of coefficient groups.

        while (i < buf.length()) {
        char ch = buf.charAt(i);
        int nextPos;


        if (Character.isWhitespace(ch)) {
            ++i;
            continue;
        } else if (ch == '/') {

            nextPos = i + 1;
            int next = buf.indexOf("/", nextPos);
            if (next < 0) {
            // The slash group is not closed.
            throwCorruptFile(reader.getFile(),
                     reader.getLineNumber(),
                     i + 1);
            }


            ArrayList<String> values = new ArrayList<String>();
            StringTokenizer tokenizer =
            new StringTokenizer(buf.substring(nextPos, next));
            while (tokenizer.hasMoreTokens()) {
            String ts = tokenizer.nextToken();

            try {

                // parseDouble accepts forms such as "1.0d-1" that Double.valueOf rejects. Such
                // text is stored as its normalized value, "0.1".
                double value = parseDouble(ts, reader, 0);

                // It is a number; keep the text if Java parses it.
                try {
                Double.valueOf(ts);
                values.add(ts);
                } catch (NumberFormatException nfe) {
                // We might have "1.0d-1", convert to a double
                values.add(String.valueOf(value));
                }

            } catch (FlException e) {
                // It's not a number, OK.
                values.add(ts);
            }
            }

            if (values.size() != 0) {
            // There is one or more non-whitespace tokens within
            // the slashes
            String[] coefficients = new String[values.size()];
            for (int l = 0; l < coefficients.length; l++) {
                coefficients[l] = values.get(l);
            }

            coeffs.add(coefficients);
            } else {
            // There are no tokens within the slashes
            coeffs.add(null);
            }

            // Next point to continue parsing from.
            ++k;
            i = next + 1;
        } else {
            // Take all characters up to the next whitespace or '/'
            // character to be the token name.
            StringBuffer sb = new StringBuffer();
            while (i < buf.length()) {
            ch = buf.charAt(i);
            if (ch == '/' || Character.isWhitespace(ch)) {
                break;
            }
            sb.append(ch);
            ++i;
            }

            if (j > k) {
            // The previous name had no coefficients.
            coeffs.add(null);
            }

            // Store the token.
            names.add(sb.toString());

            // Next non-whitespace character read is a new token, so
            // associate any new coefficients with it.
            ++j;
        }
        }

        if (j > k) {
        coeffs.add(null);
        }
    }

    // -- Constructor --

    public ChemkinParser(Model m) {
        model = m;
        reset();
    }

    // -- Accessor methods --

    public HashSet<String> getSpeciesNames() {
        // Returns the live set. reset creates new collections rather than clearing them, so a set
        // obtained earlier keeps the old results.
        return speciesNames;
    }

    public HashMap<String, SpeciesThermo> getSpeciesThermo() {
        return speciesThermo;
    }

    public HashMap<String, TransportData> getTransportData() {
        return transportData;
    }
    
    public String[] getUnits() {
        // Returns a copy, so changes to the array do not reach the parser.
        String[] array = new String[reactionUnits.size()];
        for (int i = 0; i < array.length; i++) {
        array[i] = reactionUnits.get(i);
        }
        return array;
    }

    public Reaction[] getReactions() {
        Reaction[] reactionsArray = new Reaction[reactions.size()];
        for (int i = 0; i < reactionsArray.length; i++) {
        reactionsArray[i] = reactions.get(i);
        }

        return reactionsArray;
    }

    // -- Parser entry methods --

    /**
     * Parse a standard chemkin file.
     *
     * @param filename  the path of a chemkin file.
     */
    public void parseChemkinFile(String filename)
        throws FlException {
        reset();

        try {
        LineReader reader = new LineReader(filename);
        try {
            // close runs in finally so the file is released even when parsing throws.
            parseSections(reader);
        } finally {
            reader.close();
        }
        } catch (java.io.IOException e) {
        throw new FlException(e);
        }
    }

    /**
     * Parse a chemkin thermodynamics file.
     *
     * @param filename  the path of a chemkin file.
     */
    public void parseThermoFile(String filename)
        throws FlException {
        reset();

        try {
        LineReader reader = new LineReader(filename);
        parseThermoSection(reader, false);
        reader.close();
        } catch (java.io.IOException e) {
        throw new FlException(e);
        }
    }

    /**
     * Parse a chemkin transport file.
     *
     * @param filename  the path of a chemkin file.
     */
    public void parseTransportFile(String filename)
        throws FlException {
        // Unlike the other entry points, this does not call reset. Results from an earlier parse
        // stay, and entries with the same species name are replaced.
        try {
        LineReader reader = new LineReader(filename);
        parseTransportSection(reader);
        reader.close();
        } catch (java.io.IOException e) {
        throw new FlException(e);
        }
    }
}
