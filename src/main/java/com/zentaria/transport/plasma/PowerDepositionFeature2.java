package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.PlasmaElectronEquations;
import com.zentaria.transport.electron.ElectronHeatingSource;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

/**
 * Contributing domain feature that adds a general electron heating source from Qgen.
 */
public class PowerDepositionFeature2 extends ApplFeatureImpl implements FeatureHook {

  public PowerDepositionFeature2(AppContext c) throws FlException {
      super(PlasmaDB.Res.GeneralPowerDeposition, c);
  }

  // Required subfeatures.
  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook [] {
       this,
    };
  }
  /**
   * No license is required, unlike the other plasma features.
   */
  public LicenseType[] licenseRequirements() {
    return new LicenseType [] {};
  }
  // Feature contributor - must implement ModelHook
  public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext c) {
    return new ModelHook[]
          {  new ElectronHeatingSource(),
          };
  }


  // Feature source - must implement PhysicsHook
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext c) {
      return new PhysicsHook[]
          {  new ElectronHeatingSource(),
          };
  }


  // Defines the spatial dimensions on which this feature operates.
  public int[] getDimensions(AppContext c, int id) {
    return new int[]{ c.getSDimMax()};
  }

  // Sets the Type and Group of this feature
  public IApplFeature.Type getType() {
      return IApplFeature.Type.CONTRIBUTING;
  }

  // Defines the properties and show up in the graphic user interface.
  public void defineDependencies(PropertyBuilder b, AppContext c) {

  }

  public void setDefaults(PropertyBuilder p, AppContext c) {
      // Qgen defaults to 0, so the heating source adds nothing until the user sets it.
      p.setDefault(PlasmaDB.Var.Qgen.name(), "0");
  }


  public void defineGroups(PropertyBuilder p, AppContext c) {
  }

  public void defineParameters(PropertyBuilder b, AppContext c) {

     // Qgen is the only input; the default set in setDefaults applies to this variable.
     b.addVariable(PlasmaDB.Var.Qgen);
  }

  public void defineOptions(PropertyBuilder b, AppContext c) {}


  // Defines the equations that are solved and the boundary conditions included.
  public EquationDisplay createEquationDisplay(StudyFeature sf, PhysicsFeature pf, AppContext c) {
      return new PlasmaElectronEquations(c, true, pf.getApplfeatureID());
  }

}
