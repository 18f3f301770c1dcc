package com.zentaria.transport.reaction.util;

import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.ExpressionBuilder;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.equations.SurfaceReactionRates;
import com.zentaria.transport.reaction.parser.CompoundFormula;
import com.zentaria.transport.reaction.parser.ParseNode;
import com.zentaria.transport.reaction.parser.ReactionParser;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

/**
 * Utility class for providing convenient access to the properties of species
 */
public class SpeciesPropertyUtil {

	/**
	 * Update the species feature in an instance of ReactionEngineering physics
	 * - NASA polynonial expressions for heat capacity, entropy, enthalpy, and
	 * internal energy - Viscosity & thermal conductivity expressions for liquid
	 * and ideal gas mixtures
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics to update
	 */
	public static void updateSpeciesFeature(Physics reacPhysics,
			PhysicsFeature sPhysics) {

		// Change name if the feature is in SurfaceSpecies node
		if (sPhysics.getApplfeatureID().equals(
				RelDB.Res.SurfaceSpecies.name())) {
			String specLabel = sPhysics.getString(RelDB.Var.specLabel.name());
			// The surface feature is renamed before its formula is validated, so an unparsable
			// label still appears in the name. No charge, mobility or thermodynamic data is set
			// for surface species.
			sPhysics.name("Species: " + specLabel);
			// We should still validate the species formula
			try {
				ReactionParser.parseReaction(sPhysics
						.getString(RelDB.Var.specLabel.name()), false, null);
			} catch (FlException e) {
				// sisDef is set to "0" before the exception leaves, so the feature stays marked as
				// not defined. The parser's own message is replaced by this fixed key.
				sPhysics.set(RelDB.Var.sisDef.name(), "0");
				throw new FlException(
						"Formula_is_not_parsable._Enter_a_valid_species_formula.");
			}

		} else {

			// Get the species diffusion variable based on the transport
			// mechanism of the application mode
			VariableDataBase dm = SpeciesPropertyUtil.getDiffusionVariable(
					reacPhysics, sPhysics);

			// Parse reaction to validate the species name and find out
			// whether it is an ion
			ParseNode node = null;
			try {
				node = ReactionParser.parseReaction(sPhysics
						.getString(RelDB.Var.specLabel.name()), false, null);
			} catch (FlException e) {
				// As in the surface branch, sisDef is cleared before rethrowing, and nothing after
				// this point runs for a bad label.
				sPhysics.set(RelDB.Var.sisDef.name(), "0");
				throw new FlException(
						"Formula_is_not_parsable._Enter_a_valid_species_formula.");
			}

			// The parse result is cast to CompoundFormula, so a species label must parse to a
			// single compound. z is the signed length of its charge, and only z = 0 is treated as
			// neutral below.
			int zValue = ReactionUtil.signedLength(((CompoundFormula) node)
					.getCharge());
			String zString = Integer.toString(zValue);
			// sType is touched only outside ReactionEngineering. A nonzero z sets ion, then a
			// label exactly equal to "e" sets electron, overriding ion because it runs second. A
			// neutral species keeps its existing sType.
			sPhysics.set(RelDB.Var.z.name(), zString);

			// Sets species type if the physics is not ReactionEngineering
			if (!reacPhysics.getApplmodeID().equals(
					RelDB.Res.ReactionEngineering.name())) {
				// If species comes with a positive or negative charge then it
				// is
				// an ion
				if (zValue != 0)
					sPhysics.set(RelDB.Var.sType.name(), RelDB.Res.ion.name());
				// If species name is "e" then it is electron
				if (sPhysics.getString(RelDB.Var.specLabel.name())
						.equals("e"))
					sPhysics.set(RelDB.Var.sType.name(),
							RelDB.Res.electron.name());
			}

			// Set mobility expression
			String um = getMobilityExpression(reacPhysics, sPhysics, dm);
			sPhysics.set(RelDB.Var.um.name(), um);

			String specLabel = sPhysics.getString(RelDB.Var.specLabel.name());
			// Unlike the surface branch, renaming happens only after the label parsed and charge
			// and mobility were set.
			sPhysics.name("Species: " + specLabel);

			// Set NASA polynomial fit for heat capacity, enthalpy, entropy, and
			// internal energy and viscosity for liquid and ideal gas mixtures
			// if the application mode is ReactionEngineering
			if (reacPhysics.getApplmodeID().equals(
					RelDB.Res.ReactionEngineering.name())) {

				String Cp = getHeatCapacityExpression(reacPhysics, sPhysics);
				sPhysics.set(RelDB.Var.Cp.name(), Cp);

				String s = getEntropyExpression(reacPhysics, sPhysics);
				sPhysics.set(RelDB.Var.s.name(), s);

				String h = getEnthalpyExpression(reacPhysics, sPhysics);
				sPhysics.set(RelDB.Var.h.name(), h);

				// Recompute the surface rate expressions for this species
				SurfaceReactionRates surfReacEq = new SurfaceReactionRates(
						reacPhysics);
				// Surface and volume rate expressions for this tag are reapplied after Cp, s and h
				// have been written, and before hf and the temperature limits are reset.
				surfReacEq.applySurfaceRateByTag(sPhysics.getTag());
				surfReacEq.applyRateByTag(sPhysics.getTag());

				String hf = getInternalEnergyExpression(reacPhysics, sPhysics);
				sPhysics.set(RelDB.Var.hf.name(), hf);

				// Tlo, Tmid and Thi are reset to the first entry of their spec defaults on every
				// update, replacing whatever value the feature held.
				String Tlo = sPhysics.getSpec(RelDB.Var.Tlo.name()).getDefault()[0][0];
				sPhysics.set(RelDB.Var.Tlo.name(), Tlo);

				String Tmid = sPhysics.getSpec(RelDB.Var.Tmid.name())
						.getDefault()[0][0];
				sPhysics.set(RelDB.Var.Tmid.name(), Tmid);

				String Thi = sPhysics.getSpec(RelDB.Var.Thi.name()).getDefault()[0][0];
				sPhysics.set(RelDB.Var.Thi.name(), Thi);

				String eta = getViscosityExpression(reacPhysics, sPhysics);
				sPhysics.set(RelDB.Var.eta.name(), eta);

				String k = getConductivityExpression(reacPhysics, sPhysics);
				sPhysics.set(RelDB.Var.k.name(), k);
			}
		}
	}

	/**
	 * Update the binary diffusion coefficients for all species in an instance
	 * of ReactionEngineering physics relative to the feature if any species
	 * from the app mode is types as solvent
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics
	 */
	public static void updateBinaryDiffusivities(Physics reacPhysics,
			PhysicsFeature sPhysics) {
		// Get the application mode variables for pressure and temperature
		String temperatureName = ReactionUtil.qualifiedVariableName(
				RelDB.Var.T, reacPhysics);
		String pressureName = ReactionUtil.qualifiedVariableName(
				RelDB.Var.p, reacPhysics);

		PhysicsFeature[] allFeatures = ReactionUtil.findFeatures(reacPhysics,
				RelDB.Res.Species.name());

		// With no solvent in the mode, the method returns without touching any feature.
		int solventIndices[] = SpeciesUtil.getSolventIndices(allFeatures);

		// Binary diffusivities
		// This is done only if the app mode contains at least one solvent
		if (solventIndices.length > 0) {
			// Update the binary diffusion coefficients of all species relative
			// to sPhysics
			for (int i = 0; i < allFeatures.length; i++) {
				// allFeatures includes sPhysics itself; matching tags skip it so no species gets a
				// diffusivity relative to itself.
				if (!(sPhysics.tag().equals(allFeatures[i].tag()))) {
					Expression Dij = getBinaryDiffusivity(reacPhysics,
							allFeatures[i], sPhysics, temperatureName,
							pressureName);
					String DijString = Dij.toString();

					// Overwrite the user input binary diffusion value by the
					// computed value
					allFeatures[i].set(RelDB.Var.specifyD.name(), "1");
					// specifyD is forced to "1" so the computed value is used. Each call
					// overwrites D of every other species, so a stored D is always relative to the
					// sPhysics of the latest call.
					allFeatures[i].set(RelDB.Var.D.name(), DijString);
				}
			}
		}
	}

	/**
	 * Compute the mobility of the species
	 * 
	 * @param physics
	 *            application mode
	 * @param species
	 *            feature
	 * @param dm
	 *            species diffusion variable of the specific tranport mechanism
	 *            from the application mode
	 * @return a string containing the mobility of the species
	 */
	public static String getMobilityExpression(Physics physics,
			PhysicsFeature species, VariableDataBase dm) {

		// Create the string for the diffusion coefficient of the species
		String um = new ReactionVarNamer(physics, species).getName(dm);

		// Get the string for elementary charge
		String q = PhysicalConstantID.ELEMENTARY_CHARGE.varName();

		// Get the string for temperature
		String T = ReactionUtil
				.qualifiedVariableName(RelDB.Var.T, physics);

		// Get the string for Boltzmann's constant
		String kB = PhysicalConstantID.BOLTZMANN_CONSTANT.varName();

		// Compute the mobility
		um = um + "*" + q + "/" + kB + "/" + T;

		// The result is D*q/kB/T, with no charge number. For D = 1e-9 m^2/s at T = 300 K it gives
		// 1e-9*1.602e-19/(1.381e-23*300), about 3.87e-8 m^2/(V*s).
		return um;
	}

	/**
	 * Compute the viscosity for liquid and ideal gas mixtures.
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics to update
	 * @return a string containing the viscosity
	 */
	public static String getViscosityExpression(Physics reacPhysics,
			PhysicsFeature sPhysics) {

		ReactionVarNamer varNamer = new ReactionVarNamer(reacPhysics, sPhysics);

		// Get species specific variables from sPhysics
		String epsilonkb = varNamer.getName(RelDB.Var.epsilonkb);
		String M = varNamer.getName(RelDB.Var.M);
		String sigma = varNamer.getName(RelDB.Var.sigma);
		String mu = varNamer.getName(RelDB.Var.mu);
		String etaRef = varNamer.getName(RelDB.Var.etaRef);
		String Tref = varNamer.getName(RelDB.Var.Tref);

		// Get the application mode variables for temperature
		String T = ReactionUtil.qualifiedVariableName(RelDB.Var.T,
				reacPhysics);

		// Get the string for Boltzmann's constant
		String kB = PhysicalConstantID.BOLTZMANN_CONSTANT.varName();

		// Compute the tranport property
		StringBuilder eta = new StringBuilder();

		// For liquid mixtures
		if (reacPhysics.prop(RelDB.Res.mixture.name())
				.getString(RelDB.Res.mixture.name())
				.equals(RelDB.Res.liquid.name())) {
			// etaRef is scaled by 1e3 inside and the result by 1e-3 outside. At T = Tref the
			// bracket reduces to (etaRef*1e3)^-0.2661, and since 0.2661*3.758 is about 1.000, the
			// result equals etaRef. Higher T lowers it.
			eta.append("1e-3*((").append(etaRef).append("*1e3)^-0.2661+(")
					.append(T).append("-").append(Tref).append(")/233)^-3.758");
		}
		// For ideal gas mixtures
		else {
			// Chapman-Enskog form, with M*1e3 turning kg/mol into g/mol. The whole bracket is
			// raised to -1, so it divides. At T/epsilonkb = 1 and mu = 0 the bracket is 1.16145 +
			// 0.24222 + 0.18882, about 1.593. The mu term is zero when mu is zero and grows with
			// mu^4.
			eta.append("2.669e-6*sqrt(").append(T).append("*").append(M)
					.append("*1e3)").append("/").append(sigma).append("^2*")
					.append("(1.16145/(").append(T).append("/").append(
							epsilonkb).append(")^0.14874").append("+0.52487")
					.append("/exp(0.77320*").append(T).append("/").append(
							epsilonkb).append(")").append("+2.16178").append(
							"/exp(2.43787*").append(T).append("/").append(
							epsilonkb).append(")").append("+4.998e-40*").append(
							mu).append("^4/(").append(sigma).append("^6*")
					.append(kB).append("^2*").append(epsilonkb).append("*")
					.append(T).append("))^-1");
		}
		return eta.toString();
	}

	/**
	 * Compute the thermal conductivity for liquid and ideal gas mixtures.
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics to update
	 * @return a string containing the thermal conductivity
	 */
	public static String getConductivityExpression(Physics reacPhysics,
			PhysicsFeature sPhysics) {

		ReactionVarNamer varNamer = new ReactionVarNamer(reacPhysics, sPhysics);

		// Get species specific variables from sPhysics
		String eta = varNamer.getName(RelDB.Var.eta);
		String Cp = varNamer.getName(RelDB.Var.Cp);
		String M = varNamer.getName(RelDB.Var.M);

		// Get the string for universal gas constant
		String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();

		// Compute the tranport property
		StringBuilder k = new StringBuilder();
		// k = eta/M*(1.15*Cp + 0.88*R). With eta = 1.8e-5, M = 0.028 and Cp = 29.1 this gives
		// 6.43e-4*(33.47 + 7.32), about 0.0262.
		k.append(eta).append("/").append(M).append("*(1.15*").append(Cp)
				.append("+0.88*").append(R).append(")");

		String kString = k.toString();

		// Overwrite the existing string if the material is liquid mixture
		if (reacPhysics.prop(RelDB.Res.mixture.name()).getString(
				RelDB.Res.mixture.name()).equals(RelDB.Res.liquid.name()))
			kString = "0";

		// For a liquid mixture the expression built above is discarded and "0" is returned.
		return kString;
	}

	/**
	 * Computes the concentration for an instance of ReactionEngineering physics
	 * for either a liquid mixture or an ideal gas mixture
	 * 
	 * @param sPhysics
	 *            a Species physics feature
	 * @return a string containing the concentration
	 */
	public static String getConcentrationExpression(PhysicsFeature sPhysics) {
		Physics reacPhysics = sPhysics.getApplmode();

		String cEq;

		// Get the value for concentration only for an ideal gas mixture.
		if (ReactionUtil.isGasMixture(reacPhysics)) {
			// Get the molar mass from sPhysics
			ReactionVarNamer varNamer = new ReactionVarNamer(reacPhysics,
					sPhysics);
			String M = varNamer.getName(RelDB.Var.M);

			// Get the application mode variables for pressure and temperature
			String p = ReactionUtil.qualifiedVariableName(
					RelDB.Var.p, reacPhysics);
			String T = ReactionUtil.qualifiedVariableName(
					RelDB.Var.T, reacPhysics);
			String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();

			// Compute concentration
			StringBuilder c = new StringBuilder();
			// Builds p/R/T*M. For p = 101325, T = 300 and M = 0.028 this evaluates to about
			// 40.6*0.028 = 1.14. Any mixture not recognized as gas gets "0".
			c.append(p).append("/").append(R).append("/").append(T)
					.append("*").append(M);
			cEq = c.toString();
		} else
			cEq = "0";

		return cEq;
	}

	/**
	 * Compute the binary diffusivity coefficient of a pair of species.
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param feature1
	 *            the Species physics feature to compute the diffusivity for
	 * @param feature2
	 *            the Species physics feature it diffuses relative to
	 * @param temperatureName
	 *            a string containing the temerature name variable
	 * @param pressureName
	 *            a string containing the pressure name variable
	 * @return an expression containing the binary diffusivity
	 */
	public static Expression getBinaryDiffusivity(Physics reacPhysics,
			PhysicsFeature feature1, PhysicsFeature feature2,
			String temperatureName, String pressureName) {

		ReactionVarNamer varNamer1 = new ReactionVarNamer(reacPhysics,
				feature1);
		ReactionVarNamer varNamer2 = new ReactionVarNamer(reacPhysics,
				feature2);

		// Get species specific variables from feature1 and feature2
		Expression sigma_1 = varNamer1.toVariable(RelDB.Var.sigma, false);

		Expression sigma_2 = varNamer2.toVariable(RelDB.Var.sigma, false);

		// Get molecular masses from feature1 and feature2
		Expression M1 = varNamer1.toVariable(RelDB.Var.M, false);
		Expression M2 = varNamer2.toVariable(RelDB.Var.M, false);

		// Get the application mode variables for pressure and temperature
		Expression p = new Expression(pressureName);
		// The Dij built next is 2.695e-2*sqrt(T^3*(M1+M2)/(2e3*M1*M2))/(p*sigma_1*sigma_2), using
		// the plain product of the two sigmas. For two species of 0.028 kg/mol the mass factor is
		// sqrt(0.056/1.568), about 0.189.
		Expression T = new Expression(temperatureName);

		// Evaluate the Dij equation
		// Note that molar masses are defined in kg/mol units, hence the
		// factor 2e3
		Expression Dij = M1.plus(M2).divide(M1.times(M2).times("2e3")).times(T.pow("3")).applyFunction("sqrt")
				.times("2.695e-2").divide(p.times(sigma_1.times(sigma_2)));

		// Check for full diffusivity option to apply Dij corrections. The
		// correction depends on epsilonkb of feature1 and feature2.
		if (!reacPhysics.getApp().hasProp(
				RelDB.Res.fullDiffusivity.name())
				|| (reacPhysics.getApp().hasProp(
						RelDB.Res.fullDiffusivity.name()) && reacPhysics
						.prop(RelDB.Res.fullDiffusivity.name()).getString(
								RelDB.Res.fullDiffusivity.name()).equals(
								"1"))) {

			// Get species specific variable from feature1 and feature2
			Expression kT_1k_12 = varNamer1.toVariable(
					RelDB.Var.epsilonkb, false);
			// This block runs when the app has no fullDiffusivity property at all, or when it
			// equals "1"; only some other explicit value skips the division by W.
			Expression kT_2k_12 = varNamer2.toVariable(
					RelDB.Var.epsilonkb, false);

			// Compute the corrections
			Expression a = new Expression("1.06036");
			Expression b = new Expression("0.193");
			Expression c = new Expression("1.03587");
			Expression d = new Expression("1.76474");

			// The reduced temperature uses the geometric mean of the two epsilonkb values. For
			// example, 300 and 100 give sqrt(30000), about 173, so T = 173 gives tstar = 1.
			Expression tstar = T.divide(kT_1k_12.times(kT_2k_12).applyFunction("sqrt"));
			// At tstar = 1 the four terms add to about 1.06036 + 0.120 + 0.224 + 0.036 = 1.440, so
			// there Dij is divided by roughly 1.44.
			Expression W = a.divide(tstar.pow("0.15610")).plus(b.divide(tstar.times("0.47635")
					.applyFunction("exp"))).plus(c.divide(tstar.times("1.52996").applyFunction("exp"))).plus(
					d.divide(tstar.times("3.89411").applyFunction("exp")));

			Dij = Dij.divide(W);
		}

		// For liquid mixtures
		if ((reacPhysics.prop(RelDB.Res.mixture.name()).getString(
				RelDB.Res.mixture.name()).equals(RelDB.Res.liquid.name()))
				&& ((reacPhysics.getApp().getProp(
						RelDB.Res.solventIsSet.name()) != null) && (reacPhysics
						.prop(RelDB.Res.solventIsSet.name()).getString(
								RelDB.Res.solventIsSet.name()).equals("1")))) {

			// Redefine Dij
			// If feature1 is solvent

			if (feature1.getString(RelDB.Var.sType.name()).equals(
					RelDB.Res.solvent.name())) {
				// The liquid branch needs mixture "liquid" and a solventIsSet property equal to
				// "1". It replaces the gas result, including any W correction. A solvent feature1
				// gets zero diffusivity relative to any partner.
				Dij = new Expression("0");
			}
			// Otherwise
			else {

				// Get species specific variable from feature1 and feature2
				Expression V_b1 = varNamer1.toVariable(RelDB.Var.Vb, false);

				Expression mus_2 = varNamer2.toVariable(RelDB.Var.eta, false);

				// Dij becomes 5.88e-17*T*sqrt(M2)/(eta2*Vb1^0.6), with M2 used as stored and eta2
				// being feature2's viscosity variable.
				Expression M_2 = M2;

				// Compute Dij
				Dij = new Expression(T.times("5.88e-17").times(M_2.applyFunction("sqrt")).divide(
						mus_2.times(V_b1.pow("0.6"))));
			}
		}

		return Dij;
	}

	/**
	 * Compute the enthalpy of the species based on NASA polynomial fit.
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics to update
	 * @return a string containing the enthalpy
	 */
	public static String getEnthalpyExpression(Physics reacPhysics,
			PhysicsFeature sPhysics) {

		// Get the string for universal gas constant
		String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();

		// Get the string for Faraday's constant
		String F = PhysicalConstantID.FARADAY_CONSTANT.varName();

		// Get the application mode variables for temperature
		String T = ReactionUtil.qualifiedVariableName(RelDB.Var.T,
				reacPhysics);

		// Get species specific variables from sPhysics
		ReactionVarNamer varNamer = new ReactionVarNamer(reacPhysics, sPhysics);
		String Tlo = varNamer.getName(RelDB.Var.Tlo);
		String Tmid = varNamer.getName(RelDB.Var.Tmid);
		String Thi = varNamer.getName(RelDB.Var.Thi);
		String hadd = varNamer.getName(PlasmaDB.Var.hadd);
		String a_lo[] = ReactionUtil.featureVariableNames(RelDB.Var.aLo, reacPhysics,
				sPhysics);
		String a_hi[] = ReactionUtil.featureVariableNames(RelDB.Var.aHi,
				reacPhysics, sPhysics);

		// Compute enthalpy from the NASA polynomial coefficients
		ExpressionBuilder hExpr = new ExpressionBuilder();
		// The flags (T<=Tlo), (Tlo<T<=Tmid), (Tmid<T<=Thi) and (T>Thi) multiply the terms, and for
		// any T exactly one is 1. Outside [Tlo, Thi] the enthalpy is held at its value at Tlo or
		// Thi rather than extrapolated. Each band is R*T*(a0 + a1*T/2 + a2*T^2/3 + a3*T^3/4 +
		// a4*T^4/5 + a5/T). With only a0 = 3.5 set, T = 500 gives 3.5*8.314*500, about 14550.
		// Coefficients 0 to 5 are read.
		hExpr.append(R).append("*((").append(T).append("<=").append(Tlo).append(")*").append(Tlo).append("*")
				.append("(").append(a_lo[0])
				.append("+0.5*").append(a_lo[1]).append("*").append(Tlo)
				.append("+").append(a_lo[2]).append("*").append(Tlo).append("^2/3")
				.append("+0.25*").append(a_lo[3]).append("*").append(Tlo).append("^3")
				.append("+0.2*").append(a_lo[4]).append("*").append(Tlo).append("^4")
				.append("+").append(a_lo[5]).append("/").append(Tlo).append(")")
				.append("+(").append(T).append(">").append(Tlo).append(")*(").
				append(T).append("<=").append(Tmid).append(")*").append(T).append("*")
				.append("(").append(a_lo[0]).append("+0.5*")
				.append(a_lo[1]).append("*").append(T).append("+").
				append(a_lo[2]).append("*").append(T).append("^2/3")
				.append("+0.25*").append(a_lo[3]).append("*").
				append(T).append("^3").append("+0.2*")
				.append(a_lo[4]).append("*").append(T).append("^4")
				.append("+").append(a_lo[5]).append("/")
				.append(T).append(")")
				.append("+(").append(T).append(">").append(Tmid).append(")*(")
				.append(T).append("<=").append(Thi).append(")*")
				.append(T).append("*" ).append("(").append(a_hi[0]).append("+0.5*")
				.append(a_hi[1]).append("*").append(T).append("+").
				append(a_hi[2]).append("*").append(T).append("^2/3")
				.append("+0.25*").append(a_hi[3]).append("*")
				.append(T).append("^3").append("+0.2*")
				.append(a_hi[4]).append("*").append(T).append("^4")
				.append("+").append(a_hi[5]).append("/")
				.append(T).append(")").append("+(").append(T).append(">")
				.append(Thi).append(")*").append(Thi).append("*(")
				.append(a_hi[0]).append("+0.5*").append(a_hi[1]).append("*")
				.append(Thi).append("+").append(a_hi[2]).append("*").append(Thi)
				.append("^2/3").append("+0.25*").append(a_hi[3]).append("*")
				.append(Thi).append("^3").append("+0.2*")
				.append(a_hi[4]).append("*").append(Thi).append("^4")
				.append("+").append(a_hi[5]).append("/")
				.append(Thi).append("))");

		// updateSpeciesFeature calls this only for ReactionEngineering, so on that path hadd*F is
		// never added.
		if (!reacPhysics.getApplmodeID().equals(
				RelDB.Res.ReactionEngineering.name())) {
			// Enthalpy + additional energy
			hExpr.append("+(").append(hadd).append("*").append(F).append(")");
		}

		return hExpr.toString();
	}

	/**
	 * Compute the heat capacity of the species based on NASA polynomial fit.
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics to update
	 * @return a string containing the heat capacity
	 */
	public static String getHeatCapacityExpression(Physics reacPhysics,
			PhysicsFeature sPhysics) {

		// Get the string for universal gas constant
		String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();

		// Get the application mode variables for temperature
		String T = ReactionUtil.qualifiedVariableName(RelDB.Var.T,
				reacPhysics);

		// Get species specific variables from sPhysics
		ReactionVarNamer varNamer = new ReactionVarNamer(reacPhysics, sPhysics);
		String Tlo = varNamer.getName(RelDB.Var.Tlo);
		String Tmid = varNamer.getName(RelDB.Var.Tmid);
		String Thi = varNamer.getName(RelDB.Var.Thi);
		String a_lo[] = ReactionUtil.featureVariableNames(RelDB.Var.aLo, reacPhysics,
				sPhysics);
		String a_hi[] = ReactionUtil.featureVariableNames(RelDB.Var.aHi, reacPhysics,
				sPhysics);

		// Compute Cp from the NASA polynomial coefficients
		ExpressionBuilder CpExpr = new ExpressionBuilder();
		// Same band scheme as the enthalpy, with a0 + a1*T + a2*T^2 + a3*T^3 + a4*T^4 per band,
		// held constant outside [Tlo, Thi]. Only coefficients 0 to 4 are used, and the result is
		// molar because it is a multiple of R.
		CpExpr.append(R).append("*((").append(T).append("<=").append(Tlo).append(")*")
				.append("(").append(a_lo[0]).append("+").append(a_lo[1])
				.append("*").append(Tlo).append("+").append(a_lo[2])
				.append("*").append(Tlo).append("^2").append("+")
				.append(a_lo[3]).append("*").append(Tlo).append("^3")
				.append("+").append(a_lo[4]).append("*").append(Tlo).append("^4").append(")")
				.append("+(").append(T).append(">").append(Tlo).append(")*(").append(T).append("<=").append(Tmid).append(")*")
				.append("(").append(a_lo[0]).append("+").append(a_lo[1]).append("*").append(T)
				.append("+").append(a_lo[2]).append("*").append(T)
				.append("^2").append("+").append(a_lo[3]).append("*").append(T)
				.append("^3").append("+").append(a_lo[4]).append("*").append(T)
				.append("^4").append(")")
				.append("+(").append(T).append(">").append(Tmid).append(")*(").append(T).append("<=").append(Thi)
				.append(")*").append("(").append(a_hi[0]).append("+").append(a_hi[1]).append("*").append(T).append("+")
				.append(a_hi[2]).append("*").append(T).append("^2").append("+")
				.append(a_hi[3]).append("*").append(T).append("^3").append("+")
				.append(a_hi[4]).append("*").append(T).append("^4").append(")")
				.append("+(").append(T)
				.append(">").append(Thi).append(")*(").append(a_hi[0]).append("+").append(a_hi[1]).append("*")
				.append(Thi).append("+").append(a_hi[2]).append("*").append(Thi).append("^2").append("+")
				.append(a_hi[3]).append("*").append(Thi).append("^3").append("+").append(a_hi[4]).append("*")
				.append(Thi).append("^4").append("))");

		return CpExpr.toString();
	}

	/**
	 * Compute the entropy of the species based on NASA polynomial fit.
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics to update
	 * @return a string containing the entropy
	 */
	public static String getEntropyExpression(Physics reacPhysics,
			PhysicsFeature sPhysics) {

		// Get the string for universal gas constant
		String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();

		// Get the application mode variables for temperature
		String T = ReactionUtil.qualifiedVariableName(RelDB.Var.T,
				reacPhysics);

		// Get species specific variables from sPhysics
		ReactionVarNamer varNamer = new ReactionVarNamer(reacPhysics, sPhysics);
		String Tlo = varNamer.getName(RelDB.Var.Tlo);
		String Tmid = varNamer.getName(RelDB.Var.Tmid);
		String Thi = varNamer.getName(RelDB.Var.Thi);
		String a_lo[] = ReactionUtil.featureVariableNames(RelDB.Var.aLo, reacPhysics,
				sPhysics);
		String a_hi[] = ReactionUtil.featureVariableNames(RelDB.Var.aHi, reacPhysics,
				sPhysics);

		// Compute entropy from the NASA polynomial coefficients
		ExpressionBuilder sExpr = new ExpressionBuilder();
		// Each band is a0*log(T) + a1*T + a2*T^2/2 + a3*T^3/3 + a4*T^4/4 + a6. Index 5 is skipped
		// and index 6 is read, so each coefficient array needs at least seven entries.
		sExpr.append(R).append("*((").append(T).append("<=").append(Tlo).append(")*")
				.append("(").append(a_lo[0]).append("*").append("log").append("(").append(Tlo).append(")")
				.append("+").append(a_lo[1]).append("*")
				.append(Tlo).append("+0.5*").append(a_lo[2]).append("*").append(Tlo).append("^2")
				.append("+").append(a_lo[3]).append("*").append(Tlo).append("^3").append("/3+0.25*")
				.append(a_lo[4]).append("*").append(Tlo).append("^4").append("+").append(a_lo[6]).append(")")
				.append("+(").append(T).append(">").append(Tlo).append(")*(").append(T).append("<=").append(Tmid).append(")*")
				.append("(").append(a_lo[0]).append("*").append("log").append("(").append(T)
				.append(")").append("+").append(a_lo[1]).append("*").append(T).append("+0.5*").append(a_lo[2]).
				append("*").append(T).append("^2").append("+").append(a_lo[3]).append("*").append(T).append("^3").
				append("/3+0.25*").append(a_lo[4]).append("*").append(T).append("^4").
				append("+").append(a_lo[6]).append(")")
				.append("+(").append(T).append(">").append(Tmid).append(")*(").append(T).append("<=").
				append(Thi).append(")*")
				.append("(").append(a_hi[0]).append("*").append("log").append("(").append(T).append(")")
				.append("+").append(a_hi[1]).append("*").append(T).append("+0.5*").append(a_hi[2]).append("*")
				.append(T).append("^2").append("+").append(a_hi[3]).append("*").append(T).append("^3").append("/3+0.25*")
				.append(a_hi[4]).append("*").append(T).append("^4").append("+").append(a_hi[6]).append(")")
				.append("+(").append(T).append(">").append(Thi).append(")*(")
				.append(a_hi[0]).append("*").append("log").append("(")
				.append(Thi).append(")").append("+").append(a_hi[1]).append("*").append(Thi).append("+0.5*")
				.append(a_hi[2]).
				append("*").append(Thi).append("^2").append("+").append(a_hi[3]).append("*").append(Thi).append("^3")
				.append("/3+0.25*").append(a_hi[4]).append("*").append(Thi).append("^4").append("+")
				.append(a_hi[6]).append("))");
		return sExpr.toString();
	}

	/**
	 * Compute the hf expression of the species based on NASA polynomial fit,
	 * evaluated at the temperature Tf.
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics to update
	 * @return a string containing the hf expression
	 */
	public static String getInternalEnergyExpression(Physics reacPhysics,
			PhysicsFeature sPhysics) {

		// Get the string for universal gas constant
		String R = PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName();

		// Get species specific variables from sPhysics
		ReactionVarNamer varNamer = new ReactionVarNamer(reacPhysics, sPhysics);
		// Tf is qualified by the feed stream named in feedstreamsel, so hf follows that stream's
		// temperature, not the mode temperature T.
		String Tf = new ReactionVariableName(reacPhysics, sPhysics.getString(RelDB.Res.feedstreamsel.name())).qualifiedName(RelDB.Var.Tf);
		String Tlo = varNamer.getName(RelDB.Var.Tlo);
		String Tmid = varNamer.getName(RelDB.Var.Tmid);
		String Thi = varNamer.getName(RelDB.Var.Thi);
		String a_lo[] = ReactionUtil.featureVariableNames(RelDB.Var.aLo, reacPhysics,
				sPhysics);
		String a_hi[] = ReactionUtil.featureVariableNames(RelDB.Var.aHi, reacPhysics,
				sPhysics);

		// Compute hf from the NASA polynomial coefficients
		ExpressionBuilder hfExpr = new ExpressionBuilder();
		// Same polynomial and clamping as getEnthalpyExpression, evaluated at Tf and without the
		// hadd*F term.
		hfExpr.append(R).append("*((").append(Tf).append("<=").append(Tlo).append(")*").
				append(Tlo).append("*").append("(").append(a_lo[0]).
				append("+0.5*").append(a_lo[1]).append("*").append(Tlo).
				append("+").append(a_lo[2]).append("*").append(Tlo).append("^2/3")
				.append("+0.25*").append(a_lo[3]).append("*").append(Tlo).append("^3")
				.append("+0.2*").append(a_lo[4]).append("*").append(Tlo).append("^4")
				.append("+").append(a_lo[5]).append("/").append(Tlo).append(")")
				.append("+(").append(Tf).append(">").append(Tlo).append(")*(").append(Tf).append("<=").
				append(Tmid)
				.append(")*").append(Tf).append("*(").append(a_lo[0]).append("+0.5*").append(a_lo[1])
				.append("*").append(Tf).append("+").append(a_lo[2]).append("*").append(Tf).append("^2/3").
				append("+0.25*")
				.append(a_lo[3]).append("*").append(Tf).append("^3").append("+0.2*").append(a_lo[4])
				.append("*").append(Tf)
				.append("^4+").append(a_lo[5]).append("/").append(Tf).append(")")
				.append("+(").append(Tf).append(">").append(Tmid).append(")*(").append(Tf).append("<=")
				.append(Thi).append(")*")
				.append(Tf).append("*" ).append("(").append(a_hi[0]).append("+0.5*").append(a_hi[1])
				.append("*").append(Tf)
				.append("+").append(a_hi[2]).append("*").append(Tf).append("^2/3")
				.append("+0.25*").append(a_hi[3]).append("*").append(Tf)
				.append("^3").append("+0.2*").append(a_hi[4]).append("*").append(Tf)
				.append("^4").append("+").append(a_hi[5]).append("/").append(Tf)
				.append(")").append("+(").append(Tf).append(">").append(Thi)
				.append(")*").append(Thi).append("*(").append(a_hi[0]).append("+0.5*").append(a_hi[1])
				.append("*").append(Thi)
				.append("+").append(a_hi[2]).append("*").append(Thi).append("^2/3")
				.append("+0.25*").append(a_hi[3]).append("*")
				.append(Thi).append("^3").append("+0.2*").append(a_hi[4])
				.append("*").append(Thi).append("^4").append("+")
				.append(a_hi[5]).append("/").append(Thi).append("))");

		return hfExpr.toString();
	}

	/**
	 * This method returns the species diffusion variable based on the transport
	 * mechanism of the application mode
	 * 
	 * @param reacPhysics
	 *            an instance of ReactionEngineering physics
	 * @param sPhysics
	 *            a Species physics feature from reacPhysics to update
	 * @return a VariableDataBase enum for the species diffusion variable of the
	 *         app mode
	 */
	public static VariableDataBase getDiffusionVariable(Physics reacPhysics,
			PhysicsFeature sPhysics) {
		// Stays null when DiffusionModel is none of FicksLaw, MixtureAveraged or MaxwellStefan.
		// updateSpeciesFeature passes it to getMobilityExpression unchecked.
		VariableDataBase dm = null;

		// Species diffusivity variable for ReactionEngineering
		if (reacPhysics.getApplmodeID().equals(
				RelDB.Res.ReactionEngineering.name())) {

			dm = RelDB.Var.D;
		}
		// For other physics
		else {

			// Get the diffusion model selected from the application mode
			String transportMode = reacPhysics.prop(
					MassTransportDB.Res.DiffusionModel.name()).getString(
					MassTransportDB.Res.DiffusionModel.name());

			// Get the species diffusion variable based on the transport
			// mechanism of the application mode
			if (transportMode.equals(MassTransportDB.Res.FicksLaw.name())) {
				dm = MassTransportDB.Var.Dfs;
			} else if (transportMode.equals(MassTransportDB.Res.MixtureAveraged
					.name()) || transportMode.equals(MassTransportDB.Res.MaxwellStefan.name()))
				dm = MassTransportDB.Var.Dm;
		}

		return dm;
	}
}
