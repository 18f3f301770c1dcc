/*
 * Builds a momentum flux expression for the eddy-viscosity base. When the level set two-phase flow
 * model is active, the production, dissipation and diffusion slots of the variable set are
 * replaced with the delta, sigma and intnorm variables. Otherwise the set built from the neighbour
 * context passes through unchanged.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportVariableSet;
import com.zentaria.transport.util.TransportVariableSet.ExtendedVariableSet;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbulentFluxes.CellContext;
import com.zentaria.transport.util.TurbulentFluxes.NeighbourContext;

public class MultiphaseSurfaceTension extends EddyViscosityModel {
	public MultiphaseSurfaceTension(VariableDataBase eddyViscosityContainer) {
		super(false, eddyViscosityContainer);
	}

	@Override
	protected Expression buildTurbulenceExpression(Appl2Model model, AppContext ctx, PhysicsFeature fea, CellContext ctx2,
			NeighbourContext ctx3) {
		ExtendedVariableSet vSet = new ExtendedVariableSet(ctx3);
		if (isMultiphaseActive(ctx)) {
			// All three variables are looked up under the velocity field name.
			String[] ms = { PhysicalQuantityID.VELOCITY.fieldName() };
			vSet.production = model.var(Var.delta, ms);
			vSet.dissipation = model.var(Var.sigma, ms);
			vSet.diffusion = model.var(Var.intnorm, ms);
		}
		// The flux is built without a source term in both cases.
		return TransportVariableSet.buildMomentumFluxNoSource(model, ctx, fea, ctx2, vSet, false);
	}

	// True when the level set two-phase flow model is selected
	private boolean isMultiphaseActive(AppContext ctx) {
		// getProp is checked first, so getModelApplProp is only reached when the multiphase
		// property exists; any other flow model yields false.
		if ((ctx.getProp(Res.MultiphaseProperty.name()) != null)
				&& ctx.getModelApplProp(Res.MultiphaseProperty.name()).getString(Res.MultiphaseFlowModel.name())
						.equals(Res.TwoPhaseFlowLevelSet.name())) {
			return true;
		}
		return false;
	}
}
