/*
 * Declares a contributing feature on the full model dimension that brings in an electron
 * production rate. Its only feature hook is a PRODUCTIONRATE physical quantity input with one
 * component, default "0", set to always match. Model and physics hooks each get a new
 * ProductionRateSource. The feature does not list itself as a hook and defines no parameters,
 * defaults, groups or options of its own.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.PhysicalQuantityHook;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.PlasmaElectronEquations;
import com.zentaria.transport.electron.ProductionRateSource;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class ElectronProductionRateFeature extends ApplFeatureImpl implements FeatureHook {

  public ElectronProductionRateFeature(AppContext c) throws FlException {
    super(PlasmaDB.Res.ElectronProductionRate, c);
  }

  protected FeatureHook[] getFeatureHooks() {
    // A single-row, single-entry default array, so the rate is one scalar component starting at 0.
    PhysicalQuantityHook prodRate = new PhysicalQuantityHook(PhysicalQuantityID.PRODUCTIONRATE, new String [][]{{"0"}});

    // Always match the production rate input
    prodRate.setMatch(FeatureInputEvent.Match.AlwaysMatch);

    // Unlike BoltzmannFeature, this feature does not add itself, so the quantity hook is the only
    // subfeature.
    return new FeatureHook [] {
       prodRate,
    };
  }

  public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext c) {
    // Separate ProductionRateSource instances are created for the model hooks and the physics
    // hooks.
    return new ModelHook[]
          {  new ProductionRateSource(),
          };
  }

  // Feature source - must implement PhysicsHook
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext c) {
      return new PhysicsHook[]
          {  new ProductionRateSource(),
          };
  }

  // Defines the spatial dimensions on which this feature operates.
  public int[] getDimensions(AppContext c, int id) {
    // Holds one entry, the highest space dimension, so the feature applies to domains rather than
    // boundaries.
    return new int[]{ c.getSDimMax()};
  }

  // Sets the Type and Group of this feature
  public IApplFeature.Type getType() {
      return IApplFeature.Type.CONTRIBUTING;
  }

  // Defines the properties and show up in the graphic user interface.
  public void defineDependencies(PropertyBuilder p_arg0, AppContext c) {}

  /**
   * All inputs reach the feature through the production rate hook, so these builder callbacks are
   * empty.
   */
  public void setDefaults(PropertyBuilder p, AppContext c) {}
  public void defineGroups(PropertyBuilder p_arg, AppContext c_arg) {}

  public void defineParameters(PropertyBuilder b, AppContext c) {}

  public void defineOptions(PropertyBuilder b_arg, AppContext c_arg) {}

  public LicenseType[] licenseRequirements() {
     // Requires the PLASMA_MODULE license.
     return new LicenseType [] {LicenseType.PLASMA_MODULE};
  }


  public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature pf, AppContext c) {
    // Uses the shared electron equation display, keyed by this feature's ID.
    return new PlasmaElectronEquations(c, true, pf.getApplfeatureID());
  }
 
}
