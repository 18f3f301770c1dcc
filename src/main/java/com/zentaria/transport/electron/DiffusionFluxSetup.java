/*
 * Builds one species' weak-form flux term and registers that species' flux variables as zero
 * placeholders in a per-species plot group. Both hooks find the species by going two container
 * levels up from the feature. Both use the species name as a "_" suffix on shared variable names,
 * so these suffixed names must match the ones defined elsewhere. The equation term is added only
 * when the first component of the species' transport expression is nonzero. Its terms depend on
 * the diffusion model and migration settings read from the model properties.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;

/*
 * Adds the diffusion and migration flux terms of a species and defines its flux variables.
 */
public class DiffusionFluxSetup implements ModelHook, PhysicsHook {
	
	public void defineEquations(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {		
		// The grandparent container is cast to PhysicsFeature, so a feature not nested two levels
		// under a physics feature fails here.
		PhysicsFeature diffusionFeature = (PhysicsFeature) feature.getContainer().getContainer();
		Expression diffusionVar = new Expression(SpeciesUtil2.getTransportName(diffusionFeature, appl2Model));
		Expression nfn = new Expression(SpeciesUtil2.getVariableName(diffusionFeature));		
		String species = SpeciesUtil2.getSpeciesName(diffusionFeature);
		
		// The model name is compared below with the MixtureAveraged and FicksLaw resource names;
		// any other value leaves only the thermal diffusion term.
		String diffModel = context.getModelApplProp(MassTransportDB.Res.DiffusionModel.name())
			.getParamValue(MassTransportDB.Res.DiffusionModel.name()).get();
		
		Expression scaleExpr = appl2Model.varExpr(VariableDB.ApiVar.a);
		Expression massDens = appl2Model.varExpr(MassTransportDB.Var.rho);
		Expression t = appl2Model.varExpr(MassTransportDB.Var.T);
		Expression neq = appl2Model.varExpr(PhysicsDB.Var.F);
		
		// The species-suffixed ndotE variable is the field factor of the migration term below.
		Expression sfluxi = appl2Model.suffixedVar(PlasmaDB.Var.ndotE, "_" + species, feature.selection());
		
		// When the first component is zero, no weak term at all is added for this species.
		if (!diffusionVar.component(0).isZero()) {
			// Thermal diffusion: DT * grad(T) / T
			Expression dfExpr = scaleExpr.dot(
					appl2Model.suffixedVar(MassTransportDB.Var.DT, "_" + species, 
							feature.selection()).times(t.grad(context.getSDim(appl2Model.geometry()))).div(t));
			if (diffModel.equals(MassTransportDB.Res.MixtureAveraged.name())
					|| diffModel.equals(MassTransportDB.Res.FicksLaw.name())) {
				// The migration flag is read only for the two named diffusion models, and only the
				// value 1 adds a migration term.
				int molecularMigration = context.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(
					MassTransportDB.Res.Migration.name()).getInt();
				if (molecularMigration == 1) {
					Expression z = appl2Model.suffixedVar(MassTransportDB.Var.z, "_" + species, feature.selection());
					Expression um = appl2Model.suffixedVar(MassTransportDB.Var.um, "_" + species, feature.selection());
					// Unlike the other contributions, this product rho*w*z*um*ndotE is not dotted
					// with the scale vector a.
					dfExpr = dfExpr.plus(massDens.times(diffusionVar).times(z).times(um).times(sfluxi));
				}
			}
			if (diffModel.equals(MassTransportDB.Res.MixtureAveraged.name())) {
				Expression dMixture = appl2Model.suffixedVar(MassTransportDB.Var.Dm, "_" + species, 
						feature.selection());
				// grad(F)/F is scaled by rho, the transport value and Dm, then dotted with a; the
				// Fick branch below differs only in using Dfs.
				dfExpr = 
					dfExpr.plus(scaleExpr.dot(massDens.times(
						diffusionVar).times(dMixture).times(neq.grad(context.getSDim(appl2Model.geometry())).div(neq))));
			} else if (diffModel.equals(MassTransportDB.Res.FicksLaw.name())) {
				Expression df = appl2Model.suffixedVar(MassTransportDB.Var.Dfs, "_" + species, 
						feature.selection());
				dfExpr = dfExpr.plus(scaleExpr.dot(massDens.times(
					diffusionVar).times(df).times(neq.grad(context.getSDim(appl2Model.geometry())).div(neq))));
			}
			
			// The summed flux is multiplied by the species test function and negated before it
			// enters the weak form.
			dfExpr = dfExpr.times(nfn.test()).negate();
			
			appl2Model.addWeak(dfExpr, feature.selection(), true);
			
		}

	}

	public void finish(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {
	}

	public void defineVariables(Appl2Model appl2Model, AppContext context,
			PhysicsFeature feature) {
		PhysicsFeature diffusionFeature = (PhysicsFeature) feature.getContainer().getContainer();
		String species = SpeciesUtil2.getSpeciesName(diffusionFeature);
		
		// For a species named N2 the group key is the Plotgroup description followed by "#N2".
		String groupFlux = MassTransportDB.Res.Plotgroup.descr() + "#" + species;
		VariableInfo groupInfo = appl2Model.variableInfo().group(groupFlux);
				
		// All three flux variables are defined as the literal 0 on the feature selection, so they
		// exist for plotting without contributing values.
		Expression sfluxi = new Expression("0");
		appl2Model.defineSuffixedVar(
			PlasmaDB.Var.sfluxi, "_" + species, sfluxi, feature.selection(), groupInfo.copy());
		
		Expression xeflux = new Expression("0");
		appl2Model.defineSuffixedVar(
			PlasmaDB.Var.sefluxi, "_" + species, xeflux, feature.selection(), groupInfo.copy());
		
		Expression Jix = new Expression("0");
		appl2Model.defineSuffixedVar(
			PlasmaDB.Var.nJi, "_" + species, Jix, feature.selection(), groupInfo.copy());
	}

}
