/*
 * Defines mobility and diffusivity variables for an ion species feature whose diffusivity is
 * derived from mobility. defineVariables reads the feature's string settings, builds the mobility
 * from either a parameter expression or an interpolation function, then computes diffusivity as
 * temperature times Boltzmann's constant times mobility over the elementary charge.
 * selectTemperature supplies that temperature. Each variable carries a per-species suffix and is
 * grouped under a per-species plot title with plotting off.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.PlasmaFunctions;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class IonMobilityVariables implements PhysicsHook
{
	
	public void defineVariables(Appl2Model ctxApl2Odel, AppContext ctxAppContext, PhysicsFeature ctxPhysFeat)
	{
		Physics ctxPhysics = ctxAppContext.getModelApplMode();
		
		boolean isIon = ctxPhysFeat.getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name());
		boolean lookUpData = ctxPhysFeat.getString(PlasmaDB.Var.MobilitySpecification.name()).equals(
				PlasmaDB.Res.SpecifyConstantMobility.name());
		boolean useCollisionCrossSection = ctxPhysFeat.getString(PlasmaDB.Var.MobilityDiffusivitySpecification.name()).equals(
				PlasmaDB.Res.SpecifyMobilityComputeDiffusivity.name());
		
		// Both the ion type and the compute-diffusivity option are required; for any other feature
		// nothing is defined.
		if(isIon && useCollisionCrossSection)
		{
			// The constants become strings so that the times and over calls can splice them into
			// expression text.
			String charge = ctxApl2Odel.constant(PhysicalConstantID.ELEMENTARY_CHARGE).toString();
			String kb = ctxApl2Odel.constant(PhysicalConstantID.BOLTZMANN_CONSTANT).toString();

			LocalSelection sel = ctxPhysFeat.selection();
			String speciesTag_1 = SpeciesUtil2.getSpeciesName(ctxPhysFeat);
			String title_1 = MassTransportDB.Res.Plotgroup.descr() + "#" + speciesTag_1;
			VariableInfo vinfo = ctxApl2Odel.newVariableInfo().group(title_1).doPlot(false);
			// Suffixing with the species name keeps variables of different species apart, e.g.
			// species "Ar" gives "_Ar".
			String ruleSuffix = "_"+speciesTag_1;
			Expression expr_1 = null;
			if(lookUpData)
			{
				// mobility taken from the feature's parameter value
				String exprInStr = ctxPhysFeat.getParamValue(PlasmaDB.Var.ConstantMobility.name()).getString();
				// The returned expression is kept so the diffusivity below refers to this
				// mobility.
				expr_1 = ctxApl2Odel.defineLocalVariable(RelDB.Var.um, ruleSuffix, new Expression(exprInStr), ctxPhysFeat.selection(), new VariableInfo[]{vinfo.add(false)});
			}
			else
			{
				String muGasFF = PlasmaFunctions.createMobilityInterpFunc(ctxApl2Odel, ctxAppContext, ctxPhysFeat, RelDB.Var.specName);
				// Multiplying by "1" leaves the interpolation function's value unchanged while
				// turning its name into an Expression.
				Expression mu0 = new Expression("1");
				expr_1 = ctxApl2Odel.defineLocalVariable(RelDB.Var.um, ruleSuffix, mu0.times(muGasFF), ctxPhysFeat.selection(), new VariableInfo[]{vinfo.add(false)});
			}

			// diffusivity from mobility: T*kB*mu/q
			ctxApl2Odel.defineLocalVariable(SpeciesPropertyUtil.getDiffusionVariable(ctxPhysics, ctxPhysFeat), ruleSuffix, selectTemperature(ctxApl2Odel, ctxPhysFeat, "_"+speciesTag_1).times(kb).times(expr_1).over(charge),
					sel, new VariableInfo[]{vinfo.add(false)});
		}
	}
	
	private Expression selectTemperature(Appl2Model ctxApl2Odel, PhysicsFeature ctxPhysicsFeature, String ruleSuffix)
	{
		// ion temperature (specified, or from the local field approximation of a looked-up mobility) or the global temperature
		Expression Tchoice_expr = null; 
		// Because && binds tighter than ||, ion temperature is used when it is specified, or when
		// local field approximation is "1" and mobility is looked up together.
		boolean useIonsTemp = (ctxPhysicsFeature.getString(PlasmaDB.Var.IonTemperatureSpecification.name()).equals(
				PlasmaDB.Res.SpecifyIonTemperature.name()) || ctxPhysicsFeature.getString(
				PlasmaDB.Res.LocalFieldApproximation.name()).equals("1") && ctxPhysicsFeature.getString(
				PlasmaDB.Var.MobilitySpecification.name()).equals(PlasmaDB.Res.SpecifyLookupMobility.name()));
		if (useIonsTemp)
		{
			// The ion temperature is read with the same species suffix and selection as the
			// variables defined above.
			Tchoice_expr = ctxApl2Odel.getScopedVariable(PlasmaDB.Var.Tion, ruleSuffix, ctxPhysicsFeature.selection());
		}
		else
		{
			// In every other case the global temperature is used.
			Tchoice_expr = ctxApl2Odel.getVariable(RelDB.Var.T);
		}
		return Tchoice_expr;
	}
}
