package com.zentaria.transport.crosssection;

import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Parses a text file of cross-section blocks into the inherited per-section lists. Each block gets
 * one section index, and a flagged excitation gets one more for its reversed copy.
 */
public class CrossSectionReader extends CrossSectionData{
	
	private BufferedReader reader = null;
	/**
	 * Starts non-null so the read loop in readFile runs at least once; null marks end of file and
	 * stops it.
	 */
	private String line = "";
	private String[] arr;
	private String reactionType;

	public CrossSectionReader(File file) throws FlException {
		readFile(file);
	}

	/**
	 * Each block is a type header, fixed lines, one skipped line, then two-column data rows ended
	 * by a line containing "-----" or by end of file. Lines outside blocks are ignored.
	 */
	private void readFile(File file) throws FlException {
		StringBuilder s; 
		try {
			// FileReader decodes with the platform default charset.
			reader = new BufferedReader(new FileReader(file));
	
			while (line != null){
				// Read next line.
				readNextLine(); 
				if (isEntryHeader(line)){
						reactionType = parseKind(line); //l1: Find and parses type of process (ELASTIC, EXCITATION, etc.). 		
						
						// Container for x_data and y_data.
						FlStringList x_data = new FlStringList();
						FlStringList y_data = new FlStringList();
						
						int i = 0;
						
						// Only one of the four type checks can match a given header, so the order
						// of the ifs does not matter.
						if (reactionType.equalsIgnoreCase("ELASTIC")  )
						{
							// Store process type.
							typeNames.add(reactionType);
							
							// Save l2.
							reactions.insert(sectionIndex, readTrimmedLine());
							
							// l3.
							massRatios.insert(sectionIndex, readTrimmedLine());
							
							// Set threshold to zero.
							thresholds.insert(sectionIndex, "0");
							
							// Set state to zero.
							states.insert(sectionIndex, "0");
							
							// Exclude output reaction from reversed processes.
							finished.put(sectionIndex, false);
							
							// l5.
							String[] aux_string = readTrimmedLine().split("\\s+");
							// The flags line must hold at least two whitespace-separated tokens.
							this.enabledFlags.insert(sectionIndex, aux_string[0]);
							validFlags.insert(sectionIndex, aux_string[1]);

							// Set index.
							indices.insert(sectionIndex, Integer.toString(sectionIndex));
							
							// Read l6.
							readNextLine();
							
							line = readLineOrNull();
							
							// End of file also ends the block, because isSeparatorLine treats null
							// as a separator.
							while (!isSeparatorLine(line))
								{
									// Store cross section data.
									arr = line.trim().split("\\s+");
									// Each data row needs at least two columns; extra columns are
									// ignored.
									x_data.insert(i ,arr[0]);
									y_data.insert(i ,arr[1]);
									
									// Next line.
									line = readLineOrNull();
									i++;
								}
								// Store x_data and y_data to internal structure.
								energies.put(sectionIndex, x_data.toArray());
								crossSections.put(sectionIndex, y_data.toArray());
								
								// Check if data has been read.
								if (x_data.size() == 0)
								{
									// The counter has already moved past the separator line, hence
									// the offset of two.
									s = new StringBuilder("Error_at_line.#");
									s.append((lineNumber-2));
									throw new FlException(s.toString());
								}
								
							
							// Increment counter.
							sectionIndex++;
						}
				
						// An excitation can take two section indices: the forward one and, when
						// flagged, a reversed copy at the next index.
						if (reactionType.equalsIgnoreCase("EXCITATION")){
							
							// Save process type.
							typeNames.add(reactionType);

							// Set L2 value to s1 of the process.
							reactions.insert(sectionIndex, readTrimmedLine());
							
							// Set massRatio to zero.
							massRatios.insert(sectionIndex, "0");
							
							// Read threshold.
							arr = readTrimmedLine().split("\\s+");
							
							// Set threshold value.
							thresholds.insert(sectionIndex, arr[0]);
							
							// Set State value.
							states.insert(sectionIndex, arr[1]);
							
							// The threshold line must hold threshold, state and a reverse flag.
							// Only "1" in the third token marks the section and adds a reversed
							// entry below.
							finished.put(sectionIndex, false);
							
							// The reverse excitation reaction flag is on.
							if (arr[2].equals("1")){
								
								// Create reverse superelastic reaction.
								finished.put(sectionIndex, true);
							}
							// l5.
							String[] aux_string = readTrimmedLine().split("\\s+");
							this.enabledFlags.insert(sectionIndex, aux_string[0]);
							validFlags.insert(sectionIndex, aux_string[1]);
							
							// Set index.
							indices.insert(sectionIndex, Integer.toString(sectionIndex));
							
							// Read l6.
							readNextLine();
							
							line = readLineOrNull();
							
							while (!isSeparatorLine(line)){
								
								// Store cross section data.
								arr = line.trim().split("\\s+");
								x_data.insert(i ,arr[0]);
								y_data.insert(i ,arr[1]);
								
								// Next line.
								line = readLineOrNull();
								i++;
							}
						
							// Store to internal structure.
							energies.put(sectionIndex, x_data.toArray());
							crossSections.put(sectionIndex, y_data.toArray());
						
							// Check if data has been read.
							if (x_data.size() == 0)
							{
								s = new StringBuilder("Error_at_line.#");
								s.append((lineNumber-2));
								throw new FlException(s.toString());
							}
							
							// Add the reversed reaction if flagged.
							if (finished.get(sectionIndex)){
								
								// Create reverse reaction.
								appendReversedEntry(sectionIndex);
								
								// Next entry.
								sectionIndex++;
							}
							
							// Cross section and reaction count.
							sectionIndex++;
						}
					
						// Ionization and attachment read the threshold as a single trimmed line
						// and keep the state at "0".
						if (reactionType.equalsIgnoreCase("IONIZATION")){
							// Save type of process.
							typeNames.add(reactionType);
							
							// Set L2 value to s1 of the process.
							reactions.insert(sectionIndex, readTrimmedLine());
							
							// Set mass ratio.
							massRatios.insert(sectionIndex, "0");
							
							// Set threshold.
							thresholds.insert(sectionIndex, readTrimmedLine());
							
							// Set state to zero.
							states.insert(sectionIndex, "0");
							
							// Exclude from reversed processes.
							finished.put(sectionIndex, false);
							
							// l5.
							String[] aux_string = readTrimmedLine().split("\\s+");
							this.enabledFlags.insert(sectionIndex, aux_string[0]);
							validFlags.insert(sectionIndex, aux_string[1]);

							// Set index.
							indices.insert(sectionIndex, Integer.toString(sectionIndex));
							
							// Skip l6.
							readNextLine();
							
							line = readLineOrNull();
							while (!isSeparatorLine(line)){
								
								// Store cross section data.
								arr = line.trim().split("\\s+");
								x_data.insert(i ,arr[0]);
								y_data.insert(i ,arr[1]);
								
								// Next line.
								line = readLineOrNull();
								i++;
							}
						
							// Store to interpolation structure.
							energies.put(sectionIndex, x_data.toArray());
							crossSections.put(sectionIndex, y_data.toArray());

							// Check if data has been read.
							if (x_data.size() == 0)
							{
								s = new StringBuilder("Error_at_line.#");
								s.append((lineNumber-2));
								throw new FlException(s.toString());
							}
							
							// Increment counter.
							sectionIndex++;
						}
						
						if (reactionType.equalsIgnoreCase("ATTACHMENT")){
							// Save type of process.
							typeNames.add(reactionType);
							
							// Set L2 value to s1 of the process.
							reactions.insert(sectionIndex, readTrimmedLine());
							
							// Set massRatio to zero.
							massRatios.insert(sectionIndex, "0");
							
							// Set thershold.
							thresholds.insert(sectionIndex, readTrimmedLine());
							
							// Set state to zero.
							states.insert(sectionIndex, "0");
							
							// Exclude from reversed processes.
							finished.put(sectionIndex, false);
							
							// l5.
							String[] aux_string = readTrimmedLine().split("\\s+");
							this.enabledFlags.insert(sectionIndex, aux_string[0]);
							validFlags.insert(sectionIndex, aux_string[1]);

							// Set index.
							indices.insert(sectionIndex, Integer.toString(sectionIndex));
							
							// Read l6.
							readNextLine();
							
							line = readLineOrNull();
							while (!isSeparatorLine(line)){
								// Store cross section data.
								arr = line.trim().split("\\s+");
								x_data.insert(i ,arr[0]);
								y_data.insert(i ,arr[1]);
								
								// Next line.
								line = readLineOrNull();
								i++;
							}
						
							// Store cross section data.
							energies.put(sectionIndex, x_data.toArray());
							crossSections.put(sectionIndex, y_data.toArray());
							
							// Check if data has been read.
							if (x_data.size() == 0)
							{
								s = new StringBuilder("Error_at_line.#");
								s.append((lineNumber-2));
								throw new FlException(s.toString());
							}
							
							// Increment counter.
							sectionIndex++;
						}
					}
			}
		} catch (FileNotFoundException ex) {
			// Only opening the file is caught here; read errors are turned into FlException by the
			// read helpers.
			throw new FlException("File_does_not_exist.", ex);
		} finally {
			// An exception thrown while closing replaces any exception already leaving the try
			// block.
			try {
				if (reader != null) {
					reader.close();
				}
			} catch (IOException ex) {
				throw new FlException(ex);
			}
		}

	}
	
	/**
	 * Header names match case-insensitively after trimming; null, at end of file, is never a
	 * header.
	 */
	private boolean isEntryHeader(String s) {
		if (s == null) {
			return false;
		} else if (s.trim().equalsIgnoreCase("ELASTIC")) {
			return true;
		}  else if (s.trim().equalsIgnoreCase("EXCITATION")) {
			return true;
		}  else if (s.trim().equalsIgnoreCase("IONIZATION")) {
			return true;
		}  else if (s.trim().equalsIgnoreCase("ATTACHMENT")) {
			return true;
		} 
		else {
			return false;
		}
	}
	
	private String parseKind(String s) {
		return capitalize(s.trim());
	}
	
	private void readNextLine() throws FlException {
		try {
			line = reader.readLine();
			lineNumber++;
		} catch (IOException ex) {
			StringBuilder s = new StringBuilder("Error_at_line#");
			s.append((lineNumber-1));
			throw new FlException(s.toString());
		}
	}
	
	private String readLineOrNull() throws FlException {
		try {
			String s = null;
			
			s = reader.readLine();
			lineNumber++;
			
			return s;
		} catch (IOException ex) {
			StringBuilder s = new StringBuilder("Error_at_line.#");
			s.append((lineNumber-1));
			throw new FlException(s.toString());
		}
	}
	
	/**
	 * At end of file readLine returns null, so every call here needs another line to exist.
	 */
	private String readTrimmedLine() throws FlException {
		try {
			String s = null;
			s = reader.readLine().trim();
			lineNumber++;
			
			return s;
		} catch (IOException ex) {
			StringBuilder s1 = new StringBuilder("Error_at_line.#");
			s1.append((lineNumber-1));
			throw new FlException(s1.toString());
		}
	}
	
	/**
	 * Any line containing five dashes anywhere counts. Null counts too, so the last block needs no
	 * closing separator.
	 */
	public boolean isSeparatorLine(String s) {
		if (s == null) {
			return true;
		} else if (s.trim().indexOf("-----") >= 0) {
			return true;
		} else 
			return false;
	}

	/**
	 * Inserts a reversed copy of section m at m+1, with sides swapped, state "1" and threshold
	 * negated. It is marked not finished, so it is never reversed again.
	 */
	public void appendReversedEntry(int m) 
	{
		typeNames.insert(m+1, typeNames.get(m));
		reactions.insert(m+1, swapSides(reactions.get(m)));
		massRatios.insert(m+1, "0");
		thresholds.insert(m+1, "-".concat(thresholds.get(m)));
		states.insert(m+1, "1");
		finished.put(m+1, false);
		this.enabledFlags.insert(m+1, this.enabledFlags.get(m));
		validFlags.insert(m+1, validFlags.get(m));
		indices.insert(m+1, Integer.toString(m+1));

		// The reversed threshold is negative, so adding it shifts energies down. Cross sections
		// are divided by the forward state value unless that value is zero.
		double thr = Double.parseDouble(thresholds.get(m+1)), stateValue = Double.parseDouble(states.get(m));
		int n = energies.valueAt(m).length;
		
		double s1[] = new double[energies.valueAt(m).length];
		double s2[] = new double[crossSections.valueAt(m).length];
		
		String[] s3 = new String[energies.valueAt(m).length];
		String[] s4 = new String[crossSections.valueAt(m).length];
		
		// Example: threshold "11.5" and state "3" turn energy 20 into 8.5 and cross section 6e-20
		// into 2e-20.
		for (int i=0;i<n; i++)
			{
				s1[i] = Double.parseDouble(energies.valueAt(m)[i]) + thr;
				if (stateValue != 0)
					s2[i] = Double.parseDouble(crossSections.valueAt(m)[i])/stateValue;
				else 
					s2[i] = Double.parseDouble(crossSections.valueAt(m)[i]);
				
				// Values are stored back as Double.toString output, so "20" becomes "20.0" and
				// very small values use E notation.
				s3[i] = Double.toString(s1[i]);
				s4[i] = Double.toString(s2[i]);
			}
		
		// Energy vector.
		energies.put(m+1, s3);
		
		// Cross section vector.
		crossSections.put(m+1, s4);
	}
	
	/**
	 * Swaps around the first "=>", which s must contain, since indexOf returns -1 otherwise.
	 * Example: "e+Ar=>e+Ar*" becomes "e+Ar*=>e+Ar".
	 */
	public String swapSides(String s) {
		
		String s1 = null;
		int index = s.indexOf("=>");
		
		// Swap the two sides of the reaction around "=>".
		s1 = s.substring(0, index);
		
		// Whitespace stays with its side, so "A => B" becomes " B=>A ".
		String s2 = s.substring(index + 2);
		s = s2.concat("=>").concat(s1);
		
		return s;
	}

}
