package com.zentaria.transport.plasma.handlers;

import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.ModelEventHandler;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.transport.util.PlasmaDB;

/**
 * Runs when the weak surface charge switch changes: the wall fluxes (WallFluxSetup) and the surface charge coupling
 * depend on it, so the physics' variables are updated.
 */
public class WeakSurfaceChargeModel extends ModelEventHandler {

	private Physics physics;

	public WeakSurfaceChargeModel(Physics physics) {
		super(PlasmaDB.Res.ActWeakSurfaceCharge.name());
		this.physics = physics;
	}

	protected void handleEvent(EventArgs e) {
		physics.getModel().physics().getVarData().updateVariables(physics, new boolean[] { false, true, false, true });
	}
}
