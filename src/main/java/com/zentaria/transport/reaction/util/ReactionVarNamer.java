/*
 * Builds global variable names for a species, or for a node and solute pair, of a physics
 * interface. Each constructor chooses an identifier prefix, a scope prefix and a suffix from the
 * interface's application mode, and buildName joins one of the two prefixes, the variable name and
 * the suffix. For example, variable R with species A in ReactionEngineering mode gives "R_A"
 * without scope.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB;

public class ReactionVarNamer {// calculates the global name for a variable
												// based on the current mass balance equation that we are working with
	private String scopePrefix;
	private String identifierPrefix;
	private String nameSuffix;

	/**
	 * A true flag sets the identifier prefix to fs.identifierDot() even in ReactionEngineering
	 * mode, replacing the empty prefix chosen by the delegated constructor.
	 */
	public ReactionVarNamer(Physics fs, String species, boolean defaultMudulePrefix) {
		this(fs,species);
		if(defaultMudulePrefix) identifierPrefix = fs.identifierDot();
	}

	public ReactionVarNamer(Physics fs, String specName) {
		if (fs.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())) identifierPrefix = "";
		else identifierPrefix = fs.identifierDot();
		
		scopePrefix = fs.scopeDot();
		
		// The suffix marks the mode: species A becomes "_A" for ReactionEngineering, "_wA" for
		// heavy species modes and "_cA" otherwise.
		if(fs.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())) nameSuffix = "_" + specName;
		else if (isHeavySpeciesMode(fs)) nameSuffix = "_w" + specName;
		else nameSuffix = "_c" + specName;
	}

	public ReactionVarNamer(Physics fs, PhysicsFeature pd) {
		this(fs, pd.getString(RelDB.Var.specName.name()));
	}

	/**
	 * The suffix holds both names with the mode letter repeated, so node n and solute s in a
	 * non-heavy, non-ReactionEngineering mode give "_cn_cs".
	 */
	public ReactionVarNamer(Physics fs, String nodeName, String soluteName) {
		if (fs.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())) identifierPrefix = "";
		else identifierPrefix = fs.identifierDot();
		
		scopePrefix = fs.scopeDot();
		
		if(fs.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())) nameSuffix = "_" + nodeName + "_" + soluteName;
		else if (isHeavySpeciesMode(fs)) nameSuffix = "_w" + nodeName + "_w" + soluteName;
		else nameSuffix = "_c" + nodeName + "_c" + soluteName;
	}

	public Expression toVariable(VariableDataBase v, boolean appendScope) {
		return new Expression(buildName(v, appendScope));
	}

	public String getName(VariableDataBase v) {
		return buildName(v, false);
	}

	/**
	 * Only one prefix is ever used: the scope prefix when appendScope is true, otherwise the
	 * identifier prefix.
	 */
	public String buildName(VariableDataBase v, boolean appendScope) {
		if (appendScope) {
			return scopePrefix + v.name() + this.nameSuffix;
		} else {
			return this.identifierPrefix + v.name() + this.nameSuffix;
		}
	}

	public String getNameSuffix() {
		return this.nameSuffix;
	}

	/**
	 * The index goes between the variable name and the suffix, so variable k, index 2 and suffix
	 * "_cA" give the identifier prefix followed by "k2_cA".
	 */
	public String getIndexedName(VariableDataBase v, int i) {
		return this.identifierPrefix + v.name() + i + this.nameSuffix;
	}
	
	/**
	 * Returns true only for the six application mode IDs listed here.
	 */
	static public boolean isHeavySpeciesMode(Physics p) {
		if (p.getApplmodeID().equals("HeavySpecies") || p.getApplmodeID().equals("IcpReactor") || p.getApplmodeID().equals( "MicrowaveReactor") || p.getApplmodeID().equals( "CcpReactor") || 
				p.getApplmodeID().equals("DcDischarge") || p.getApplmodeID().equals("ThermalIcpReactor")) {
				return true;
		}
		return false;
	}
		
}
