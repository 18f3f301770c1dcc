/*
 * Provides static helpers for reaction physics interfaces. They find and filter physics features
 * by their feature ID, build qualified or scoped variable names and expressions, and assemble
 * symbolic terms such as pair interaction terms, feed-stream heat flux and equilibrium constant
 * residuals. The numeric part reads the stoichiometry matrix from the simprop property node and
 * uses native rank and inversion routines. It chooses slave species for the active equilibrium
 * reactions and derives the matrices for eliminating them. A static cache shared by every caller
 * can hold single-name feature lookups keyed by physics tag and feature name.
 */
package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.NativeUtil;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.nativeutil.ExpressionUtil;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.StringArrayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Utilities dealing with reaction features in a reaction package interface */
public class ReactionUtil {


	/**
	 * Off by default, so findFeatures scans the physics features on every call until
	 * setCacheEnabled(true) is called.
	 */
	private static boolean cacheEnabled = false;

	/**
	 * Created lazily on the first cached lookup, with keys of the form physics tag + "/" + feature
	 * name; null means nothing is cached.
	 */
	private static Map<String, PhysicsFeature[]> featureCache;

	/**
	 * Turning caching off also drops every cached entry, so re-enabling it starts from an empty
	 * cache.
	 */
	public static void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
		if (!enabled) {
			clearCache();
		}
	}

	/**
	 * The cache is never invalidated on its own, so after features are added or removed this must
	 * be called, or lookups keep returning the old arrays.
	 */
	public static void clearCache() {
		featureCache = null;
	}

	/** Returns an array containing all physics features in the physics interface 
	 *that match the feature name ftr */ 
	public static PhysicsFeature[] findFeatures(Physics physics, String... ftr){
        // Only lookups with exactly one feature name use the cache, and a hit returns the stored
        // array itself rather than a copy, so callers must not modify it.
        if (cacheEnabled && ftr.length == 1 && featureCache != null && featureCache.containsKey(physics.tag() + "/" + ftr[0])) {
            return featureCache.get(physics.tag() + "/" + ftr[0]);
        }
		List<PhysicsFeature> matchedFeatures = new ArrayList<PhysicsFeature>(); 

		for (PhysicsFeature macroFtr : physics.feature()) {				
			for (String feature : ftr) {
				// A feature matching several of the given names is added once per match, so
				// duplicate names in ftr produce duplicate entries.
				if (macroFtr.getApplfeatureID().equals(feature)) { // matches feature name
					matchedFeatures.add(macroFtr);
				}
			}
		}
		// Results keep the order of physics.feature(), and the outer loop on features means
		// several names do not group the results by name.
		PhysicsFeature[] features = matchedFeatures.toArray(new PhysicsFeature[matchedFeatures.size()]);
        if (cacheEnabled && ftr.length == 1) {
            if (featureCache == null) {
			    featureCache = new HashMap<String, PhysicsFeature[]>();
            }
            // An empty result is cached as well, so a later miss for the same name is also served
            // from the cache.
            featureCache.put(physics.tag() + "/" + ftr[0], features);
        }
		return features;
	}
	
	
	/** Returns an array containing the physics features in the physics interface 
	 *that match the feature name ftr and the property value */ 
	public static PhysicsFeature[] findFeaturesByProperty(Physics physics, String[] propertyValue, String... ftr){

		List<PhysicsFeature> matchedFeatures = new ArrayList<PhysicsFeature>(); 

		for (PhysicsFeature macroFtr : physics.feature()) {				
			for (String feature : ftr) {
				// propertyValue[0] is the property name and propertyValue[1] the required value,
				// and the comparison is an exact string match.
				if (macroFtr.getApplfeatureID().equals(feature)) // matches feature name
					if (macroFtr.getString(propertyValue[0]).equals(propertyValue[1])) // has property value
						matchedFeatures.add(macroFtr);	
			}
		}
		return matchedFeatures.toArray(new PhysicsFeature[matchedFeatures.size()]);
	}
	
	/** returns an array containing all active physics features in the physics interface 
	 *that match the feature name ftr */ 
	public static PhysicsFeature[] findActiveFeatures(Physics physics, String... ftr){
		List<PhysicsFeature> activeFeatures = new ArrayList<PhysicsFeature>(); 
		// Goes through findFeatures, so with caching on this reuses the cached array, and the
		// filtered copy made here is a new array.
		PhysicsFeature[] features = findFeatures(physics, ftr);
		for (PhysicsFeature macroFtr : features) {	
			if (macroFtr.isActive())
				activeFeatures.add(macroFtr);
		}
		return activeFeatures.toArray(new PhysicsFeature[activeFeatures.size()]);
    }
	
	
	/** removes inactive features from the input feature array */
	public static PhysicsFeature[] filterActive(PhysicsFeature[] features) {
		// Builds a new array and leaves the input unchanged, keeping the order of the active
		// features.
		List<PhysicsFeature> activeFeatures = new ArrayList<PhysicsFeature>();
		for (PhysicsFeature macroFtr : features) {
			if (macroFtr.isActive())
				activeFeatures.add(macroFtr);
		}
		return activeFeatures.toArray(new PhysicsFeature[activeFeatures.size()]);
	}
	

	/** Returns the variable name as an Expression 
	 * Full names (**.**.var ) are returned in all cases except for the reaction interface: physics.getApplmodeID=RE
	 * Returns full names, so does not work with scoped variables */
    public static Expression qualifiedVariable(VariableDataBase var, Physics physics) {
        // The identifier prefix is left out only when the application mode ID equals the
        // ReactionEngineering name, which gives the bare variable name in that case.
        Expression result = null;
        String identifier = "";
        if (!physics.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())) 
            identifier = physics.identifierDot();
        result = new Expression(identifier+var.name());		
        return result;
    }
	
	
    public static Expression scopedVariable(String var, Physics physics, boolean isInternal) {
        Expression result = null;
        String identifier;
        // isInternal picks the scope prefix from scopeDot, and otherwise the identifier prefix
        // from identifierDot.
        if (isInternal)
            identifier = physics.scopeDot();
        else
            identifier = physics.identifierDot();
        result = new Expression(identifier+var);		
        return result;
    }


	/** Returns the variable name as a String */
    public static String qualifiedVariableName(VariableDataBase var, Physics physics) {
        // Same prefix rule as qualifiedVariable but returns the plain string, so both give the
        // same text for the same inputs.
        String result;
        String identifier = "";
        if (!physics.getApplmodeID().equals(RelDB.Res.ReactionEngineering.name())) {
            identifier = physics.identifierDot();
        }
        
        result = identifier + var.name();
        
        return result;
    }


	/** Returns the scoped variable name as a String */
	public static String scopedVariableName(VariableDataBase var, Physics physics) {
        String result;
        // Always uses the scope prefix, whatever the application mode.
        String identifier = physics.scopeDot();
        result = identifier + var.name();
        
        return result;
    }


    public static String[] featureVariableNames( VariableDataBase var, Physics parent, PhysicsFeature feature) {
        // Fills seven names from the feature's namer using indices 1 to 7, so varNames[0] holds
        // index 1 and varNames[6] holds index 7.
        String[] varNames = new String[7];
        ReactionVarNamer varNamer = new ReactionVarNamer( parent, feature);
        for ( int i = 0; i < varNames.length; i++) {
            varNames[i] = varNamer.getIndexedName( var, i+1);
        }
        return varNames;
    }

	/** Returns the signed length of a String */
    public static int signedLength(String str) {
		int sign = 1; 
		// Only a leading minus counts, and the sign is kept in the length: "-ab" gives -3, while
		// "ab" gives 2.
		if (str.startsWith("-")) sign = -1;
		return sign * str.length();
	}
	
	
    /** Builds the pairwise interaction term of two species from their molar masses M and their eta values */
    public static String buildPairExpression (Physics physics, PhysicsFeature sampFtr_i, PhysicsFeature sampFtr_j) {
        ReactionVarNamer varNamer_i = new ReactionVarNamer(physics, sampFtr_i);
        ReactionVarNamer varNamer_j = new ReactionVarNamer(physics, sampFtr_j);
        
        // All four variables are fetched with the same true flag from each species' own namer, so
        // i and j differ only in the feature that names them.
        Expression M_i = varNamer_i.toVariable(RelDB.Var.M, true);
        Expression M_j = varNamer_j.toVariable(RelDB.Var.M, true);
        Expression eta_i = varNamer_i.toVariable(RelDB.Var.eta, true);
        Expression eta_j = varNamer_j.toVariable(RelDB.Var.eta, true);

        // The call chain divides M_i by M_j, adds 1, multiplies by 8 and raises the result to the
        // power 1/2.
        Expression M1M2 = new Expression(M_i.divide(M_j).plus("1").times("8").power("1/2"));
        
        // The square root of eta_i/eta_j is multiplied by the quarter power of M_j/M_i.
        Expression E12_K = new Expression(eta_i.divide(eta_j).power("1/2").times( M_j.divide(M_i).power("1/4") ));
        
        // The final term adds 1 to E12_K, squares it and divides by M1M2, and the result is
        // returned as text rather than as an Expression.
        Expression E12_k = E12_K.plus("1").power("2").divide(M1M2);
        
        return E12_k.toString();
    }


	/** Appends a charge suffix to the name and replaces the phase markers (b) and (s) */
    public static String withChargeSuffix(String name, int charge) {		
		String suffix = "";
		String label = "";
		int tmpCharge = 0;
		// A zero charge adds no suffix and leaves the name untruncated, so only the phase markers
		// are replaced.
		if (charge!=0) {
			if (charge>0) {
				label = "p";
				// Everything from the first "+" on is dropped, so "Fe+2" with charge 2 becomes
				// "Fe" and then "Fe_2p".
				name = substringBefore(name, "+");
				tmpCharge = charge;
			} 
			else {
				label = "m";
				name = substringBefore(name, "-");
				// The magnitude is used with the label "m", so "Cl-" with charge -1 becomes
				// "Cl_1m".
				tmpCharge = -charge;	
			}
			suffix = suffix + "_"+ tmpCharge + label;
		}

		// The markers are replaced after truncation, so "X(s)+" with charge 1 yields "X_surf_1p",
		// while a marker placed after the sign is lost with the cut.
		name = name.replace("(b)", "_bulk");
		name = name.replace("(s)", "_surf");

		suffix = name + suffix;
        return suffix;
    }

	
    public static String substringBefore(String inputstr, String findstr) {
        String result;
        // If findstr is absent, the whole input comes back, and only the first occurrence counts.
        int ind = inputstr.indexOf(findstr);
        if (ind>=0) {
            result = inputstr.substring(0, ind);
        } else {
            result = inputstr;
        }
        return result;
    }


    /** Returns the string without its last |signedLength| characters, the charge suffix of that signed length */
    public static String substringBefore(String inputstr, int signedLength) {
        // The sign is ignored through Math.abs, so "abc_2p" with -3 or 3 both give "abc_". The
        // magnitude must not exceed the string length, or substring throws.
        return inputstr.substring(0, inputstr.length() - Math.abs(signedLength));
    }


	/** Returns whether the thermodynamics property node of a reaction physics node is enabled */ 
	public static boolean hasEnergyBalance(Physics physics) {
		boolean hasEnergyBal = false; 
        // The property is read once before the loop, so a missing calcThermo node fails here even
        // if the physics has no energy balance feature.
        boolean calculateHeat = physics.prop(RelDB.Res.calcThermo.name()).getString(RelDB.Res.calcThermo.name()).equals("1");

        for (PhysicsFeature feature: physics.feature()) {
            // The result is true only if calcThermo is exactly "1" and at least one energybalance
            // feature is active. The loop does not stop at the first match, but extra matches do
            // not change the result.
            if (feature.getApplfeatureID().equals(RelDB.Res.energybalance.name()) && calculateHeat && feature.isActive()) {
                hasEnergyBal = true;
            }
		}
        return hasEnergyBal;
    }


	
	/** Returns the thermodynamics property node to a reaction physics node */ 
	public static PhysicsFeature findEnergyBalanceFeature(Physics physics) {
		for (PhysicsFeature ftr : physics.feature()) { 
			// Returns the first energybalance feature in feature order whether or not it is
			// active, and null when there is none.
			if (ftr.getApplfeatureID().equals(RelDB.Res.energybalance.name())) {
				return ftr;
			}
		}
		return null;
	}
	
	/** Returns whether the physics node has a surface reaction.*/
	public static boolean hasSurfaceReaction(Physics physics) {
		PhysicsFeature[] species = findFeatures(physics, RelDB.Res.Species.name());
		for (PhysicsFeature spec : species) {
			String R = spec.getString(RelDB.Var.Rsurf.name());
			// The check is an exact string comparison, so a value such as "0.0" counts as a
			// nonzero surface rate.
			if (!R.equals("0"))
				return true;
		}
		return false;
	}


    /** Builds the feed stream expression summed over the defined species, or for the first solvent only when there is one */
	public static Expression totalFluxVariable(Appl2Model model, AppContext context) {
		Physics physics = context.getModelApplMode();
		Selection selection = model.getSelection();
		PhysicsFeature[] species = findFeatures(physics, RelDB.Res.Species.name());
		// Starts from the constant "0", so the method returns that expression when no species is
		// defined or no matching species has a feed stream selection.
		Expression fluxName = new Expression("0");

		int[] indices = SpeciesUtil.getDefinedSpeciesIndices(species);
		String[] names = SpeciesUtil.getDefinedSpeciesNames(species);
		String[] solventNames = SpeciesUtil.getSolventNames(species);

		// The loop runs over indices.length and reads names[i], so the defined-species names must
		// line up with the defined indices.
		if (indices.length > 0) {
			if (solventNames.length == 0) {
				for (int i=0; i<indices.length; i++) {
					String ftrType = SpeciesUtil.getFeedstreamSelection(species, names[i]);
					if (!ftrType.equals(RelDB.Res.noselection.name())) {
						Expression vf = model.getVariable(RelDB.Var.vf, "_"+names[i], selection);
						Expression cf = model.getVariable(RelDB.Var.cf, "_"+names[i], selection);
						Expression hf = model.getVariable(RelDB.Var.hf, "_"+names[i], selection);
						Expression h = model.getVariable(RelDB.Var.h, "_"+names[i], selection);
						// Each selected species adds its feed term vf*cf*(hf-h), using variables
						// looked up with the suffix "_" + species name on the model selection.
						fluxName = fluxName.plus(vf.times(cf).times(hf.minus(h)));
					}
				}
			} else {
				// Once any solvent exists, only the first solvent's feed stream is used, and the
				// other species are ignored.
				String ftrType = SpeciesUtil.getFeedstreamSelection(species, solventNames[0]);  
				if (!ftrType.equals(RelDB.Res.noselection.name())) {
					Expression vf = model.getVariable(RelDB.Var.vf, "_"+solventNames[0], selection);
					Expression cf = model.getVariable(RelDB.Var.cf, "_"+solventNames[0], selection);
					Expression hf = model.getVariable(RelDB.Var.hf, "_"+solventNames[0], selection);
					Expression h = model.getVariable(RelDB.Var.h, "_"+solventNames[0], selection);
					// Replaces the starting "0" instead of adding to it, so the result is the
					// single solvent term.
					fluxName = vf.times(cf).times(hf.minus(h));

				}
			}
		}
		return fluxName;
	}	
	
	
	/** Computes the master, slave matrices S_M_S, S_M_NS, and S_S_Inv */
    public static double[][][] computeSlaveMatrices(Physics physics, PhysicsFeature[] reactions, 
		PhysicsFeature[] species, int[] equilIndices, int[] slaveSpecies) throws FlException {

		double[][][] masterMats = null;
		Model model = physics.getModel();
		
		String[] masterSpecNames = SpeciesUtil.getFreeSpeciesNames(species);
		String[] slaveSpecNames = SpeciesUtil.getSlaveNames(species);
		// After the transpose, rows are indexed by reaction and columns by species, which gives
		// numReactions and numSpecies below.
		String[][] stoichiometry = ArrayUtil.transpose(physics.prop(RelDB.Res.simprop.name()).getDblStringArray(RelDB.Var.stoich.name()));
		
		// The slave species flagged on the species features must match in number the slave rows
		// passed in, or setup stops with this error.
		if (slaveSpecNames.length != slaveSpecies.length) {
			throw new FlException("The_number_of_slave_species_is_not_equal_to_the_number\nof_active_equilibrium_reactions." +
					"_Select_X_slave_species.#"+slaveSpecies.length); 
		}

        int[] slaveSpeciesRow = new int[slaveSpecies.length];
        for (int i=0; i<slaveSpecies.length; i++) {
            // Each slave entry is turned into its position within equilIndices, and that position
            // is then used as a row of S.
            slaveSpeciesRow[i] = ArrayUtil.indexOf(equilIndices, slaveSpecies[i]);
        }
        
        int[] slaveSpeciesIndices = new int[slaveSpecNames.length];
        for (int i=0; i<slaveSpecNames.length; i++) {
            // Slave columns are located by matching names against the free species names, so a
            // slave name not among them yields whatever indexOf returns for a miss.
            slaveSpeciesIndices[i] = StringArrayUtil.indexOf(masterSpecNames, slaveSpecNames[i]);
        }
        
        int numReactions = stoichiometry.length;
        int numSpecies = stoichiometry[0].length;
        
        double[][] S = ParseUtil.parseMatrix(stoichiometry);
            
			// perform column operations to shift the slave columns to right side of the matrix
            int[] N = ArrayUtil.setDiff(ArrayUtil.range(0, 1, numSpecies-1), slaveSpeciesIndices);
            // permute lists the indices from N first and then the slave indices, so the slave
            // columns move to the right. For example, with 4 species, slave index 1 and N =
            // {0,2,3}, permute is {0,2,3,1}.
            int[] permute = new int[N.length + slaveSpeciesIndices.length];
            for (int j=0; j<N.length; j++) {
                permute[j] = N[j];
            }
            for (int j=N.length; j<permute.length; j++) {
                permute[j] = slaveSpeciesIndices[j-N.length];
            }

            // The copy is needed because S is overwritten column by column while the original
            // columns are still being read.
            double[][] S_copy = ArrayUtil.copy(S);
            for (int i=0; i<numSpecies; i++) {
                for (int j=0; j<numReactions; j++) {
                    S[j][i] = S_copy[j][permute[i]];
                }
            }

            // Each chosen slave row of S becomes a column here, giving a numSpecies x numSlaves
            // matrix.
            double[][] s_slave_matrix = new double[numSpecies][slaveSpeciesRow.length];
            for (int i=0;i<slaveSpeciesRow.length;i++) {
                int row = slaveSpeciesRow[i];
                for (int j=0; j<numSpecies; j++) {
                    s_slave_matrix[j][i] = S[row][j]; // SS matrix is transposed
                }
            }

            // M holds the rows not used as slave rows, and those rows are transposed into the
            // master matrix in the same way.
            int[] M = ArrayUtil.setDiff(ArrayUtil.range(0, 1, numReactions-1), slaveSpeciesRow);
            double[][] s_master_matrix = new double[numSpecies][M.length];
            for (int i=0;i<M.length;i++) {
                int row = M[i];
                for (int j=0; j<numSpecies; j++) {
                    s_master_matrix[j][i] = S[row][j]; // SM matrix is transposed
                }
            }
            // form the inverse of the slave matrix
            double[][] s_slave_matrix_inv = invertSlaveMatrix(s_slave_matrix, slaveSpeciesIndices.length, model);

            // K = I - SS * SS_inv
            double[][] K = new double[(numSpecies-slaveSpeciesRow.length)][numSpecies];
            // K_tmp is numSpecies x numSpecies, but K keeps only its first numSpecies - numSlaves
            // rows. With 3 species and 1 slave, K is 2 x 3, with 1 - K_tmp on the diagonal and
            // -K_tmp elsewhere.
            double[][] K_tmp = ArrayUtil.multiply(s_slave_matrix, s_slave_matrix_inv);
            for (int k=0; k<K.length; k++) {
                for (int l=0; l<K[0].length;l++) {	
                    if (k==l) {
                        K[k][l] = 1 - K_tmp[k][l];
                    } else {
                        K[k][l] = -K_tmp[k][l];
                    }
                }	
            }
			
            // The output order is fixed: index 0 is the slave inverse, index 1 is K and index 2 is
            // the transposed master matrix.
            masterMats = new double[3][][];
            masterMats[0] = s_slave_matrix_inv;
            masterMats[1] = K;
            masterMats[2] = s_master_matrix;
		return masterMats;
    }


    /** Inverts the lower square block of the slave matrix; the inverse fills the last columns of a numSlaves x numSpecies matrix */
    private static double[][] invertSlaveMatrix(double[][] slaveMatrix, int numSlaves, Model model) throws FlException {
        // slaveMatrix rows are species columns after the permutation, so its last numSlaves rows
        // belong to the slave species.
        int numSpecies = slaveMatrix.length;
        double[][] s_slave_matrix_inv = new double[numSlaves][numSpecies];
        if (numSlaves>1) {
            double[][] Sp = new double[numSlaves][numSlaves];
            double[][] invS = new double[numSlaves][numSlaves];


            // Copies the bottom numSlaves x numSlaves block, which holds the slave columns moved
            // to the right in computeSlaveMatrices.
            for (int i=numSpecies-numSlaves; i<numSpecies; i++) {
                for (int j=0; j<numSlaves;j++) {
                    Sp[i-(numSpecies-numSlaves)][j] = slaveMatrix[i][j];
                }
            }
			NativeUtil nu = model.getNativeUtil();
            invS = nu.invert(Sp);
            // invS matrix is a square array of length(Nslave)
            if (Double.isNaN(invS[0][0])) {
                throw new FlException("Setup_of_equations_failed._Alter_the_slave_species\n" +
						"selection_or_modify_the_equilibrium_reactions.");
            } 
            // The inverse is written into the last numSlaves columns, and the leading columns stay
            // zero.
            for (int i=0; i<numSlaves; i++) {
                for (int j=numSpecies-numSlaves; j<numSpecies; j++) {
                    s_slave_matrix_inv[i][j] = invS[i][j-(numSpecies-numSlaves)];
                }
            }
            return s_slave_matrix_inv;
        }
		// With one slave, the block is the single bottom entry. For example, a value of 2 stores
		// 0.5 in the last column of the only row.
		double value = slaveMatrix[numSpecies-1][0]; 
		if (value == 0.0) {
			throw new FlException("Setup_of_equations_failed._Alter_the_slave\n"+ 
					"species_selection_or_modify_the_equilibrium_reactions.");
		}
		double invValue = 1/value;
        s_slave_matrix_inv[0][numSpecies-1] = invValue;
        return s_slave_matrix_inv;
    }

	


    /** Automatically selects slave, master species for equilibrium reactions	 */
    public static void selectSlaveSpecies(Physics physics, Model model) throws FlException {

        NativeUtil nu = model.getNativeUtil();
        PhysicsFeature[] reactions = findFeatures(physics, RelDB.Res.Reaction.name());
        PhysicsFeature[] species = findFeatures(physics, RelDB.Res.Species.name());
        int[] pointers = ReactionUtil2.getSpeciesIndices(physics);
        String[][] stoichiometry = ArrayUtil.transpose(physics.prop(RelDB.Res.simprop.name()).getDblStringArray(RelDB.Var.stoich.name()));
        double[][] S = ParseUtil.parseMatrix(stoichiometry);
        
        // An empty stoichiometry matrix means there is nothing to select, and the slave flags are
        // left as they are.
        if (S.length == 0) return;
                
        int[] equilibria = ReactionUtil2.getEquilibriumIndices(reactions);
        int numReactions = equilibria.length;
        int numSpecies = S[0].length;
        int[] equilibriumPointers = ReactionUtil2.getActiveIndices(reactions);
        
        int[] equilPtrs = new int[equilibria.length];

        // equilPtrs is filled here but not read later in this method.
        for (int i=0; i<equilibria.length; i++) { // equilibria contains the reaction numbers of the active equilibrium reactions
            equilPtrs[i] = ArrayUtil.indexOf( equilibriumPointers, equilibria[i]);
        }
        
        double[][] SEquil = new double[equilibria.length][numSpecies];
        double[][] SEquilCopy = null;
        for (int i=0; i<equilibria.length; i++) {
            // Each active equilibrium reaction number is mapped to its row among the active
            // reactions, so SEquil holds only the equilibrium rows of S.
            int row = ArrayUtil.indexOf( equilibriumPointers, equilibria[i]);
            for (int j=0; j<numSpecies; j++) {
                SEquil[i][j] = S[row][j];
            }
        }
        
        // Check whether the stoichiometry matrix has numEquil rank
        SEquilCopy = SEquil;
        // Equilibrium rows that are not linearly independent are reported as duplicate reactions,
        // because no slave choice could make the slave block invertible.
        if ( nu.rank(SEquilCopy) != numReactions ) {
            throw new FlException("Found_duplicate_active_equilibrium_reaction_in_the_reaction_list.\n" +
					"Each_equilibrium_reaction_must_be_unique._Remove_the_duplicate\n" +
					"reaction_before_changing_the_mass_or_energy_balance_settings.");
        }  

        int[] slaveIndices = SpeciesUtil.getSlaveIndices(species); 
        int[] freeIndices = SpeciesUtil.getFreeSpeciesIndices(species);
        
        double[][] SSlave = new double[numReactions][numReactions];
        // If the current slave flags already pick as many species as there are equilibria and
        // their columns have full rank, the flags are kept as they are.
        if (slaveIndices.length == numReactions) {
            for (int i=0; i<numReactions; i++) {
                for (int j=0; j<numReactions; j++) {
                    int newJ = ArrayUtil.indexOf( freeIndices, slaveIndices[j]);
                    // A slave that is not among the free species leaves its column at zero, which
                    // lowers the rank and forces the search below.
                    if ( newJ != -1) {
                        SSlave[i][j] = SEquil[i][newJ];
                    }
                }
            }
            SEquilCopy = SSlave;
            if (nu.rank(SEquilCopy)==numReactions) {
                return;  
            }
        }
        
        // slaveIndicesMatrix holds a combination of positions in pointers, starting at {0, 1, ...,
        // numReactions-1}.
        int[] slaveIndicesMatrix = ArrayUtil.range(0,1,numReactions-1);
        int numPointers = pointers.length;
        
        int[] slaveIndicesTmp = new int[numReactions];
        do {
            for (int i=0; i<numReactions; i++) {
                slaveIndicesTmp[i] = pointers[slaveIndicesMatrix[i]];
            }

            for (int i=0; i<numReactions; i++) {
                for (int j=0; j<numReactions; j++) {
                    // Columns are looked up through freeIndices, so every species pointer is
                    // expected to be a free species index.
                    SSlave[i][j] = SEquil[i][ArrayUtil.indexOf(freeIndices, slaveIndicesTmp[j])]; 
                }
            }

            // check whether the slave matrix is full rank
            SEquilCopy = SSlave;
            if (nu.rank(SEquilCopy)==numReactions) {
                // On success, the slave flag is set to "1" for each species whose array position
                // appears among the chosen pointers, and to "0" for all others.
                for (int i=0; i<species.length; i++) {
                    if (ArrayUtil.contains(slaveIndicesTmp, i)) {
                        species[i].set(RelDB.Var.slave.name(), "1");
                    } else {
                        species[i].set(RelDB.Var.slave.name(),"0");
					}
                }

                return;
            } else {
                // advance to the next combination of species pointers
                int k;
                for (k=numReactions-1; k>=0; k--) {
                    slaveIndicesMatrix[k]++;
                    // Combinations advance in lexicographic order. With 4 pointers and 2
                    // reactions, the sequence is {0,1}, {0,2}, {0,3}, {1,2}, {1,3}, {2,3}. From
                    // {0,3}, position 1 overflows, position 0 becomes 1, and the reset gives
                    // {1,2}.
                    if (slaveIndicesMatrix[k]+numReactions-k <= numPointers) {
                        break;
                    }
                }	
                // When every combination has been tried without full rank, the method returns and
                // leaves the slave flags unchanged.
                if (k<0) {
                    return;
                }
                for (int l=k+1;l<numReactions;l++) {
                    slaveIndicesMatrix[l] = slaveIndicesMatrix[l-1]+1;
                }
            }

        } while (true); // end do loop
    }
	

    /** Checks if species numbering option is active	*/
    public static boolean isSpecNumberingOn(Physics physics) {
        // The comparison is an exact string match against the name of RelDB.Res.on.
        return physics.prop(RelDB.Res.specNumbering.name()).getString(RelDB.Res.specNumbering.name()).equals(RelDB.Res.on.name());
    }
	
    /** Checks if chemical species mixture is gas mixture */
    public static boolean isGasMixture(Physics physics) {
        // True only when the mixture property equals the gas name exactly, so any other mixture
        // type gives false.
        return physics.prop(RelDB.Res.mixture.name()).getString(RelDB.Res.mixture.name()).equals(RelDB.Res.gas.name());
    }	
    
    
    /** Returns the equilibrium expressions of the active equilibrium reactions in the first row
     * and their form, "multiplied" or "normal", in the second row.
     */
    public static String[][] getKeqExpressions(Physics physics) {
        
        String identifier = physics.scopeDot();
        
        PhysicsFeature[] reactions = findFeatures(physics,RelDB.Res.Reaction.name());
        
        // The parameter arrays are indexed by reaction position, so equilIndices values index them
        // directly.
        String[] keq0 = ReactionUtil2.getParamValues(reactions, RelDB.Var.Keq);
        String[] KeqNum = ReactionUtil2.getParamValues(reactions, RelDB.Var.KeqNum);
        String[] KeqDen = ReactionUtil2.getParamValues(reactions, RelDB.Var.KeqDen);
        
        int[] equilIndices = ReactionUtil2.getEquilibriumIndices(reactions);
        
        String[][] result = new String[2][equilIndices.length];
        
        int[] sequenceNum = ReactionUtil2.getSequenceNumbers(reactions);
                
        for (int i=0; i<equilIndices.length; i++) {
                  
            int tmp = equilIndices[i];
            // The suffix comes from the reaction's sequence number rather than its position in the
            // array, so variable names follow that numbering.
            String index = "_"+sequenceNum[tmp];
            
            String keq0val = keq0[tmp];
            String keqNumval = KeqNum[tmp];
            String keqDenval = KeqDen[tmp];
            
            // The match below is textual, so Keq counts as the ratio only if it equals the
            // simplified text of KeqNum/(KeqDen).
            String ratioExpr =  ExpressionUtil.simplify(keqNumval + "/(" + keqDenval + ")");
                    
            boolean equalExpr = keq0val.equals(ratioExpr);            
            if (equalExpr) {
                // The multiplied form avoids the division. With scope prefix "scope." and sequence
                // number 2, it reads scope.KeqNum_2-scope.Keq0_2*scope.KeqDen_2.
                result[0][i] = identifier + RelDB.Var.KeqNum.name()+index+"-"+identifier+RelDB.Var.Keq0.name()+index+"*"+identifier+ RelDB.Var.KeqDen.name()+index;
                result[1][i] = "multiplied";
            } else {
                // The normal form subtracts Keq0 from Keq directly, for example
                // scope.Keq_2-scope.Keq0_2.
                result[0][i] = identifier + RelDB.Var.Keq.name() + index+"-"+identifier+RelDB.Var.Keq0.name()+index;
                result[1][i] = "normal";
            }
        } 
        
        return result;
    }
	
        
}
