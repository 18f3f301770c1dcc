/*
 * Sets up a boundary condition choice among general stress, normal stress, and normal stress with
 * normal flow, with general stress as the default. It also ties the boundary force Fbnd, the value
 * f0 and the normal-flow setting to the choices that use them.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.classes.FlStringList;

public class StressBoundaryCondition implements FeatureHook {
	@Override
	public void defineDependencies(PropertyBuilder pSetup, AppContext ctx) {
		// Fbnd applies only to general stress, f0 to both normal stress choices, and the
		// normal-flow setting only to the last.
		pSetup.addDependency(Var.Fbnd.name(), Res.BoundaryCondition.name(),
				new String[] { Res.GeneralStress.name() }, false);
		pSetup.addDependency(Var.f0.name(), Res.BoundaryCondition.name(),
				new String[] { Res.NormalStress.name(), Res.NormalStressNormalFlow.name() }, false);
		pSetup.addDependency(VariableDB.ApiRes.NormalFlow.descr(), Res.BoundaryCondition.name(),
				new String[] { Res.NormalStressNormalFlow.name() }, false);
	}

	@Override
	public void setDefaults(PropertyBuilder pSetup, AppContext ctx) {
		pSetup.setDefault(Res.BoundaryCondition.name(), Res.GeneralStress.name());
	}

	/**
	 * This condition needs no parameter groups.
	 */
	@Override
	public void defineGroups(PropertyBuilder pSetup, AppContext ctx) {
	}

	@Override
	public void defineParameters(PropertyBuilder pSetup, AppContext ctx) {
		pSetup.addParameter(Res.BoundaryCondition.name(), Res.BoundaryCondition.descr());
		pSetup.addVariable(Var.Fbnd);
		pSetup.addVariable(Var.f0);
	}

	@Override
	public void defineOptions(PropertyBuilder pSetup, AppContext ctx) {
		// Names and descriptions are appended in pairs, so index i in one list matches index i in
		// the other.
		FlStringList names = new FlStringList(0);
		FlStringList descriptions = new FlStringList(0);
		names.add(Res.GeneralStress.name());
		descriptions.add(Res.GeneralStress.descr());
		names.add(Res.NormalStress.name());
		descriptions.add(Res.NormalStress.descr());
		names.add(Res.NormalStressNormalFlow.name());
		descriptions.add(Res.NormalStressNormalFlow.descr());
		// The first row holds option names and the second their descriptions.
		pSetup.setOptions(Res.BoundaryCondition.name(),
				new String[][] { names.toArray(), descriptions.toArray() });
	}
}
