/*
 * Declares a contributing boundary feature that acts as its own model hook and contributes no
 * physics or feature hooks. defineEquations adds a boundary equation only when the model's
 * sesharing setting equals ZeroEnergy. That equation sets the variable sion equal to the EEDF
 * quantity over the feature's selection. The displayed equation is the derivative of f with
 * respect to ebar set to 0.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FormulaBuilder;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.license.LicenseType;

 public class ZeroEnergyFluxFeature extends ApplFeatureImpl implements ModelHook {

  public ZeroEnergyFluxFeature(AppContext c) {
    super(PlasmaDB.Res.ZeroEnergyFlux, c);
  }

 

  // Defines the spatial dimensions on which this feature operates.
  public int[] getDimensions(AppContext c, int id) {
    // One less than the highest space dimension, so the feature applies on boundaries.
    return new int[]{ c.getSDimMax()-1 };
  }
  public ModelHook[] getModelHooks(PhysicsFeature pff, AppContext c)
  {
    // Returns itself, so defineEquations and finish below are the model contributions.
    return new ModelHook[] {this};
  }

  public IApplFeature.Type getType() {
      return IApplFeature.Type.CONTRIBUTING;
  }

 

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pff, AppContext c) {
    return new PhysicsHook[] {  };
  }

  public LicenseType[] licenseRequirements() {
        return new LicenseType [] {LicenseType.PLASMA_MODULE};
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { };
 }


  // Adds the boundary equation only when the secondary energy sharing is set to zero energy
  public void defineEquations(Appl2Model m, AppContext c, PhysicsFeature pffid)
 {
	// An exact string comparison. Any other sesharing value adds no equation.
	if (c.getModelApplProp(PlasmaDB.Res.sesharing.name()).getString(PlasmaDB.Res.sesharing.name()).equals(PlasmaDB.Res.ZeroEnergy.name()))
	{
  	// The EEDF quantity is taken with no extra arguments. The equation applies on the feature's
  	// own selection, with a single true flag.
  	m.addEquation(m.variable(PlasmaDB.Var.sion).equalTo(m.quantity(PhysicalQuantityID.EEDF, new String[0]).expression()), pffid.selection(), new boolean[]{true});
  	}

  }
  /**
   * Nothing is needed after the equations are defined.
   */
  public void finish(Appl2Model m, AppContext c, PhysicsFeature pffid)
  {
  }

  public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature pf, AppContext c) {

    // Builds the formula d f / d ebar = 0 from the resource symbols for f and ebar.
    FormulaBuilder eq = new FormulaBuilder().derivative(PlasmaDB.Var.f.symbol(), PlasmaDB.Var.ebar.symbol()).append(" = 0");
    return new EquationDisplay(eq);
  }
 
 }
