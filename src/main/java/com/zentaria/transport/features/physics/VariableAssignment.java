/*
 * Defines a variable's value and then constrains it on the feature's selection. defineVariables
 * takes the value from the feature parameter of the same name when one exists, otherwise a vector
 * of "0" strings sized by the variable. defineEquations looks the variable up under the model
 * prefix and adds either a constraint with a reference or a default constraint, depending on the
 * constraint flag. FilmDampingFeature uses it to assign and constrain pf for ZeroPressure.
 */
package com.zentaria.transport.features.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.util.exceptions.FlException;

import java.util.Arrays;

/**
 * Assigns a variable from its feature parameter, or constant zero if there is none, and constrains it.
 */
public class VariableAssignment implements ModelHook, PhysicsHook {

   private VariableDataBase variable;
   /**
    * Extra assignments passed on both to parameter resolution and to the zero assignment.
    */
   private Appl2Model.VarAssign[] assignments;
   /**
    * Initialised to false, which selects addDefaultConstraint in defineEquations.
    */
   private boolean constraint = false;

   /**
    * When no assignments are passed, the varargs array is empty rather than null.
    */
   public VariableAssignment(VariableDataBase variable, Appl2Model.VarAssign ... assignments) {
	  this.variable = variable;
	  this.assignments = assignments;
   }

   @Override
   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
	  // The name is looked up with the model prefix, so the variable must be registered under the
	  // prefixed name for this feature.
	  VariableRef varRef = model.getVariables().lookup(model.getPrefix() + variable.name(), feature);
	  Expression e = varRef.toExpression();
	  VariableInfo info = VariableInfo.constraint(varRef.getName(), feature);
	  // With the flag set, the constraint also carries the variable's reference; otherwise a
	  // default constraint is added with only the expression.
	  if (constraint) {
		 model.addConstraint(e, varRef.getReference(), feature.selection(), info);
	  } else {
		 model.addDefaultConstraint(e, feature.selection(), info);
	  }
   }

   @Override
   public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) throws FlException {
   }

   @Override
   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) throws FlException {
	  if (feature.hasParam(variable.name())) {
		 // A parameter of the same name takes precedence over the zero fallback; the assignments
		 // are resolved within the model scope first.
		 model.assignParam(variable.name(), feature, PhysicalQuantityNames.resolve(model.getScope(), assignments));
	  } else {
		 // set constant zero expression
		 String[] params = new String[variable.size()[0]];
		 Arrays.fill(params, "0");
		 // The expression is built for the space dimension of the model geometry and applied on
		 // the feature's selection.
		 model.assign(variable, new Expression(context.getSDim(model.getGeometry()), null, params),
					 feature.selection(), assignments);
	  }
   }
}
