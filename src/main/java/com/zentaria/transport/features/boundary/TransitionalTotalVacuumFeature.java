/*
 * Total vacuum boundary for the transitional flow model, built on BaseFluxFeature. After the base
 * variable setup, the inflow flux J is defined as zero and the equilibrium velocity as a zero
 * vector on the boundary. Equations and finish only pass through to the base class. The feature is
 * its own single physics and model hook, and it overwrites and is overwritten by number density
 * features.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.FeatureHelper;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class TransitionalTotalVacuumFeature extends BaseFluxFeature {
 
	public TransitionalTotalVacuumFeature(AppContext c) throws FlException {
	  super(Res.TotalVacuum.name(), Res.TotalVacuum.descr(), Res.TotalVacuum.shortName(), c);
	}
	
	@Override
	public String[] getOverwrittenBy(IApplMode applMode, int meshId) {
		// This and getOverwrites both return number density, the same as the reservoir feature. A
		// vacuum and a reservoir on one boundary therefore replace each other.
		return new String[] { PhysicalQuantityID.NUMBERDENSITY.toString() };
	}
	
	public String[] getOverwrites(IApplMode applMode, int meshId) {
		return new String[] { PhysicalQuantityID.NUMBERDENSITY.toString() };
	}
	
  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature physics, AppContext c) {
  	// The vector only ever holds this feature.
  	final Vector<PhysicsHook> childFeatures = new Vector<PhysicsHook>();
  	childFeatures.add(this);
  	return childFeatures.toArray(new PhysicsHook[childFeatures.size()]);
  }
  
  
  @Override
  public void defineEquations(Appl2Model m, AppContext c, PhysicsFeature pData) {
  	// No terms are added beyond the base class.
  	super.defineEquations(m, c, pData);
  }

  @Override
  public void finish(Appl2Model m, AppContext c, PhysicsFeature pData) { 
  	super.finish(m, c, pData);
  }
  
  @Override
  public void defineVariables(Appl2Model m, AppContext c, PhysicsFeature pData) {
  	// The base setup runs first, and J and ueq are then defined on top of it.
  	super.defineVariables(m, c, pData);
		// set flux term to zero
		Expression jEx = new Expression("0");
		// Unlike the reservoir, J is created with defineVariable and not assigned, and it is
		// always zero.
		m.defineVariable(MflDB.Var.J, jEx, pData.getSelection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
		// zero equilibrium velocity in every direction
		Expression ueqEx = new Expression(c.getSDim(c.getSelectedFrameType()), null, new String[] { "0", "0", "0" });
		// Three zeros are listed, and the component count comes from the selected frame's
		// dimension.
		m.defineVariable(MflDB.Var.ueq, ueqEx, pData.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.DEFAULT });
	}
  
  @Override
  public ModelHook[] getModelHooks(PhysicsFeature pData, AppContext c) {
  	// Returning itself lets the model call this feature's defineVariables.
  	return new ModelHook[] { this };
  }
  
	@Override
	public FeatureHelper[] getFeatureHelpers() {
		// The feature has no helpers.
		return new FeatureHelper[] {};
	}
	
}
