/*
 * Turns one parsed Chemkin reaction into settings on a reaction physics feature: the formula and
 * label, Arrhenius parameters, the rate expression, third-body and fall-off terms, equilibrium
 * flags and the heat, enthalpy and entropy expressions. updateFeature is the only entry point. It
 * normalizes the equation and finds any third body, then copies the auxiliary keywords into two
 * parallel arrays, then runs the setters in a fixed order. The keyword arrays and the third-body
 * name are instance fields rewritten on each call, so calls on one instance must not overlap. Unit
 * conversion factors are fixed once, at construction, from the unit names.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.nativeutil.ExpressionNormalizer;
import com.zentaria.transport.reaction.parser.ChemkinParser;
import com.zentaria.transport.reaction.parser.CompositeNode;
import com.zentaria.transport.reaction.parser.ParseNode;
import com.zentaria.transport.util.RelDB.Res;
import com.zentaria.transport.util.RelDB.Var;
import com.zentaria.util.classes.FlHashMap;
import com.zentaria.util.methods.ArrayUtil;

import java.util.HashSet;

public class ReactionRateUpdater {

	private Physics physics;

	/**
	 * Holds the first parameter of each keyword, or "0" when the keyword has none, at the same
	 * index as keywords.
	 */
	private String[] keywordValues;
	private String[] keywords;
	private String[] speciesNames;
	private String[] speciesKeys;
	/**
	 * Holds "" when the reaction has no third body, "M"/"m" for a generic collider, or a species
	 * name; it is reset at the start of each updateFeature call.
	 */
	private String thirdBodySpecies;
	/**
	 * Maps a species label to the feature name that physics.feature expects.
	 */
	private FlHashMap<String, String> speciesIndexMap;
	private HashSet<String> specialSpecies;
	private String[] unitNames;
	/**
	 * Set only by computeUnitFactors: moleculeFactor scales the fall-off kf, and energyFactor
	 * converts activation energies to J/mol.
	 */
	private double moleculeFactor;
	private double energyFactor;

  public ReactionRateUpdater(Physics physics, HashSet<String> specialSpecies, String[] unitNames) {
		
		this.physics = physics;
		this.specialSpecies = specialSpecies;
		this.unitNames = unitNames;
		
		keywordValues = null;
		keywords = null;
		
		// The rate loops index speciesNames, speciesKeys and the stoichiometry arrays with the
		// same position, so all three must list species in the same order.
		speciesIndexMap = SpeciesUtil.getLabelToNameMap(physics, Res.Species.name());
		speciesNames = SpeciesUtil.getSpeciesNames(ReactionUtil.findFeatures(physics, Res.Species.name()));
		speciesKeys = SpeciesUtil.getSpeciesLabels(ReactionUtil.findFeatures(physics, Res.Species.name()));
		
		computeUnitFactors();
	}
	
	
	public void updateFeature (PhysicsFeature reactionFeature, 
			                       ChemkinParser.Reaction reac, 
			                       ParseNode reacNode) {
		
		// Cleared first so that a third body from an earlier reaction cannot leak into this one.
		thirdBodySpecies = "";

		// parseFormula must run before setRateConstants because it sets thirdBodySpecies and the
		// formula. parseCoefficients fills the keyword arrays that setRateConstants and
		// setEquilibrium read.
		parseFormula(reactionFeature, reac, reacNode);

		parseCoefficients(reac);
		reactionFeature.set(Var.useArrhenius.name(), "1");
		reactionFeature.active(true);

		// Create feature label
		String formula = reactionFeature.getString(Res.formula.name());
		// For example, sequence number 3 and formula H+O2<=>O+OH give the name "3: H+O2<=>O+OH".
		reactionFeature.name(reactionFeature.getString(Var.rSequenceNo.name()) + ": " + formula);

		setRateConstants(reactionFeature, reac);
		setEquilibrium(reactionFeature);
		setHeatOfReaction(reactionFeature);
		setStoichiometry(reactionFeature);
		setRateVariable(reactionFeature);
	}

	private void setRateConstants(PhysicsFeature reactionFeature, ChemkinParser.Reaction rInfo) {
    
		boolean isSpecNumberingOn = ReactionUtil.isSpecNumberingOn(physics);

		String type = reactionFeature .getString(Var.rType.name());

		ParseNode pre = ReactionUtil2.getReactants(reactionFeature);
		ParseNode post = ReactionUtil2.getProducts(reactionFeature);

		String[][] st = ReactionUtil2.computeStoichiometry(physics, pre, post, Res.Species.name());
		// st[0] holds the forward coefficients per species, st[1] the reverse ones and st[2] the
		// net stoichiometry.
		reactionFeature.set(Var.fwdArray.name(), st[0]);
		reactionFeature.set(Var.revArray.name(), st[1]);
		reactionFeature.set(Var.stoichArray.name(), st[2]);

		String[] reactantsCoeff = st[0];
		String[] productsCoeff = st[1];
		int nSpecies = speciesNames.length;
		double orderF = 0;
		double orderR = 0;
		double factor = 0;
		double factor1 = 0;

		ReactionVariableName vName = new ReactionVariableName(physics, reactionFeature);

		// Rate expression, forward direction
		StringBuilder rFormula = new StringBuilder(vName.qualifiedName(Var.kf));

		// Check if there is a third body
		int thirdbody = -1;
		// A named collider species is left out of the concentration product; its sequence number
		// is turned into a zero-based index by subtracting one. A generic M leaves the index at
		// -1, so no species is skipped.
		if (!(thirdBodySpecies.equals("")) && (!thirdBodySpecies.equalsIgnoreCase("M"))) {
			thirdbody = SpeciesUtil.getSequenceNo(physics.feature(speciesIndexMap.get(thirdBodySpecies))) - 1;
		}

		for (int i = 0; i < nSpecies; i++) {
			if (i != thirdbody) {
				String nu = reactantsCoeff[i];
				int ind0 = ArrayUtil.indexOf(keywords, "FORD");

				// Check if FORD is specified for species (non-zero order)
				if ((isSpecNumberingOn) && (ind0 != -1)) {
					int ind = ArrayUtil.indexOf(keywordValues, speciesKeys[i]);
					if (ind != -1) {
						nu = "-" + rInfo.efficiencies.get(ind)[1];
					}
				}
				// The exponent written is the negation of nu, so a coefficient of "-1" becomes
				// c^--1, which the normalizer later simplifies.
				rFormula.append("*").append(new ReactionVarNamer(physics, speciesNames[i]).getName(Var.c)).append("^-").append(nu);
				// orderF adds up the negated coefficients. Two reactants, each with "-1", give
				// orderF = 2.
				orderF -= Double.valueOf(nu);
			}
		}

		// This converts the pre-exponential factor by 10^6 per order below one. For orderF = 2 it
		// gives 10^(6*(1-2)) = 1e-6.
		double modifier = Math.pow(10, 6 * (1 - orderF));

		// Reverse direction
		StringBuilder rFormula1;

		// A reverse term is added only for reactions whose type is the reversible one; otherwise r
		// holds just the forward product.
		if (type.equals(Res.rev.name())) {
		    
			rFormula1 = new StringBuilder("-").append(vName.qualifiedName(Var.kr));

			for (int i = 0; i < nSpecies; i++) {
				if (i != thirdbody) {
					String nu = productsCoeff[i];
					int ind0 = ArrayUtil.indexOf(keywords, "RORD");
					// Check if RORD is specified for species (non-zero order)
					if ((isSpecNumberingOn) && (ind0 != -1)) {
						int ind = ArrayUtil.indexOf(keywordValues, speciesKeys[i]);
						if (ind != -1) {
							nu = rInfo.efficiencies.get(ind)[1];
						}
					}
					rFormula1.append("*").append(new ReactionVarNamer(physics, speciesNames[i]).getName(Var.c)).append("^")
					        .append(nu);
					// Product exponents are used as they stand, so orderR is their plain sum. Two
					// products with "1" give orderR = 2 and factor1 = 1e-6.
					orderR += Double.valueOf(nu);
				}
			}
	
			factor1  = Math.pow(10, 6 * (1 - orderR));
			rFormula.append("+").append(rFormula1);
		}

		// Set the parser rate constants
		reactionFeature.set(Var.Af.name(), String.valueOf(rInfo.rateConstants[0] * modifier));
		reactionFeature.set(Var.nf.name(), String.valueOf(rInfo.rateConstants[1]));
		reactionFeature.set(Var.Ef.name(), String.valueOf(rInfo.rateConstants[2] * energyFactor));
		reactionFeature.set(Var.r.name(), ExpressionNormalizer.normalize(rFormula.toString()));
	
		int revIndex = ArrayUtil.indexOf(keywords, "REV");
		if (revIndex != -1) {
			// REV parameters are stored as product expressions such as "A*1.0E-6", not as
			// evaluated numbers.
			reactionFeature.set(Var.Ar.name(), rInfo.efficiencies.get(revIndex)[0] + "*" + String.valueOf(factor1));
			reactionFeature.set(Var.nr.name(), rInfo.efficiencies.get(revIndex)[1]);
			reactionFeature.set(Var.Er.name(), rInfo.efficiencies.get(revIndex)[2] + "*" + String.valueOf(energyFactor));
		}

		// Check if third body is included in the reaction
		if (!(thirdBodySpecies.equals(""))) {
			String cTB = "";
		
			// Set cTB as sum c_j*e_j where e_j default value is 1 or keyword specified
			if (thirdBodySpecies.equalsIgnoreCase("M")) {

				// For a generic collider the effective concentration is the sum of value*c_sN over
				// the special species. Each weight comes from a keyword named after the species,
				// or is 1.0 if there is none.
				for (String cSpecies: specialSpecies) {
					int ind = ArrayUtil.indexOf(keywords, cSpecies);
					String value;

					if (ind == -1) {
						value = "1.0";          // Default case																	
					} else {
						value = keywordValues[ind];
					}

					int index = SpeciesUtil.getSequenceNo(physics.feature(speciesIndexMap.get(cSpecies)));
					cTB += "+" + value + "*c_s" + index;
				}
			} else { 
				int index = SpeciesUtil.getSequenceNo(physics.feature(speciesIndexMap.get(thirdBodySpecies)));
				cTB = "c_s" + index;
		  }

			// An empty special-species set leaves cTB empty, so the collider concentration falls
			// back to the constant 1.0.
			if (cTB.equals("")) {
				cTB = "1.0";		
			}
			int lowIndex = ArrayUtil.indexOf(keywords, "LOW");
			int highIndex = ArrayUtil.indexOf(keywords, "HIGH");
			// Third body check
			if (lowIndex == -1 && highIndex == -1) {
				reactionFeature.set(Var.r.name(), ExpressionNormalizer.normalize("(" + cTB + ")*(" + reactionFeature.getString(Var.r.name()) + ")"));
				reactionFeature.set(Var.Af.name(), String.valueOf(rInfo.rateConstants[0] * modifier * 1.0e-6));
			} else {
				// Case with fall-off component
	      Expression k0A = new Expression("1");
				Expression k0N = new Expression("1");
				Expression k0Ea = new Expression("1");
				Expression kI;
				Expression kIA = new Expression("1");
				Expression kIN = new Expression("1");
				Expression kIEa = new Expression("1");
				// Get low/high pressure rates
				if (lowIndex != -1) {
					k0A = new Expression(rInfo.efficiencies.get(lowIndex)[0]).times(String.valueOf(modifier));
					k0N = new Expression(rInfo.efficiencies.get(lowIndex)[1]);
					k0Ea = new Expression(rInfo.efficiencies.get(lowIndex)[2]).times(String.valueOf(energyFactor));
					kIA = new Expression(vName.qualifiedName(Var.Af));
					kIN = new Expression(vName.qualifiedName(Var.nf));
					kIEa = new Expression(vName.qualifiedName(Var.Ef));
				} else if (highIndex != -1) {
					k0A = new Expression(vName.qualifiedName(Var.Af));
					k0N = new Expression(vName.qualifiedName(Var.nf));
					k0Ea = new Expression(vName.qualifiedName(Var.Ef));
					kIA = new Expression(rInfo.efficiencies.get(highIndex)[0]).times(String.valueOf(modifier));
					kIN = new Expression(rInfo.efficiencies.get(highIndex)[1]);
					kIEa = new Expression(rInfo.efficiencies.get(highIndex)[2]).times(String.valueOf(energyFactor));
				}

				Expression power = new Expression("1");
				Expression abcPart = new Expression("1");
				Expression kmol = new Expression("1");

				kmol = computeArrhenius(physics, k0A, k0N, k0Ea);
        kI = computeArrhenius(physics, kIA, kIN, kIEa);
        		
				power = new Expression("1");

				// Reduced pressure Pr = k0*[M]*1e-6/kinf, built symbolically from the two
				// Arrhenius expressions.
				Expression pr = kmol.times(new Expression(cTB).times("1e-6")).divide(kI);
				Expression log10pr = new Expression("1");

				int sriIndex = ArrayUtil.indexOf(keywords, "SRI");
				int troeIndex = ArrayUtil.indexOf(keywords, "TROE");
				// SRI
				if (sriIndex != -1) {
					Expression srianum =  new Expression(rInfo.efficiencies.get(sriIndex)[0]);
					Expression sribnum =	new Expression(rInfo.efficiencies.get(sriIndex)[1]);
					Expression sricnum =	new Expression(rInfo.efficiencies.get(sriIndex)[2]);
					Expression srinum =	  new Expression("1");
					Expression srioformulanum= new Expression("0");
					if (rInfo.efficiencies.get(sriIndex).length > 3) {
						srinum = new Expression(rInfo.efficiencies.get(sriIndex)[3]);
						if (rInfo.efficiencies.get(sriIndex).length > 4) {
							srioformulanum = new Expression(rInfo.efficiencies.get(sriIndex)[4]);
						}
					}

					Expression temperature = ReactionUtil.qualifiedVariable(Var.T, physics);
					power = new Expression("1");
					Expression sriTermA = sribnum.negate().divide(temperature).applyFunction("exp").times(srianum);
					power = new Expression("1");
					Expression sriTermB = temperature.negate().divide(sricnum).applyFunction("exp");
					abcPart = new Expression("1");


					log10pr = new Expression(pr.applyFunction("log10"));
					// abcPart is still "1" here, so the exponent is 1/(1 + log10(Pr)^2).
					Expression exponent = abcPart.divide(log10pr.times(log10pr).plus("1"));
					// Fall-off factor: d * (a*exp(-b/T) + exp(-T/c))^exponent * T^e
					power = sriTermA.plus(sriTermB).applyFunction("pow", exponent);
					power =	power.times(srinum);
					power = power.times(temperature.applyFunction("pow", srioformulanum));
				} else if (troeIndex != -1) {

					Expression troeanum = new Expression(rInfo.efficiencies.get(troeIndex)[0]);
					Expression troebnum = new Expression(rInfo.efficiencies.get(troeIndex)[1]);
					Expression troecnum = new Expression(rInfo.efficiencies.get(troeIndex)[2]);
					Expression troednum = new Expression("1");

					boolean tNum = (rInfo.efficiencies.get(troeIndex).length > 3);
					if (tNum) {
						troednum = new Expression(rInfo.efficiencies.get(troeIndex)[3]);
					}
					Expression temperature = ReactionUtil.qualifiedVariable(Var.T, physics);
					Expression negt1 = new Expression("1");
					negt1 = negt1.minus(troeanum);
					Expression z1 = temperature.negate().divide(troebnum).applyFunction("exp").times(negt1);
					// Fcent = (1-a)*exp(-T/T***) + a*exp(-T/T*), built from the first three Troe
					// parameters.
					Expression z2 = temperature.negate().divide(troecnum).applyFunction("exp").times(troeanum).plus(z1);

					if (tNum) {
						Expression z3 = troednum.negate().divide(temperature).applyFunction("exp");
						z2 = z3.plus(z2);
					}

					Expression logz2 = new Expression(z2.applyFunction("log10"));
					Expression ntroenum = new Expression("-0.67"); 
					// tn1 and tn are the Troe offset c = -0.4 - 0.67*log10(Fcent) and width n =
					// 0.75 - 1.27*log10(Fcent).
					Expression tn1 = logz2.times(ntroenum).plus(new Expression("-0.4"));
					Expression ndtroenum= new Expression("-1.27"); 
					Expression tn = logz2.times(ndtroenum).plus(new Expression("0.75"));
					Expression troecent = new Expression("0.14"); 
					log10pr = new Expression(pr.applyFunction("log10"));
					Expression inner = new Expression(log10pr.plus(tn1));
					// The denominator n - 0.14*(log10(Pr) + c) gives ratio = (log10(Pr) + c)/(n -
					// 0.14*(log10(Pr) + c)).
					Expression div2 = troecent.negate().times(inner).plus(tn);

					Expression ratio = inner.divide(div2);
					Expression f1 = ratio.times(ratio).plus("1");
					// Fall-off factor: 10^(log10(Fcent) / (1 + ratio^2))
					power = new Expression("10").pow(logz2.divide(f1));

				} 

        // Multiply kI or kmol by pr term
        if (lowIndex != -1) {
				    // LOW case: kf = kinf*Pr/(1+Pr)*F. The kmol variable is reused to hold 1+Pr.
				    abcPart =	kI;
				    abcPart =	abcPart.times(pr);
				    kmol = pr.plus("1");
				    abcPart =	abcPart.divide(kmol); 
				    abcPart =	abcPart.times(power); 
        } else if (highIndex != -1) {
        		// HIGH case: kf = k0/(1+Pr)*F. The kI variable is reused to hold 1+Pr.
        		abcPart =	kmol;		
        		kI = pr.plus("1");
        		abcPart =	abcPart.divide(kI); 
        		abcPart =	abcPart.times(power); 
        }
		
		
				//Conversion factor for units
				abcPart =	abcPart.times(String.valueOf(moleculeFactor));
				
			
				// In the fall-off case the collider enters only through Pr, so r is not multiplied
				// by cTB.
				reactionFeature.set(Var.kf.name(), abcPart.toString());

      }
		
	  } 
	}


	private void setRateVariable(PhysicsFeature reactionFeature) {
		String q = ReactionUtil2.getReactionHeatExpression(physics, reactionFeature);
		reactionFeature.set(Var.Q.name(), q);
	}

	/**
	 * Sets the S variable for entropy differential.
	 * 
	 * @param reactionFeature The feature under study.
	 */
	private void setStoichiometry(PhysicsFeature reactionFeature) {
		String s = ReactionUtil2.getEntropyExpression(physics, reactionFeature, speciesNames);
		reactionFeature.set(Var.S.name(), s);
	}

	/**
	 * Sets the H variable for enthalpy differential.
	 * 
	 * @param reactionFeature The feature under study.
	 */
	private void setHeatOfReaction(PhysicsFeature reactionFeature) {
		String h = ReactionUtil2.getEnthalpyExpression(physics, reactionFeature, speciesNames);
		reactionFeature.set(Var.H.name(), h);
	}

	/**
	 * Sets the equilibrium expression variables. Sets the KeqNum, KeqDen and Keq,
	 * and checks the setKeq0 checkbox when neither REV nor RLT is given.
	 * 
	 * @param reactionFeature The feature under study.
	 */
	private void setEquilibrium(PhysicsFeature reactionFeature) {
		// setKeq0 is only ever set to "1" here, never cleared, so a reaction with REV or RLT keeps
		// whatever value the feature already had.
		boolean equilibrium = (ArrayUtil.find(keywords, "REV") == null) 
		    && ArrayUtil.find(keywords, "RLT") == null;

		if (equilibrium) 
			reactionFeature.set(Var.setKeq0.name(), "1");

		reactionFeature.set(Var.KeqNum.name(), "1");
		reactionFeature.set(Var.KeqDen.name(), "1");
		reactionFeature.set(Var.Keq.name(), "1");
	}

	private void computeUnitFactors() {
		// Either spelling of the molecule unit selects the factor; any other unit list gives 1.
		if (ArrayUtil.find(unitNames, "MOLECULES") == null && ArrayUtil.find(unitNames, "MOLECULE") == null)
			moleculeFactor = 1;
		else
			moleculeFactor =  1.6605778811026236e-24;  // 1 / 6.022e23

		// Checks run in order and the first match wins, so a list holding both CAL and KCAL gives
		// 4.184.
		if (ArrayUtil.find(unitNames, "CAL/MOLE") != null || ArrayUtil.find(unitNames, "CAL") != null)       			
				energyFactor = 4.184;
		else if (ArrayUtil.find(unitNames, "KCAL/MOLE") != null || ArrayUtil.find(unitNames, "KCAL") != null)
			  energyFactor = 4184;
		else if (ArrayUtil.find(unitNames, "KJOULES/MOLE") != null || ArrayUtil.find(unitNames, "KJOU") != null)
				energyFactor = 1000.0;
		else if (ArrayUtil.find(unitNames, "JOULES/MOLE") != null || ArrayUtil.find(unitNames, "JOUL") != null)
				energyFactor = 1.0;
		else if (ArrayUtil.find(unitNames, "KELVINS") != null || ArrayUtil.find(unitNames, "KELVIN") != null ||
		    ArrayUtil.find(unitNames, "KELV") != null)
				energyFactor = 8.31441;
		else if (ArrayUtil.find(unitNames, "EVOLTS") != null || ArrayUtil.find(unitNames, "EVOL") != null)
				energyFactor = 96485.0;
		else
			// Activation energy is in calories per mole (CAL/MOLE) unless a different unit is specified
			energyFactor = 4.184;
	}

	/**
	 * Parses the first line (the reaction formula) of a Chemkin-formatted reaction
	 * string.
	 * 
	 * Sets third body species.
	 * 
	 * Sets reaction formula.
	 * 
	 * @param reactionFeature The feature corresponding to the current reaction.
	 * 
	 * @param reaction        The Reaction object.
	 * 
	 * @param reacNode        The ParseNode tree corresponding to the reaction.
	 */
	private void parseFormula(PhysicsFeature reactionFeature, 
			                      ChemkinParser.Reaction reaction, 
			                      ParseNode reacNode) {
	
		// Spaces are stripped so that the "+M" and "(+" tests below see the species tokens next to
		// each other.
		String temp = reaction.equation.replaceAll(" ", "");

		String reacString;
		if (temp.indexOf("<=>") != -1) {
			reacString = "<=>";
		} else if (reaction.equation.indexOf("=>") != -1) {
			reacString = "=>";
		} else { 
			// A bare "=" is treated as reversible: "A+B=C" becomes "A+B<=>C".
			temp = temp.replaceFirst("=", "<=>");
			reacString = "<=>";
		}
	
		// split takes a regex, but neither arrow holds a metacharacter. An equation with nothing
		// after the arrow yields one piece, and index 1 then throws.
		String prereaction = temp.split(reacString)[0];
		String postreaction = temp.split(reacString)[1];
		reaction.equation = prereaction + reacString + postreaction;

		// Set formula
		reactionFeature.set(Res.formula.name(), reaction.equation);

		// The parse tree's operator is brought in line with the normalized "<=>" form stored in
		// the formula.
		if (reacNode.getChild(1).getText().equals("=")) {
			reacNode.getChild(1).setText("<=>");
		}

		// Third body reactions
		if ((prereaction.endsWith("+M") && postreaction.endsWith("+M")) || 
		    (prereaction.endsWith("+m") && postreaction.endsWith("+m")) ||
		    (	prereaction.indexOf("(+") != -1 && postreaction.indexOf("(+") != -1)) {
			CompositeNode mh = (CompositeNode) reacNode.getChild(0);
			thirdBodySpecies = mh.getChild(mh.getChildCount() - 1).getText();
			reactionFeature.set(Res.thirdBody.name(), thirdBodySpecies);
		}
		
	}
	
	/**
	 * Read in rate coefficients for a given Reaction object. This includes
	 * parameters for forward direction Arrhenius coefficients and keywords.
	 * 
	 * @param reaction The Reaction object.
	 */
	private void parseCoefficients(ChemkinParser.Reaction reaction) {
		// Parse the other variables
		// Convert the keywords to an array of strings
		keywords = new String[reaction.speciesNames.size()];
		// keywords come from the reaction's speciesNames list, and their parameters from
		// efficiencies at the same position. Later lookups rely on that alignment.
		keywords = reaction.speciesNames.toArray(keywords);
		keywordValues = new String[keywords.length];
		for (int i = 0; i < keywords.length; i++) {
			// A keyword with no parameter array gets the value "0".
			String[] keywordPar = (String[]) reaction.efficiencies.toArray()[i]; // Keyword parameters
			if (keywordPar != null)
				keywordValues[i] = keywordPar[0];
			else
				// No keyword parameters
				keywordValues[i] = "0"; 
		}

	}
	
  /**
   * Builds k = A*T^n*exp(-E/(R*T)) symbolically, with T as the model's qualified temperature
   * variable and R as the universal gas constant variable. For example, A = 2, n = 0 and E = 0
   * give 2*T^0*exp(0).
   */
  private Expression computeArrhenius(Physics physics, 
			                                Expression A, 
			                                Expression n, 
			                                Expression E) {
		Expression KmolCp;
	    final Expression RConst = new Expression(
	        PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName());
	    
		final Expression Temp = ReactionUtil.qualifiedVariable(Var.T, physics);
		
	    Expression ABC = new Expression("1"); 
	    KmolCp = A.times(Temp.pow(n));
    	ABC = E.negate().divide(RConst).divide(Temp).applyFunction("exp");
      KmolCp = new Expression(KmolCp.times(ABC));		
	    return KmolCp;	
  }
	
}
