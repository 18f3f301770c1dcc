/*
 * Declares a non-plotted variable on a feature and defines ubnd on the feature's selection as the
 * negated product of ApiVar.a and that variable, with the f assignment.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.Appl2Model.VarAssign;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class VariableUbndAssign implements PhysicsHook{
	
	private VariableDataBase variable;
	
	public VariableUbndAssign(VariableDataBase variable){
		this.variable = variable;
	}
	public void defineVariables(Appl2Model model, AppContext context,
			PhysicsFeature feature) {
		model.declareVariable(variable.name(), 
				feature, 
				model.varOptions().doPlot(false));
		Expression var = model.variable(variable);
		// ubnd = −(a · variable); for a = 2 and variable = 3, this gives −6.
		Expression ubnd =  model.variable(ApiVar.a).times(var).negate();
		
		model.defineVariable(TransportDB.Var.ubnd, ubnd, feature.selection(), VarAssign.f);
		
		
	}



}
