/*
 * Reads one species' fluid properties from a physics feature and registers each as a global model
 * variable. The variables share the suffix "_" plus the feature's specName, and all use the same
 * plot-hidden, full-scope VariableInfo. Eight properties are always defined. The viscosity
 * reference, reference temperature and Vb are defined only when the calcTransport application
 * property is "1".
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.RelDB.Res;
import com.zentaria.transport.util.RelDB.Var;

public class FluidVariables implements PhysicsHook {
	
	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		
		// One info object serves most definitions below; F0 and c0 are the only ones given a
		// different info.
		VariableInfo info = model.createVariableInfo().useFullScope(true).doPlot(false);
		// The suffix is the species name with a leading underscore, so specName "H2" makes every
		// variable here end in "_H2".
		Expression name = new Expression("_" + feature.getParamValue(Var.specName.name()).getString());
		
		{
			Expression expr = new Expression(feature.getParamValue(Var.rho.name()).getString());
			model.defineGlobalVariable(Var.rho, name.toString(), expr, info);
		}
		
		{
			Expression expr = new Expression(feature.getParamValue(Var.cf.name()).getString());
			model.defineGlobalVariable(Var.cf, name.toString(), expr, info);
		}
		
		{
			Expression expr = new Expression(feature.getParamValue(Var.hf.name()).getString());
			model.defineGlobalVariable(Var.hf, name.toString(), expr, info);
		}
		
		{
			Expression expr = new Expression(feature.getParamValue(Var.vf.name()).getString());
			model.defineGlobalVariable(Var.vf, name.toString(), expr, info);
		}
		
		{
			Expression expr = new Expression(feature.getParamValue(Var.F0.name()).getString());
			// F0 and c0 pass info.copy().add(true) rather than the shared info, so the add flag is
			// set only on these two definitions.
			model.defineGlobalVariable(Var.F0, name.toString(), expr, info.copy().add(true));
		}

		{
			Expression expr = new Expression(feature.getParamValue(Var.c0.name()).getString());
			model.defineGlobalVariable(Var.c0, name.toString(), expr, info.copy().add(true));
		}

		{
			Expression expr = new Expression(feature.getParamValue(Var.R.name()).getString());
			model.defineGlobalVariable(Var.R, name.toString(), expr, info);
		}
		
		{
			Expression expr = new Expression(feature.getParamValue(Var.Rsurf.name()).getString());
			model.defineGlobalVariable(Var.Rsurf, name.toString(), expr, info);
		}
		
		// The property must equal exactly "1"; any other string, such as "0" or "true", skips the
		// three transport definitions.
		if(context.getModelApplProp(Res.calcTransport.name()).getString(Res.calcTransport.name()).equals("1")) {
			
			{
				Expression expr = new Expression(feature.getParamValue(Var.etaRef.name()).getString());
				model.defineGlobalVariable(Var.etaRef, name.toString(), expr, info);
			}

			{
				Expression expr = new Expression(feature.getParamValue(Var.Tref.name()).getString());
				model.defineGlobalVariable(Var.Tref, name.toString(), expr, info);
			}
			
			{
				Expression expr = new Expression(feature.getParamValue(Var.Vb.name()).getString());
				model.defineGlobalVariable(Var.Vb, name.toString(), expr, info);
			}
			
		}
	}

}
