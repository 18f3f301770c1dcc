/*
 * Declares a boundary parameter for the variable given at construction, and defines ubnd
 * explicitly on the feature selection as a times that parameter.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class ScalarBoundary implements  PhysicsHook
{

	private VariableDataBase variable = null;
	public ScalarBoundary(VariableDataBase variable_in)
	{
		variable = variable_in;
	}


	public void defineVariables(Appl2Model m, AppContext ctx, PhysicsFeature feat)
	{

		// The parameter must be registered before m.variable reads it back as psi.
		m.addParameter(variable.name(),feat,m.newVarInfo().doPlot(false));
		Expression psi = m.variable(variable);
		Expression value = (m.variable(VariableDB.ApiVar.a)).mult(psi);

		m.defineSelectionVariable(TransportDB.Var.ubnd ,value,feat.selection(),new Appl2Model.VarAssign[] {Appl2Model.VarAssign.explicit});
	}


}
