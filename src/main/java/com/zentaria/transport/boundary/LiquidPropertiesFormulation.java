/*
 * Inlet/outlet boundary that takes density and viscosity from the liquid variables rhol and mul
 * instead of the inherited ones.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Var;

public class LiquidPropertiesFormulation extends InletOutletBoundary
{
	/**
	 * Both arguments go straight to InletOutletBoundary.
	 */
	public LiquidPropertiesFormulation(boolean allowNonConvectiveOutflow, String surfnum) {
		super(allowNonConvectiveOutflow, surfnum);
	}

	@Override
	public Expression getDensity(Appl2Model m, PhysicsFeature pf) {
		return m.getVariable(Var.rhol);
	}

	@Override
	public Expression getViscosity(Appl2Model m, PhysicsFeature pf) {
		return m.getVariable(Var.mul);
	}

}
