/*
 * Parses a text file of electron-collision cross-section blocks when the object is built, and
 * fills the inherited per-section lists and maps. parseFile walks the lines and classifyLine sorts
 * each one by its first token. A COMMENT keyword makes readComment store free text that is
 * appended to later blocks' comments. A collision keyword passes the shared Scanner to
 * readDataBlock, which reads the header up to a dashed line and then energy/cross-section pairs
 * until a line starts with '-'. Before the header reaction text is rewritten by formatEquation,
 * readDataBlock sets type and reaction, because the form of the equation depends on both.
 */
package com.zentaria.transport.crosssection;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.InputMismatchException;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CrossSectionParser extends CrossSectionData {

	// Parser-specific fields
	private boolean inDataBlock = false;

	/**
	 * Set by classifyLine when a COMMENT keyword line appears outside a data block; parseFile then
	 * runs readComment and clears it.
	 */
	private boolean commentPending = false;

	/**
	 * Last text read by readComment; it is appended to every later block's comment, and "No
	 * comment" is used until one is read.
	 */
	private String comment = "No comment";

	private int type;

	private String typeName;

	/**
	 * -1 means not set; readDataBlock resets both fields before each block so values do not carry
	 * over from the previous block.
	 */
	protected double threshold = -1;

	protected double massRatio = -1;

	/**
	 * Classification of the line parseFile read last; readDataBlock passes it to setType.
	 */
	private int lineType;

	private String reaction;

	/**
	 * One Scanner shared by parseFile, readComment and readDataBlock, so each continues from the
	 * line where the previous reader stopped.
	 */
	private Scanner scanner;

	/**
	 * All parsing happens here, so a bad or missing file surfaces as an FlException from the
	 * constructor.
	 */
	public CrossSectionParser(File file) {
		super();
		parseFile(file);
	}

	/**
	 * Reads the first numeric token, e.g. "   15.76" gives 15.76; on any failure it prints the
	 * stack trace and returns -1, the same value used for unset.
	 */
	private double parseDouble(String string) {
		double value = -1;
		Scanner _scanner = new Scanner(string);
		try {
			value = _scanner.nextDouble();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}

	public String getFormattedEquation() {
		return formatEquation(getReaction());
	}

	/*
	 * Ion charges and '+' signs inside parentheses are temporarily replaced
	 * with '@', '#' and '_' so that splitting at '+' only separates species.
	 */
	private String formatEquation(String equation) {
		String reactants = "";
		String products = "";

		// Keep only the part after a colon
		String[] xx = equation.split(":");
		if (xx.length > 1) {
			equation = xx[1];
		}

		Scanner s = new Scanner(equation);
		s.useDelimiter("->");
		String r = "";
		String p = "";
		// An empty equation makes next() throw NoSuchElementException.
		r = s.next();

		boolean hasProducts = s.hasNext();
		if (hasProducts) {
			p = s.next();
		}

		int pPOS = 0;
		int pNEG = 0;
		String[] j = null;
		String[] k = null;

		// Substitute ion charges in the products
		if (hasProducts) {
			// Removing '^' shifts the charge sign to pPOS, which is then replaced: "Ar^+" becomes
			// "Ar@". Only the first occurrence is replaced, and only when it is not at index 0.
			pPOS = p.indexOf("^+");
			pNEG = p.indexOf("^-");
			if (pPOS > 0)
				p = replaceCharAt(removeCharAt(p, pPOS), 
						pPOS, '@');
			if (pNEG > 0)
				p = replaceCharAt(removeCharAt(p, pNEG), 
						pNEG, '#');
		}

		// Reactants
		int op = findPlusInParens(r);
		// A '+' inside the first parentheses becomes '_' so the split below separates only
		// species; products later drop '_', reactants keep it, e.g. reactant "A(B+C)" ends as
		// "Ab_c".
		if (op > 0)
			r = replaceCharAt(r, op, '_');
		
		// Products
		op = findPlusInParens(p);
		if (op > 0)
			p = replaceCharAt(p, op, '_');
		j = r.split("\\+");
		// With no products the product list repeats the reactants.
		if (p.equals(""))
			p = r;
		k = p.split("\\+");

		// Format Reactants

		boolean success = false;
		int start = 0 , end = 0;
		// Text in the first parentheses is appended lower-cased without the brackets, e.g. "N2(X)"
		// gives "N2x"; start > 0 means a '(' at index 0 is left alone.
		for (int i = 0; i < j.length; i++) {

			// Un-substitute positive charge
			start = j[i].indexOf("@");
			if (start > 0) {
				j[i] = replaceCharAt(j[i], start, '+');
			}

			// Un-substitute negative charge
			end = j[i].indexOf("#");
			if (end > 0) {
				j[i] = replaceCharAt(j[i], end, '-');
			}

			success = false;
			start = j[i].indexOf("(");
			end = j[i].indexOf(")");
			String aux = "";
			if (start > 0 && end > 0) {
				success = true;
				aux = j[i].substring(start + 1, end);
				j[i] = j[i].substring(0, start);
			}

			// Do not add eV suffix
			boolean isEv = false;
			// A parenthesised part containing "eV" or "ev", such as an energy, is dropped
			// entirely.
			Pattern p1 = Pattern.compile("eV");
			Matcher m = p1.matcher(aux);
			boolean b = m.find();
			if (b) {
				isEv = true;
			}
			Pattern p2 = Pattern.compile("ev");
			m = p2.matcher(aux);
			b = m.find();
			if (b) {
				isEv = true;
			}

			reactants += j[i];
			if (success && !isEv)
				reactants += aux.toLowerCase(Locale.ENGLISH);
			if (i < j.length - 1)
				reactants += "+";
		}

		// Format Products
		for (int i = 0; i < k.length; i++) {
			// '-' is removed before '#' is turned back into '-', so a charge written "^-" survives
			// while other hyphens do not; e.g. "Ar*" becomes "Ars".
			k[i] = stripSuffix(k[i]);
			k[i] = removeChar(k[i], '_');
			k[i] = removeChar(k[i], '-');
			k[i] = removeChar(k[i], ',');
			k[i] = k[i].replaceAll("\\*", "s");
			k[i] = k[i].replaceAll("\\'", "d");
			k[i] = k[i].replaceAll("\\=", "eq");

			// Un-substitute positive charge
			start = k[i].indexOf("@");
			if (start > 0) {
				k[i] = replaceCharAt(k[i], start, '+');
			}

			// Un-substitute negative charge
			end = k[i].indexOf("#");
			if (end > 0) {
				k[i] = replaceCharAt(k[i], end, '-');
			}

			success = false;
			start = k[i].indexOf("(");
			end = k[i].indexOf(")");
			String suffix = "";
			if (start > 0 && end > 0) {
				success = true;
				suffix = k[i].substring(start + 1, end);
				k[i] = k[i].substring(0, start);
			}

			// Do not add eV suffix
			boolean isEv = false;
			Pattern p1 = Pattern.compile("eV");
			Matcher m = p1.matcher(suffix);
			boolean b = m.find();
			if (b) {
				isEv = true;
			}
			p1 = Pattern.compile("ev");
			m = p1.matcher(suffix);
			b = m.find();
			if (b) {
				isEv = true;
			}

			products += k[i];
			// The charge is moved after the state suffix: "Ar^+(2P)" is "Ar@(2P)", then "Ar+(2P)",
			// and k[i] is cut to "Ar+" with suffix "2P"; the '+' is removed and "2p+" is appended,
			// giving "Ar2p+".
			if (success && !isEv) {
				String _suffix = suffix;
				int plusPos = k[i].indexOf("+");
				int minusPos = k[i].indexOf("-");
				if (plusPos > 0) {
					// k[i] was just appended, so its characters start at products.length() -
					// k[i].length(); adding plusPos locates the sign in the accumulated string.
					products = removeCharAt(products, products.length() - k[i].length() + plusPos);
					products += _suffix.toLowerCase(Locale.ENGLISH) + "+";
				}
				else if (minusPos > 0) {
					products = removeCharAt(products, products.length() - k[i].length() + minusPos);
					products += _suffix.toLowerCase(Locale.ENGLISH) + "-";
				}
				else
					products += _suffix.toLowerCase(Locale.ENGLISH);
			}
			if (i < k.length - 1)
				products += "+";
		}

		String equa;
		// The electron terms depend on the type; e.g. IONIZATION with "Ar->Ar^+" gives
		// "e+Ar=>2e+Ar+", and ATTACHMENT has no electron on the right.
		if (type == MOMENTUM || type == EFFECTIVE || type == ELASTIC)
			equa = "e+" + reactants + "=>" + "e+" + products;
		else if (type == IONIZATION)
			equa = "e+" + reactants + "=>2e+" + products;
		else if (type == EXCITATION)
			equa = "e+" + reactants + "=>" + "e+" + products;
		else if (type == ATTACHMENT)
			equa = "e+" + reactants + "=>" + products;
		else
			equa = "---";
		return equa;
	}

	/**
	 * Called with the Scanner just past a collision keyword line: reads the header up to a "---"
	 * line, records one entry per list for the block, then reads its number pairs.
	 */
	private void readDataBlock() {

		final int READING_COMMENT = 1;
		final int READING_REACTION = 2;
		final int READING_UPDATED = 3;

		// Untagged lines before any COMMENT: or UPDATED: line extend the reaction text.
		int state = READING_REACTION;
		StringBuffer reactionBuffer = new StringBuffer();
		StringBuffer commentBuffer = new StringBuffer();
		StringBuffer updateBuffer = new StringBuffer();

		// This local shadows the field, so the field is written as this.threshold below.
		double threshold = -1;

		while (scanner.hasNextLine()) {
			lineNumber++;
			String line = scanner.nextLine();

			// if beginning of next block, break
			if (line.indexOf("---") != -1) {
				break;
			}

			// if comment
			if (line.indexOf("COMMENT:") != -1) {
				state = READING_COMMENT;
				commentBuffer.append(line.replaceAll("COMMENT: ", ""));
			}
			// if updated
			else if (line.indexOf("UPDATED:") != -1) {
				state = READING_UPDATED;
				updateBuffer.append(line.replaceAll("UPDATED: ", ""));
			} else {
				// if threshold energy is in line ...
				if (line.startsWith(" ")) {
					threshold = parseDouble(line);
				}
				// if reaction expression is in line ...
				else if (line.indexOf("->") != -1) {
					// Spaces are removed from the reaction line before it is buffered.
					String _line = line.replaceAll(" ", "");
					String[] x = _line.split(" ");
					if (x.length > 1) {
						reactionBuffer.append(x[1]);
					} else {
						reactionBuffer.append(_line);
					}
				} else { // if another comment line is read....
					if (state == READING_COMMENT) {
						commentBuffer.append(line);
					}
					if (state == READING_UPDATED) {
						updateBuffer.append(line);
					}
					if (state == READING_REACTION) {
						reactionBuffer.append(line);
					}
				}
			}
		}

		// setType must run before setValue, which routes the value by type, and before formatting;
		// after the reset, a field the type does not route stays -1, e.g. massRatio for
		// EXCITATION.
		setType(lineType);
		this.threshold = -1;
		massRatio = -1;
		setValue(threshold);
		setReaction(reactionBuffer.toString());

		// Derived values ...
		String reaction = getFormattedEquation();

		// The block's own COMMENT: text, a space, then the text from the last readComment.
		comments.add(commentBuffer.toString() + " " + comment);
		updates.add(updateBuffer.toString());
		// Every per-section list gains its entry at sectionIndex, so position i in each list
		// describes the same block; new blocks start with state "0", enabled and valid "1", and
		// finished false.
		reactions.insert(sectionIndex, reaction);
		massRatios.insert(sectionIndex, Double.toString(massRatio));
		thresholds.insert(sectionIndex, Double.toString(this.threshold));
		states.insert(sectionIndex, "0");
		enabledFlags.insert(sectionIndex, "1");
		validFlags.insert(sectionIndex, "1");
		finished.put(sectionIndex, false);
		indices.insert(sectionIndex, Integer.toString(sectionIndex));
		typeNames.add(capitalize(getTypeName()));

		// Each row is two whitespace-separated numbers, energy then cross section; reading stops
		// at a line starting with '-' or at end of file, and a block with no rows stores empty
		// arrays.
		int i = 0;
		FlStringList energyList = new FlStringList();
		FlStringList crossSectionList = new FlStringList();
		double energy;
		double crossSection;
		String x = "";
		try {
			while (scanner.hasNextLine()) {
				lineNumber++;
				x = scanner.nextLine();
				if (x.startsWith("-")) break;
				Scanner pairScanner = new Scanner(x);
				energy = pairScanner.nextDouble();
				crossSection = pairScanner.nextDouble();
				energyList.insert(i, Double.toString(energy));
				crossSectionList.insert(i, Double.toString(crossSection));
				i++;
			}
			energies.put(sectionIndex, energyList.toArray());
			crossSections.put(sectionIndex, crossSectionList.toArray());
		} catch (NumberFormatException e) {
			// lineNumber is advanced by every reader, so the message names the line that failed to
			// parse.
			throw new FlException("Invalid data on line " + lineNumber + "["
					+ x + "]", e);
		} catch (InputMismatchException e) {
			throw new FlException("Invalid data on line " + lineNumber + "["
					+ x + "]", e);
		} catch (Exception e) {
			throw new FlException("Error " + lineNumber + "[" + x + "]", e);
		}
		// Incremented only after both columns are stored.
		sectionIndex++;
	}

	private final void parseFile(File file) {
		try {
			// The Scanner is kept in a field so the helper readers consume the same stream.
			scanner = new Scanner(file);
			String line = "";
			
			// Loop over the entire cross section file
			while (scanner.hasNextLine()) {

				// Keep track of line numbers
				lineNumber++;

				// Read next line...
				line = scanner.nextLine();

				// Classify the line by its leading keyword
				lineType = classifyLine(line);

				// If this line starts a comment block, read the comment ...
				if (commentPending) {
					// classifyLine set the flag on this same line, so readComment consumes the
					// lines that follow it.
					readComment();
					commentPending = false;
				}

				// The next set of lines contains data...
				if (lineType == MOMENTUM || lineType == ELASTIC || lineType == EXCITATION || lineType == IONIZATION || lineType == ATTACHMENT || lineType == EFFECTIVE) {
					// EFFECTIVE and ELASTIC keyword lines arrive here as MOMENTUM, because
					// classifyLine maps them to that code.
					inDataBlock = true;
					readDataBlock();
				} else
					inDataBlock = false;
			}
		}

		// alert if the file is not found
		catch (FileNotFoundException e) {
			throw new FlException("File " + file.getName() + " not found.", e);
		}

		// catch all other exceptions
		catch (Exception e) {
			throw new FlException("Error parsing cross-sections from "
					+ file.getName(), e);
		}
		finally
		{
			// Closes the stream on success and on every exception path.
			if (scanner != null)
				scanner.close();
		}
	}

	/**
	 * The first line read is skipped; the others are joined with newlines up to a "---" line,
	 * which is consumed; e.g. lines "x", "a", "b", "---" give "a\nb\n".
	 */
	private void readComment() {
		StringBuffer stringBuffer = new StringBuffer();
		int i = 0;
		while (scanner.hasNextLine()) {
			lineNumber++;
			String line = scanner.nextLine();
			// The start of another data block?
			if (line.indexOf("---") != -1) {
				break;
			}
			if (i != 0)
				stringBuffer.append(line + "\n");
			i++;
		}
		comment = stringBuffer.toString();
	}

	// returns the type named by the first token of the line, or UNKNOWN
	private int classifyLine(String line) {
		// With a single-space delimiter, a line beginning with a space has an empty first token
		// and is classified UNKNOWN.
		Scanner lineScan = new Scanner(line);
		lineScan.useDelimiter(" ");
		if (lineScan.hasNext()) {
			String firstToken = lineScan.next();
			if (firstToken.equals("MOMENTUM")) {
				return MOMENTUM;
			} else if (firstToken.equals("EXCITATION")) {
				return EXCITATION;
			} else if (firstToken.equals("EFFECTIVE")) {
				// EFFECTIVE and ELASTIC both return MOMENTUM, so they get the type name "ELASTIC"
				// and their value is stored as a mass ratio.
				return MOMENTUM;
			} else if (firstToken.equals("IONIZATION")) {
				return IONIZATION;
			} else if (firstToken.equals("ATTACHMENT")) {
				return ATTACHMENT;
			} else if (firstToken.equals("ELASTIC")) {
				return MOMENTUM;
			} else if (firstToken.equals("COMMENT") && !inDataBlock) {
				// inDataBlock still reflects the previous keyword line, so a COMMENT line read
				// right after a data block takes the else branch instead.
				commentPending = true;
				lineScan.close();
				return UNKNOWN;
			} else {
				// Any other first token clears a pending comment.
				commentPending = false;
				return UNKNOWN;
			}
		}

		return UNKNOWN;
	}


	/**
	 * Returns the index of the first '+' only if it lies between the first '(' and the first ')',
	 * e.g. "A(B+C)" gives 3; "A+B" gives -1.
	 */
	private int findPlusInParens(String p) {// returns -1 if none are in parens
		int open = 0, close = 0;
		int op = 0;
		int mode = 1;
		int op2 = -1;
		open = p.indexOf("(");
		close = p.indexOf(")");
		op = p.indexOf("+");
		if (op > open && op < close) {
			op2 = op;
			mode = 2;
		}

		if (mode == 2)
			return op2;
		else
			return -1;
	}

	// removes the first '(' and the first ')' if a second '(' follows the first one
	private String stripSuffix(String st) {
		// E.g. "Ar(1s)(2p)": open 2, close 5, nextOpen 6, giving "Ar1s(2p)", so the later
		// parenthesis step sees only "(2p)".
		String result = st;

		int open = st.indexOf("(", 0);
		int close = st.indexOf(")", 0);
		int nextOpen = -1;
		if (open > -1) {
			nextOpen = st.indexOf("(", open + 1);
			close = st.indexOf(")", 0);
		}
		if (nextOpen > -1) {
			st = removeCharAt(st, open);
			// Removing the '(' shifted the ')' one place left, hence close - 1.
			st = removeCharAt(st, close - 1);
			result = st;
		}
		return result;
	}

	/*
	 * getters... and setters
	 */

	public int getType() {
		return type;
	}

	public String getTypeName() {
		return typeName;
	}

	/**
	 * MOMENTUM and ELASTIC both map to "ELASTIC"; EFFECTIVE and UNKNOWN leave typeName unchanged.
	 */
	public void setType(int type) {
		this.type = type;
		if (getType() == MOMENTUM)
			typeName = "ELASTIC";
		else if (getType() == ELASTIC)
			typeName = "ELASTIC";
		else if (getType() == EXCITATION)
			typeName = "EXCITATION";
		else if (getType() == IONIZATION)
			typeName = "IONIZATION";
		else if (getType() == ATTACHMENT)
			typeName = "ATTACHMENT";
	}

	// stores the value as mass ratio or threshold, depending on the type
	public void setValue(double value) {
		// ELASTIC and UNKNOWN store nothing.
		if (getType() == MOMENTUM || getType() == EFFECTIVE) {
			massRatio = value;
		} else if (getType() == EXCITATION) {
			threshold = value;
		} else if (getType() == IONIZATION) {
			threshold = value;
		} else if (getType() == ATTACHMENT) {
			threshold = value;
		}
	}

	// return the string passed into the object during parsing
	public String getReaction() {
		return reaction;
	}

	// allow the setting of the string passed into the object during parsing
	public void setReaction(String reaction) {
		this.reaction = reaction;
	}
}
