/*
 * Defines electron mobility, diffusivity, energy mobility and energy diffusivity (mue, De, muen,
 * Den) on a feature's selection. The source is chosen by the feature's
 * SpecifyElectronDensityAndEnergy string and by whether the model's ReducedProps value is the
 * string "1". The heavy-species density Nn is resolved first, because every reduced quantity is
 * divided by it. Lookup tables become interpolation functions. The mobility-only option derives
 * the other three properties from mue and Te, and the specify-all option divides four reduced
 * feature variables by Nn. Every assignment uses Overwrite on the feature selection.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.PlasmaFunctions;
import com.zentaria.transport.util.PlasmaDB.Res;
import com.zentaria.transport.util.PlasmaDB.Var;

public class ElectronTransportSetup2 implements PhysicsHook {

	/**
	 * Electron transport settings.
	 */
	@Override
	public void defineVariables(Appl2Model engine, AppContext model,
			PhysicsFeature featureInstance) {
		
		Expression factor = new Expression("1");
		// Only a drift-diffusion feature supplies its own Nn, which is then assigned on its
		// selection. Any other feature uses the global Nn variable.
		Expression Nn;
		
		// Total heavy species density.
		if (featureInstance.getApplfeatureID().equals(Res.DriftDiffusionModel.name()))
		{
			// Get sub feature Nn as Expression.
			Nn = engine.featureVariable(ApplFeatureUtil.variableName((ParameterContainer) featureInstance,
					(VariableDataBase) Var.Nn), featureInstance);
			
			// Assign Nn on the feature selection.
			engine.assign(Var.Nn, Nn, featureInstance.selection());
		} else { Nn = engine.variable(Var.Nn); }
				
		// Electron temperature.
		Expression Te = engine.variable(Var.Te);

		// Handle user selection in settings window.
		if (featureInstance.getString(Res.SpecifyElectronDensityAndEnergy.name()).equals(Res.UseLookupTables.name())) 
		{
			// Each string receives the interpolation function that
			// PlasmaFunctions.createInterpFunc builds from the matching X/Y data variables. The
			// non-reduced and reduced branches fill these strings from different variable sets.
			String mue_func = null, muen_func = null, De_func = null, Den_func = null;
			
			
			// If non-reduced electron properties then use user data.
			if (!model.getModelApplProp(Res.ReducedProps.name()).getString(Res.ReducedProps.name()).equals("1"))
			{
				// mue.
				mue_func = PlasmaFunctions.createInterpFunc(engine, model, featureInstance, 
						Var.mue, Var.mueXdata, Var.mueYdata);
				// De.
				De_func = PlasmaFunctions.createInterpFunc(engine, model, featureInstance, 
						Var.De, Var.deXdata, Var.deYdata);
				// Den.
				Den_func = PlasmaFunctions.createInterpFunc(engine, model, featureInstance, 
						Var.Den, Var.denXdata, Var.denYdata);
				// muen.
				muen_func = PlasmaFunctions.createInterpFunc(engine, model, featureInstance, 
						Var.muen, Var.muenXdata, Var.muenYdata);
				
				// Non-reduced case (ReducedProps is anything but "1"): the interpolated values are
				// assigned to mue, De, Den and muen unchanged.
				Expression mu = new Expression(mue_func);
				Expression D = new Expression(De_func);
				Expression D_en = new Expression(Den_func);
				Expression mu_en = new Expression(muen_func);

				engine.assign(Var.mue, mu, featureInstance.selection(),
						VarAssign.Overwrite);
				engine.assign(Var.De, D, featureInstance.selection(),
						VarAssign.Overwrite);
				engine.assign(Var.Den, D_en, featureInstance.selection(),
						VarAssign.Overwrite);
				engine.assign(Var.muen, mu_en, featureInstance.selection(),
						VarAssign.Overwrite);
			}
			else // If reduced electron properties then use user data.
			{
				
				// muN.
				mue_func = PlasmaFunctions.createInterpFunc(engine, model, featureInstance, 
						Var.muN, Var.muNXdata, Var.muNYdata);
				// DeN.
				De_func = PlasmaFunctions.createInterpFunc(engine, model, featureInstance, 
						Var.DeN, Var.deNXdata, Var.deNYdata);
				// DenN.
				Den_func = PlasmaFunctions.createInterpFunc(engine, model, featureInstance, 
						Var.DenN, Var.denNXdata, Var.denNYdata);
				// mueN.
				muen_func = PlasmaFunctions.createInterpFunc(engine, model, featureInstance, 
						Var.mueN, Var.mueNXdata, Var.mueNYdata);
				
				// Reduced tables are turned into the plain properties by dividing each by Nn
				// below. For example, a tabulated muN of 1E24 with Nn = 2E24 gives mue = 0.5.
				Expression mu = new Expression(mue_func);
				Expression D = new Expression(De_func);
				Expression D_en = new Expression(Den_func);
				Expression mu_en = new Expression(muen_func);
			
				engine.assign(Var.mue, mu.div(Nn), featureInstance.selection(), VarAssign.Overwrite);
				engine.assign(Var.De, D.div(Nn), featureInstance.selection(), VarAssign.Overwrite);
				engine.assign(Var.Den, D_en.div(Nn),	featureInstance.selection(), VarAssign.Overwrite);
				engine.assign(Var.muen, mu_en.div(Nn), featureInstance.selection(), VarAssign.Overwrite);
			}
			
		} 
		else if (
				featureInstance.getString(Res.SpecifyElectronDensityAndEnergy.name()).equals(Res.SpecifyMueOnly.name())
		)
		{
			// Use mue to compute the remaining properties.
			// Compute transport properties.
			if (!model.getModelApplProp(Res.ReducedProps.name()).getString(Res.ReducedProps.name()).equals("1"))
			{
				// Mobility-only case: mue must already be defined, muen is 5/3 of it, and each
				// diffusivity is a mobility times Te. With mue = 0.03 and Te = 2 this gives muen =
				// 0.05, De = 0.06 and Den = 0.1.
				Expression mu = engine.variable(Var.mue);

				// assign returns the assigned expression, so muen's result is reused when forming
				// Den.
				Expression mu_en = engine.assign(Var.muen, mu.scale("5/3"),
					featureInstance.selection(), VarAssign.Overwrite);
				Expression D = engine.assign(Var.De, mu.mul(Te),
					featureInstance.selection(), VarAssign.Overwrite);
				Expression D_en = engine.assign(Var.Den,
					mu_en.mul(Te),
					featureInstance.selection(), VarAssign.Overwrite);
			}
			else // Compute from reduced properties.
			{
				// The reduced mobility is read as a feature variable, with false added to a copy
				// of the variable info. mue is assigned from muN/Nn before the rest, because the
				// other three properties derive from that result.
				Expression muN = engine.featureVariableWithInfo(Var.muN.name(), featureInstance,
					engine.variableInfo().copy().add(false));
				
				Expression mu = engine.assign(Var.mue, muN.div(Nn), featureInstance.getSelection(), VarAssign.Overwrite);
				Expression mu_en = engine.assign(Var.muen, mu.scale("5/3"),
					featureInstance.selection(), VarAssign.Overwrite);
				
				Expression D = engine.assign(Var.De, mu.mul(Te),
					featureInstance.selection(), VarAssign.Overwrite);
				Expression D_en = engine.assign(Var.Den,
					mu_en.mul(Te),
					featureInstance.selection(), VarAssign.Overwrite);
			}
		}
		else if (
				featureInstance.getString(Res.SpecifyElectronDensityAndEnergy.name()).equals(Res.SpecifyAll.name()) && 
				model.getModelApplProp(Res.ReducedProps.name()).getString(Res.ReducedProps.name()).equals("1")
		)
		{
			// If reduced properties have been used.
			// Global muN.
			Expression muN = engine.featureVariableWithInfo(Var.muN.name(), featureInstance,
					engine.variableInfo().copy().add(false));
			
			// D *N.
			Expression DN = engine.featureVariableWithInfo(Var.DeN.name(), featureInstance,
					engine.variableInfo().copy().add(false));
			
			// Den*N.
			Expression DenN = engine.featureVariableWithInfo(Var.DenN.name(), featureInstance,
					engine.variableInfo().copy().add(false));
			
			// muen*N.
			Expression muenN = engine.featureVariableWithInfo(Var.mueN.name(), featureInstance,
					engine.variableInfo().copy().add(false));
			
			// De, mue, Den , muen.
			engine.assign(Var.mue, muN.div(Nn), featureInstance.getSelection(),VarAssign.Overwrite);
			// Each reduced input maps to one output: mueN gives muen, DeN gives De and DenN gives
			// Den. When SpecifyAll is selected but ReducedProps is not "1", no branch matches and
			// none of the four properties is assigned here.
			engine.assign(Var.muen, muenN.div(Nn), featureInstance.getSelection(), VarAssign.Overwrite);
			engine.assign(Var.De, DN.div(Nn), featureInstance.getSelection(), VarAssign.Overwrite);
			engine.assign(Var.Den, DenN.div(Nn),	featureInstance.getSelection(),VarAssign.Overwrite);			
		}
	}

}
