/*
 * Builds a surface quantity gamman for one species, plus its rate dgamman. defineVariables sums
 * dsigma times q over the surface reactions whose selection fits the species' selection, and
 * defines that sum as dgamman. defineEquations reads dgamman back under the same "_" + specName
 * suffix, adds the weak form that sets the derivative of gamman equal to it, and sets the initial
 * value from gamman0. finish declares gamman_<specName> as a dependent variable on the species'
 * selection.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.util.RelDB.Res;
import com.zentaria.transport.util.RelDB.Var;

public class GammanVariables implements ModelHook, PhysicsHook {
	
	public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {

		Physics physics = context.getModelApplMode();
	    String name = feature.getString(Var.specName.name());

	    PhysicsFeature[] feature2 = ReactionUtil.findFeatures(physics, Res.SurfaceReaction.name());
	    
	    // The sum starts at "0", so a species that no surface reaction touches gets a dgamman of
	    // zero.
	    Expression Dget = new Expression("0");
	    
	    // Each surface reaction feature is keyed by its sequence number, which is used as its
	    // variable suffix.
	    for(PhysicsFeature f : feature2) {
	    	String postfix = "_" + f.getString(Var.rSequenceNo.name());

	    	// Get selection of reaction and Dg selection for current species
	    	Selection S = (Selection)f.selection();
	    	// The intersection is the part of this reaction's selection that also lies in the
	    	// species feature's selection.
	    	S = S.intersection(feature.selection());
	    	
		    // Verify if this dg should be added to current species
		    int A1[][] = {S.entities(f.getEdim())};
		    int A2[][] = {feature.selection().entities(feature.getEdim())};
	    	
	    	// The reaction contributes only if ArrayMethods.matches accepts the intersection's
	    	// entities against the species' own entities. Each entity list is wrapped as a one-row
	    	// 2D array for this check.
	    	if( com.zentaria.util.methods.ArrayMethods.matches(A1, A2) ) {
				Expression q = model.getVariable(Var.q, postfix, f.selection());
				// Both factors are looked up with the reaction's suffix. A reaction with sequence
				// number 3 adds dsigma_3 times q_3.
				Expression s = model.getVariable(Var.dsigma, postfix, f.selection()).times(q);
	    		Dget = Dget.plus(s);
	    	}
	    }
	    
	    model.defineVariable(Var.dgamman, "_" + name, Dget, feature.selection());
	}
	
	public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
		
		String postfix = feature.getString(Var.specName.name());
		// The equation name carries the model prefix, while the name declared in finish is built
		// without it.
		String name = model.getPrefix() + Var.gamman.name() + "_" + postfix;
		VariableRef ref = model.dependentVariables().reference(name, feature);
		
		Expression dgamman = model.getVariable(Var.dgamman, "_" + postfix, feature.selection());
		
		// weak form: derivative of gamman times its test function minus dgamman times the test function
		Expression expr = new Expression(ref.derivative(context.getSDim(model.getFrameType()))
				.times(ref.testFunction())
				.minus(dgamman.times(ref.testFunction())).forDimensions(context.getSDim(model.getFrameType()), context.getSDimMax()-1));
		
		// The weak term is added only on the species feature's selection, which is where gamman is
		// declared.
		model.addWeakExpression(expr, feature.selection());
		Init init = model.getInit();
		// The initial value is the gamman0 parameter string, used as given.
		init.set(name, feature.getString(Var.gamman0.name())); 
		PhysicalQuantityNames.updateInit(feature, init);
	}

	public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
		int dimRef = model.getDimension();
		String postfix = feature.getString(Var.specName.name());
		String name = Var.gamman.name() + "_" + postfix;
		VariableRef ref = new VariableRef(context.getFrame(model.getFrameType()), name);
		// The dependent variable takes the model's dimension and the id and description of
		// Var.gamman.
		VariableInfo info = model.createDependentVariableInfo(dimRef).id(Var.gamman.id()).description(Var.gamman.id().descr());
		
		model.declareDependentVariable(ref, feature.selection(), info);
	}
}
