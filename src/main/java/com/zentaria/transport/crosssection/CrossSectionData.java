/*
 * Holds the parsed contents of a cross-section file as parallel per-section columns, plus small
 * string helpers for parsing. Each collision block a subclass reads adds one entry to each list at
 * the same position, and adds its energy and cross-section columns to the two maps under that
 * block's index. sectionIndex and lineNumber are counters the subclass advances while it reads.
 */
package com.zentaria.transport.crosssection;

import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.classes.FlStringList;

import java.text.DecimalFormat;
import java.util.Locale;

public abstract class CrossSectionData {
	
    /**
     * Type codes returned by the line classifier and used to choose the equation form; UNKNOWN
     * (-1) marks lines that start no data block.
     */
    protected static int MOMENTUM = 0;
    protected static int EXCITATION = 1;
    protected static int IONIZATION = 2;
    protected static int ATTACHMENT = 3;
    protected static int EFFECTIVE = 4;
    protected static int ELASTIC = 5;
    protected static int UNKNOWN = -1;
    
    /*
     * Containers to hold the heart of the data that is parsed from
     * the file
     */
    protected FlStringList reactions = new FlStringList();

	protected FlStringList massRatios = new FlStringList();

	protected FlStringList thresholds = new FlStringList();

	protected FlStringList states = new FlStringList();

	/**
	 * Keyed by section index; the parser stores false for each new block.
	 */
	protected FlHashMap<Integer,Boolean> finished = new FlHashMap<Integer,Boolean>();

	protected FlStringList enabledFlags = new FlStringList();

	protected FlStringList validFlags = new FlStringList();

	protected FlStringList typeNames = new FlStringList();

	protected FlStringList indices = new FlStringList();

	/**
	 * Section index to that block's energy column, kept as strings in file order; crossSections
	 * below holds the matching column at the same positions.
	 */
	protected FlHashMap<Integer,String[]> energies = new FlHashMap<Integer,String[]>();

	protected FlHashMap<Integer,String[]> crossSections = new FlHashMap<Integer,String[]>();

	/**
	 * Index the next parsed block will use; it is incremented only after a block's pairs are
	 * stored.
	 */
	protected int sectionIndex = 0;

	protected String label;

	protected FlStringList comments = new FlStringList();

	protected FlStringList updates = new FlStringList();

	/**
	 * Scientific notation with four fraction digits, e.g. 12345 formats as "1.2345E4".
	 */
	protected DecimalFormat formatter = new DecimalFormat("0.0000E0");

	/**
	 * Count of lines consumed so far, shared by every reader so error messages can name the
	 * failing line.
	 */
	protected int lineNumber = 0;


    

    /*
     * getters
     */
    
    public String[] getReactions(){
    	return reactions.toArray();
    }
    public String[] getMassRatios(){
    	return massRatios.toArray();
    }
    public String[] getThresholds(){
    	return thresholds.toArray();
    }
    public String[] getStates(){
    	return states.toArray();
    }

    public String[] getEnabledFlags(){
    	return enabledFlags.toArray();
    }
    public String[] getValidFlags(){
    	return validFlags.toArray();
    }
    public String[] getTypeNames(){
    	return typeNames.toArray();
    }
    public String[] getIndices(){
    	return indices.toArray();
    }
    /**
     * Returns the live map, not a copy, so callers see and share later changes.
     */
    public FlHashMap<Integer,String[]> getEnergies(){
    	return energies;
    }
    public FlHashMap<Integer,String[]> getCrossSections(){
    	return crossSections;
    }
    
    public String[] getComments(){
    	return comments.toArray();
    }
    public String[] getUpdates(){
    	return updates.toArray();
    }
    
    /**
     * Builds a new string from every character except charToRemove, e.g. "a-b-c" gives "abc"; an
     * empty string gives "".
     */
    protected static String removeChar(String str, char charToRemove) {
	    
	    String temp = "";
	    for (int i = 0; i < str.length(); i++) {
		if (str.charAt(i) != charToRemove) {
		    temp += str.charAt(i);
		}	
	     
	    }
	    return temp;
	}
	
	/**
	 * pos must lie in [0, length-1] or substring throws StringIndexOutOfBoundsException; e.g.
	 * ("Ar^+", 2) gives "Ar+".
	 */
	protected static String removeCharAt(String s, int pos) {
	       return s.substring(0, pos) + s.substring(pos + 1);
	}
	
	protected static String replaceCharAt(String s, int pos, char ch) {
	       return s.substring(0, pos) + ch + s.substring(pos + 1);
	}
	
	/**
	 * Upper-cases the first character and lower-cases the rest, e.g. "ELASTIC" gives "Elastic"; an
	 * empty string throws from substring.
	 */
	protected String capitalize(String string) {
		String first = string.substring(0,1);
		String rest = string.substring(1);
		first = first.toUpperCase(Locale.ENGLISH);
		rest = rest.toLowerCase(Locale.ENGLISH);
		return first+rest;
	}


}
