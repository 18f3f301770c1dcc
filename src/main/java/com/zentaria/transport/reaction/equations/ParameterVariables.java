/*
 * Turns one species feature's parameter strings into model variables on the model's selection.
 * Each variable gets the suffix from ReactionVarNamer and belongs to a plot group named after the
 * species. Molar mass M and charge z are always defined. The thermodynamic set is defined only
 * when calcThermo is "1", and the transport set only when calcTransport is "1". The two flags are
 * checked independently, so both, one or neither set may be added. For Cp, h and s, a value of
 * exactly "0" is replaced by an expression from SpeciesPropertyUtil.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionVarNamer;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB.Res;
import com.zentaria.transport.util.RelDB.Var;

public class ParameterVariables implements PhysicsHook {
	
	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
		
		Physics physics = context.getModelApplMode();
		Selection sel = model.getSelection();
		
		String specName = feature.getParamValue(Var.specName.name()).getString();
		// The suffix comes from ReactionVarNamer for this physics and species, not from a plain
		// underscore plus name.
		String postfix = new ReactionVarNamer(physics, specName).getNameSuffix();
		
		{
			// The group key joins the plot group description and the species name with "#", so
			// species "O2" lands in "<description>#O2".
			String pgroup = MassTransportDB.Res.Plotgroup.descr() + "#" + specName;
			VariableInfo info = model.createVariableInfo().group(pgroup).doPlot(false).useFullScope(true);
			
			{
				Expression expr = new Expression(feature.getParamValue(Var.M.name()).getString());
				// Some definitions get info.copy() and others get the shared info itself; this
				// file never changes info after it is created.
				model.defineVariable(Var.M, postfix, expr, sel, info.copy());
			}

			{
				Expression expr = new Expression(feature.getParamValue(Var.z.name()).getString());
				model.defineVariable(Var.z, postfix, expr, sel, info.copy());
			}
			
			if(context.getModelApplProp(Res.calcThermo.name()).getString(Res.calcThermo.name()).equals("1")) {

				{
					Expression expr = new Expression(feature.getParamValue(Var.Tlo.name()).getString());
					model.defineVariable(Var.Tlo, postfix, expr, sel, info.copy());
				}

				{
					Expression expr = new Expression(feature.getParamValue(Var.Tmid.name()).getString());
					model.defineVariable(Var.Tmid, postfix, expr, sel, info.copy());
				}
				
				{
					Expression expr = new Expression(feature.getParamValue(Var.Thi.name()).getString());
					model.defineVariable(Var.Thi, postfix, expr, sel, info.copy());
				}
				
				{
					// The loop indexes entries 0 to 6, so an aLo array with fewer than seven
					// entries throws ArrayIndexOutOfBoundsException. The same holds for aHi below.
					String[] aLo = feature.getStringArray(Var.aLo.name());
					
					for(int i = 0; i < 7; i++) {

						Expression expr = new Expression(aLo[i]);
						// The coefficient number comes before the species suffix, so with suffix S
						// the seven names end in 1S through 7S.
						String postfix2 = (i+1) + postfix;
						
						model.defineVariable(Var.aLo, postfix2, expr, sel, info.copy());
					}
				}

				{
					String[] aHi = feature.getStringArray(Var.aHi.name());
					
					for(int i = 0; i < 7; i++) {

						Expression expr = new Expression(aHi[i]);
						String postfix2 = (i+1) + postfix;
						
						model.defineVariable(Var.aHi, postfix2, expr, sel, info);
					}
				}

				{
					String defaultValue = "0";
					// The default expression is computed before the check, even when a user value
					// replaces it.
					String defaultExpr = SpeciesPropertyUtil.getHeatCapacityExpression(physics, feature);
					String value = feature.getParamValue(Var.Cp.name()).getString();

					// Only the exact string "0" selects the computed default; "0.0" or " 0" is
					// used literally as the expression.
					if(value.equals(defaultValue)) {
						Expression expr = new Expression(defaultExpr);
						model.defineVariable(Var.Cp, postfix, expr, sel, info);
					}
					else {
						Expression expr = new Expression(value);
						model.defineVariable(Var.Cp, postfix, expr, sel, info);
					}
				}

				{
					String defaultValue = "0";
					// The enthalpy follows the same rule as Cp: exactly "0" takes the
					// SpeciesPropertyUtil expression.
					String defaultExpr = SpeciesPropertyUtil.getEnthalpyExpression(physics, feature);
					String value = feature.getParamValue(Var.h.name()).getString();

					if(value.equals(defaultValue)) {
						Expression expr = new Expression(defaultExpr);
						model.defineVariable(Var.h, postfix, expr, sel, info);
					}
					else {
						Expression expr = new Expression(value);
						model.defineVariable(Var.h, postfix, expr, sel, info);
					}
				}

				{
					String defaultValue = "0";
					// The entropy uses the same "0"-means-default rule.
					String defaultExpr = SpeciesPropertyUtil.getEntropyExpression(physics, feature);
					String value = feature.getParamValue(Var.s.name()).getString();

					if(value.equals(defaultValue)) {
						Expression expr = new Expression(defaultExpr);
						model.defineVariable(Var.s, postfix, expr, sel, info);
					}
					else {
						Expression expr = new Expression(value);
						model.defineVariable(Var.s, postfix, expr, sel, info);
					}
				}
				
				{
					// hadd comes from the PlasmaDB variable set rather than RelDB, but it is
					// defined with the same suffix and selection.
					Expression expr = new Expression(feature.getParamValue(PlasmaDB.Var.hadd.name()).getString());
					model.defineVariable(PlasmaDB.Var.hadd, postfix, expr, sel, info.copy());
				}
			}

			// This check does not depend on calcThermo, so the transport set can be defined
			// without the thermodynamic one.
			if(context.getModelApplProp(Res.calcTransport.name()).getString(Res.calcTransport.name()).equals("1")) {
				
				{
					Expression expr = new Expression(feature.getParamValue(Var.sigma.name()).getString());
					model.defineVariable(Var.sigma, postfix, expr, sel, info);
				}
				
				{
					Expression expr = new Expression(feature.getParamValue(Var.epsilonkb.name()).getString());
					model.defineVariable(Var.epsilonkb, postfix, expr, sel, info);
				}
				
				{
					Expression expr = new Expression(feature.getParamValue(Var.mu.name()).getString());
					model.defineVariable(Var.mu, postfix, expr, sel, info);
				}
				
				{
					Expression expr = new Expression(feature.getParamValue(Var.D.name()).getString());
					model.defineVariable(Var.D, postfix, expr, sel, info);
				}

				{
					Expression expr = new Expression(feature.getParamValue(Var.um.name()).getString());
					model.defineVariable(Var.um, postfix, expr, sel, info);
				}
				
				{
					Expression expr = new Expression(feature.getParamValue(Var.eta.name()).getString());
					model.defineVariable(Var.eta, postfix, expr, sel, info);
				}
				
				{
					Expression expr = new Expression(feature.getParamValue(Var.k.name()).getString());
					model.defineVariable(Var.k, postfix, expr, sel, info);
				}
			}
		}
	}
}
