package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB.ApiVar;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB.Var;

/**
 * This class adds the mass flux contribution of a boundary variable.
 */
public class DensityFeature implements ModelHook, PhysicsHook {

	/**
	 * The variable whose normal component, times the density, gives the mass flux.
	 */
	private VariableDataBase variables;

	/**
	 * The constructor creates the object and sets the variable used.
	 *
	 * @param variables The variable describing the flux.
	 */
	public DensityFeature(VariableDataBase variables) {
		this.variables = variables;
	}

	/**
	 * Declare the local variables active for this physics feature.
	 *
	 * @param m   The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f   The Feature which owns the local variable.
	 */
	public void defineVariables(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
		// The variable is declared on this feature but kept out of plot lists.
		m.declareVariable(variables.name(), f, m.varOptions().doPlot(false));
	}

	/**
	 * Add the weak contribution -rho (variable . n) test(p) on the feature selection.
	 *
	 * @param m   The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f   The Feature which owns the local variable.
	 */
	public void defineEquations(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
		VariableRef pres = m.getDependentVariable(PhysicalQuantityID.PRESSURE);
		Expression normal = m.getVariable(ApiVar.normal);
		Expression rhoRef = m.getVariable(Var.rho);
		// Mass flux through the boundary is rho times the normal component of the variable, e.g.
		// rho = 2 and variable . n = 0.5 give a flux of 1.
		Expression rho = rhoRef.times(m.getVariable(this.variables).dot(normal));
		// Tested against the pressure test function and negated, so the term enters the equation
		// of the pressure dependent variable with a minus sign.
		rho = rho.times(pres.test()).negate();
		// Uses the spatial frame dimension, not the model frame used by the other boundary
		// features.
		rho = rho.forDimension(ctx.getSDim(FrameType.spatial), ctx.getSDimMax());
		m.addWeak(rho, f.selection());
	}

	/**
	 * Does nothing for this feature.
	 *
	 * @param m   The model to create variables in.
	 * @param ctx The Model's AppContext.
	 * @param f   The Feature which owns the local variable.
	 */
	public void finish(Appl2Model m, AppContext ctx,
			PhysicsFeature f) {
	}

}
