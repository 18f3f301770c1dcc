/*
 * Declares an equation feature whose model, physics and feature hooks all include a new
 * LengthScale instance. The model hooks also register a dependency on the reciprocal-length
 * quantity. The feature lives on the top space dimension and needs no licenses.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.features.EquationFeature;
import com.zentaria.applapi.quantities.QuantityDependency;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.LengthScale;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class DistanceEquationFeature extends EquationFeature {

	public DistanceEquationFeature(AppContext appCtx) throws FlException {
		super(Res.DistanceEquation.name(), Res.DistanceEquation.descr(), Res.DistanceEquation.shortName(), appCtx);
	}
	
	/**
	 * Each call creates fresh hook instances, and the model hooks add the reciprocal-length
	 * quantity dependency next to LengthScale.
	 */
	public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
		return new ModelHook[] { new QuantityDependency(PhysicalQuantityID.RECIPROCALLENGTH, context), new LengthScale() };
	}
	
	public PhysicsHook[] getPhysicsHooks(PhysicsFeature physics, AppContext context) {
		return new PhysicsHook[] { new LengthScale() };
	}
		
	public FeatureHook[] getFeatureHooks() {
		return new FeatureHook[] { new LengthScale() };		
	}
	
	/**
	 * Returns a single dimension, the model's highest space dimension.
	 */
	public int[] getDimensions(AppContext context, int level) {
		return new int[] { context.getSDimMax() };
	}
  
	/**
	 * Requires no licenses, given as an empty array.
	 */
	public LicenseType[] licenseRequirements() {
		return new LicenseType[] {};
	}
	
		
}
