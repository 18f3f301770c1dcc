/*
 * Defines model-wide variables from the properties, the active heavy species and the reactions of
 * the model mode. The species array with electrons removed drives every per-species sum, so its
 * order also sets the rows and columns of the pairwise phi matrix. The names built while defining
 * phi are read back to form the mixture eta. The electron-impact reactions found once are used
 * both for the electron energy source Sen and for the gas heat source. The thermal variables are
 * defined only when calcThermo is "1".
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;

/*
 * Defines the mixture, charge, reaction and thermal variables of the plasma model.
 */
public class PlasmaReactionVars implements PhysicsHook {

	public void defineVariables(Appl2Model appl2Model, AppContext context, PhysicsFeature feature) {
		// Plotting is off by default; F turns it back on for its own copy.
		VariableInfo varSetup = appl2Model.variableInfo().doPlot(false);
		
		// The migration property is compared as the string "1"; only then is V defined from the
		// electric potential input.
		if (context.getModelApplProp(MassTransportDB.Res.Migration.name()).getString(MassTransportDB.Res.Migration.name()).equals("1")) {
			Expression epot =  
				appl2Model.featureExpr(ApplFeatureUtil.quantityInput(feature, PhysicalQuantityID.ELECTRICPOTENTIAL), feature);
			appl2Model.defineVar(MassTransportDB.Var.V, epot, feature.selection(), varSetup.copy());
		}
		
		if (context.getModelApplProp(MassTransportDB.Res.Convection.name()).getString(MassTransportDB.Res.Convection.name()).equals("1")) {
			Expression u = appl2Model.featureExpr(ApplFeatureUtil.variableInput(feature, MassTransportDB.Var.u), feature); 
			appl2Model.assignVar(MassTransportDB.Var.u, new com.zentaria.applapi.variables.WrappedExpression(u), feature.getSelection());
		}
		
		Expression pres = appl2Model.featureExpr(ApplFeatureUtil.quantityInput(feature, PhysicalQuantityID.PRESSURE), feature);
 		appl2Model.assignVar(HeatDB.Var.pA, pres, feature.selection());
 		   		
 		Expression faraday = appl2Model.constant(PhysicalConstantID.FARADAY_CONSTANT);
 		Expression charge = appl2Model.constant(PhysicalConstantID.ELEMENTARY_CHARGE);
 		Expression emass = appl2Model.constant(PhysicalConstantID.ELECTRON_MASS);
 		// sqrt(2*e/me)
 		Expression gammae = new Expression("2").times(charge.div(emass)).apply("sqrt");
 		appl2Model.assignGlobalVar(PlasmaDB.Var.gamma, gammae, Appl2Model.VarAssign.GLOBAL);
 		
 		appl2Model.defineFeatureVar(MassTransportDB.Var.rho.name(), feature, appl2Model.variableInfo()); 		
		
 		Physics appMode = context.getModelApplMode();
 		// Electrons are excluded here, so numSpecies counts only heavy species and electron
 		// concentration is taken separately from c_we.
 		PhysicsFeature[] speciesFeatures = SpeciesUtil2.withoutElectrons(ReactionUtil.findActiveFeatures(appMode, RelDB.Res.Species.name()));
 		int numSpecies = speciesFeatures.length; 		
 		
 		// Sum of mass fraction over molar mass; its reciprocal is assigned to F
 		Expression contribA = new Expression("0");
		for (PhysicsFeature speciesFeature : speciesFeatures) {
			Expression m = new Expression(SpeciesUtil2.getTransportName(speciesFeature, appl2Model));
			Expression flux = appl2Model.suffixedVar(MassTransportDB.Var.M, "_" + SpeciesUtil2.getSpeciesName(speciesFeature), 
					feature.selection());
			// With transport values 0.5 and 0.5 and M 0.028 and 0.032, the sum is 17.86 + 15.63 =
			// 33.48 and F ≈ 0.02987.
			contribA = contribA.plus(m.div(flux));
		}
		
		appl2Model.defineVar(PhysicsDB.Var.F, contribA.reciprocal(), feature.selection(), varSetup.copy().doPlot(true).announce(true));
 		
 		// Space charge: (sum of c*z minus electron concentration) times F
 		Expression contribB = new Expression("0");
 		for (PhysicsFeature speciesFeature : speciesFeatures) {
 			String su = SpeciesUtil2.getSpeciesName(speciesFeature); 			
 			Expression c = appl2Model.suffixedVar(MassTransportDB.Var.c, "_" + su, feature.selection());
 			Expression z = appl2Model.suffixedVar(MassTransportDB.Var.z, "_" + su, feature.selection());
 			contribB = contribB.plus(c.times(z));
 		}
 		Expression we = appl2Model.suffixedVar(MassTransportDB.Var.c, "_we", feature.selection());
 		contribB = contribB.minus(we);
 		contribB = contribB.times(faraday);
 		// The space charge is assigned with LOCAL scope.
 		appl2Model.assignVar(PlasmaDB.Var.scharge, contribB, feature.selection(), Appl2Model.VarAssign.LOCAL);
 			   			
 		for (PhysicsFeature speciesFeature : speciesFeatures) {
 			String su = SpeciesUtil2.getSpeciesName(speciesFeature); 			
 			// Wall fluxes are set up once for each heavy species.
 			WallFluxSetup.setWallFluxes(appl2Model, context, feature, su); 			
		}

 		PhysicsFeature[] electronImpactReactions 
			= ReactionUtil.findActiveFeatures(appMode, RelDB.Res.ElectronImpactReaction.name());
		Expression ne = new Expression("0");
		// Each reaction is keyed by its sequence number, and Sen = -F*sum(r*de). For r=1, de=2 and
		// r=3, de=1 the sum is 5, so Sen = -5F.
		for (PhysicsFeature ieRedWriteLine : electronImpactReactions) {
			String rInt = ieRedWriteLine.getString(RelDB.Var.rSequenceNo.name());
			Expression deVarName = appl2Model.suffixedVar(PlasmaDB.Var.de, "_" + rInt, feature.selection());
			Expression r = appl2Model.suffixedVar(RelDB.Var.r, "_" + rInt, feature.selection());
			ne = ne.plus(r.times(deVarName));
		}
		ne = ne.times(faraday);
		Expression senExpr = ne.negate();		
		appl2Model.defineVar(PlasmaDB.Var.Sen, senExpr, feature.selection(), varSetup.copy().announce(true));
 			   			
		// Every entry of both matrices is overwritten in the loop below; names is kept so the eta
		// sum can look up each phi variable by name.
		String[][] az = ArrayUtil.fill(
			new String[numSpecies][numSpecies], "0");
		String[][] names = ArrayUtil.fill(
			new String[numSpecies][numSpecies], "0");
		
		for (int i = 0; i < numSpecies; i++) {				
			for (int j = 0; j < numSpecies; j++) {
				// For species A and B the suffix is "_A_B", and the pair expression comes from
				// ReactionUtil.
				names[i][j] = "_" + SpeciesUtil2.getSpeciesName(speciesFeatures[i])
					+ "_" + SpeciesUtil2.getSpeciesName(speciesFeatures[j]);				
				az[i][j] = ReactionUtil.buildPairExpression(appMode, speciesFeatures[i], speciesFeatures[j]);    					
				appl2Model.defineSuffixedVar(RelDB.Var.phi, names[i][j], new Expression(az[i][j]), 
						feature.selection(), varSetup.copy()); 
			}			
		}		
		
		// Mixture value: sum over i of x_i*eta_i / (sum over j of x_j*phi_ij)
		Expression eta = new Expression("0");
		for (int i = 0; i < names.length; i++) {
			Expression phiExpr = new Expression("0");
			for (int j = 0; j < numSpecies; j++) {
				Expression phi = appl2Model.suffixedVar(RelDB.Var.phi, names[i][j], feature.selection());
				Expression x = appl2Model.suffixedVar(MassTransportDB.Var.x, "_" + SpeciesUtil2.getSpeciesName(speciesFeatures[j]), 
						feature.selection());
				phiExpr = phiExpr.plus(x.times(phi));
			}
			Expression etaix = appl2Model.suffixedVar(MassTransportDB.Var.x, "_" + SpeciesUtil2.getSpeciesName(speciesFeatures[i]), 
					feature.selection());
			Expression etax = 
				appl2Model.suffixedVar(RelDB.Var.eta, "_" + SpeciesUtil2.getSpeciesName(speciesFeatures[i]), feature.selection());
			// With two species, eta = x1*eta1/(x1*phi11 + x2*phi12) + x2*eta2/(x1*phi21 +
			// x2*phi22).
			eta = eta.plus(etaix.times(etax).div(phiExpr));
		}

		appl2Model.defineVar(RelDB.Var.eta, eta, feature.selection(), varSetup.copy().announce(true));
		
		// This flag is read from the mode's own property rather than through getModelApplProp.
		String useThermo = appMode.prop(RelDB.Res.calcThermo.name())
			.getString(RelDB.Res.calcThermo.name());
		if (useThermo.equals("1")) {
					
			Expression rhocpcont = new Expression("0");
			
			for (PhysicsFeature speciesFeature : speciesFeatures) {				
				String su = SpeciesUtil2.getSpeciesName(speciesFeature);
				Expression rhoi = appl2Model.suffixedVar(MassTransportDB.Var.M, "_" + su, feature.selection());
				Expression cpi = appl2Model.suffixedVar(RelDB.Var.Cp, "_" + su, feature.selection());
				Expression rhocp = new Expression(SpeciesUtil2.getTransportName(speciesFeature, appl2Model)); 
				rhocp = rhocp.times(cpi);
				// Each species adds its transport value times Cp divided by its suffixed M.
				rhocp = rhocp.div(rhoi);
				rhocpcont = rhocpcont.plus(rhocp);				
			}
			
			appl2Model.defineVar(RelDB.Var.Cptot, rhocpcont, feature.selection(), varSetup.copy().announce(true));
			
			Expression Qarr = new Expression("0");
			Expression Qprod = new Expression("0");
			
			for (PhysicsFeature speciesFeature : speciesFeatures) {				
				String su = SpeciesUtil2.getSpeciesName(speciesFeature);
				String xsu = SpeciesUtil2.getScopedXName(speciesFeature, true);				
				Expression ki = appl2Model.suffixedVar(RelDB.Var.k, "_" + su, feature.selection());
				Expression xi = new Expression(xsu);				
				// The k values are wrapped in nojac before being multiplied by the scoped x name.
				Qarr = Qarr.plus(ki.apply("nojac").times(xi));
				Qprod = Qprod.plus(ki.div(xi));				
			}
			
			String absFunction = "real";
			// The real part of the sum is taken before it is placed in the tensor.
			Expression Qarrabs = Qarr.apply(absFunction);
						
			// Isotropic tensor with the mixture value on the diagonal
			SpaceDim sdim = context.getSDim(appl2Model.geometry());
			// Qarrabs fills the diagonal of a 3x3 matrix in string form, and the other entries are
			// zero.
			Expression kIsoEx = new Expression(sdim, null, new String[][]{
			        					{Qarrabs.toString(), "0", "0"}, 
			        					{"0", Qarrabs.toString(), "0"}, 
			        					{"0", "0", Qarrabs.toString()}});

			appl2Model.defineVar(HeatDB.Var.k, kIsoEx, feature.selection(), 
					varSetup.copy().announce(true));
			
			Expression reactionHeatSource = new Expression("0");
			
			PhysicsFeature[] reactions = ReactionUtil.findActiveFeatures(appMode, RelDB.Res.Reaction.name());
			// The gas heat source adds Q of every active reaction and r*(F*de - H) of every
			// electron-impact reaction.
			for (PhysicsFeature reactionFeature : reactions) {
				String rI = reactionFeature.getString(RelDB.Var.rSequenceNo.name());
				Expression Qi = appl2Model.suffixedVar(RelDB.Var.Q, "_" + rI, feature.selection());
				reactionHeatSource = reactionHeatSource.plus(Qi);
			}
			for (PhysicsFeature reactionFeature : electronImpactReactions) {
				String rI = reactionFeature.getString(RelDB.Var.rSequenceNo.name());
				Expression reactionHeat = appl2Model.suffixedVar(RelDB.Var.H, "_" + rI, feature.selection());
				Expression deExpr = appl2Model.suffixedVar(PlasmaDB.Var.de, "_" + rI, feature.selection());
				Expression rExpr = appl2Model.suffixedVar(RelDB.Var.r, "_" + rI, feature.selection());
				// For r=2, de=1 and H=5 this gives 2*(F - 5).
				Expression reactionHeatSource2 = rExpr.times(faraday.times(deExpr).minus(reactionHeat));
				reactionHeatSource = reactionHeatSource.plus(reactionHeatSource2);				
			}			
			
			appl2Model.assignVar(PlasmaDB.Var.Qgas, reactionHeatSource, feature.selection());
		}
	}
	
}
