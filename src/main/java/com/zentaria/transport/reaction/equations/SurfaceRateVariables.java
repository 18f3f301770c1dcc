/*
 * Builds one species' deposit height h from the surface reaction rates. defineVariables defines
 * rho and M as feature parameters, sums the Rsurf variable of each surface reaction for this
 * species into Rsurf_<specName>, and derives the growth rate G from it. defineEquations reads G
 * back under the same suffix and adds a weak form that sets the derivative of h equal to G. finish
 * declares h_<specName> as a dependent variable on the feature's selection.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB.Res;
import com.zentaria.transport.util.RelDB.Var;

public class SurfaceRateVariables implements ModelHook, PhysicsHook {
	
	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
	    Physics physics = context.getModelApplMode();
		String name = feature.getString(Var.specName.name());
		
		// rho and M are registered as parameters of this feature under the "_" + specName suffix;
		// the returned expressions are used for G below.
		Expression rho = model.defineFeatureParameter(Var.rho.name(), "_" + name, feature, model.createVariableInfo());
		Expression M = model.defineFeatureParameter(Var.M.name(), "_" + name, feature, model.createVariableInfo());
		
		// The total starts at "0". With no surface reactions, Rsurf_<name> is zero and so is G.
		Expression Rtot = new Expression("0");
		{
			PhysicsFeature[] feature2 = ReactionUtil.findFeatures(physics, Res.SurfaceReaction.name());
			
			for(PhysicsFeature f : feature2) {
				String postfix = f.getString(Var.rSequenceNo.name());
				// The per-reaction rate is named by sequence number and then species, so reaction
				// 2 and species "Si" read Rsurf_2_Si on the species' selection.
				Expression R = model.getVariable(Var.Rsurf, "_" + postfix + "_" + name, feature.selection());
				Rtot = Rtot.plus(R);
			}
		}

		// growth rate: -Rsurf * M / rho
		Expression G = model.defineVariable(Var.Rsurf, "_" + name, Rtot, feature.selection()).negate().times(M).divide(rho);
		
		// G is built from the expression returned when Rsurf_<name> is defined, then is itself
		// defined under the same suffix on the same selection.
		model.defineVariable(Var.G, "_" + name, G, feature.selection());
	}
	
	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
		String postfix = feature.getString(Var.specName.name());
		// The equation name carries the model prefix, while the name declared in finish is built
		// without it.
		String name = model.getPrefix() + PlasmaDB.Var.h.name() + "_" + postfix;
		
		// This reads the G that defineVariables defined under the same "_" + specName suffix.
		Expression G = model.getVariable(Var.G, "_" + postfix, feature.selection());
		VariableRef ref = model.dependentVariables().reference(name, feature);

		// weak form: derivative of h times its test function minus G times the test function
		Expression expr = new Expression(ref.derivative(context.getSDim(model.getFrameType()))
				.times(ref.testFunction())
				.minus(G.times(ref.testFunction())).forDimensions(context.getSDim(model.getFrameType()), context.getSDimMax()-1));
		
		model.addWeakExpression(expr, feature.selection());
	}

	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
		int dimRef = model.getDimension();
		String postfix = feature.getString(Var.specName.name());
		String name = PlasmaDB.Var.h.name() + "_" + postfix;
		VariableRef ref = new VariableRef(context.getFrame(model.getFrameType()), name);
		// The declared variable takes the id and description of PlasmaDB's h, not of a RelDB
		// variable.
		VariableInfo info = model.createDependentVariableInfo(dimRef).id(PlasmaDB.Var.h.id()).description(PlasmaDB.Var.h.id().descr());
		
		model.declareDependentVariable(ref, feature.selection(), info);
	}
}
