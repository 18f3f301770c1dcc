/*
 * Declares an exclusive boundary feature, working one dimension below the maximum, that
 * contributes DiffusionFluxSetup as both model and physics hook. isApplicable limits it to species
 * whose sisDef is "1" and whose sType is not the electron type. It requires no license, no modes
 * and no subfeatures, and it defines no parameters of its own. It acts as its own
 * ModelContributor.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelContributor;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.electron.DiffusionFluxSetup;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.license.LicenseType;

public class OutflowFeature extends ApplFeatureImpl implements ModelContributor, FeatureHook {

  public OutflowFeature(AppContext c) {
      // Name, description and short name come from the MassTransportDB Outflow resource. Unlike
      // the other constructors, this one declares no FlException.
      super(MassTransportDB.Res.Outflow.name(),MassTransportDB.Res.Outflow.descr(),MassTransportDB.Res.Outflow.shortName(), c);
  }


  // Feature contributor - must implement ModelHook
  public ModelHook[] getModelHooks(PhysicsFeature pf, AppContext c) {
      return new ModelHook[]
          {  new DiffusionFluxSetup(),
          };
  }

  /**
   * Returns itself, which it can do because the class implements ModelContributor.
   */
  public ModelContributor asModelContributor() {
        return this;
  }

  // Feature source - must implement PhysicsHook
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext c) {
    return new PhysicsHook[]
    {  new DiffusionFluxSetup(),
    };
  }



  // Defines the spatial dimensions on which this feature operates.
  public int[] getDimensions(AppContext c, int id) {
    // One less than the highest space dimension, so the feature acts on boundaries.
    return new int[]{ c.getSDimMax()-1};
  }

  // Sets the Type and Group of this feature
  public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
  }

  // Required subfeatures. None.
  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] {};
  }

  public boolean isApplicable(Physics p, ParameterContainer pc) {

      // Exclude the electron species
        if (((PhysicsFeature)pc).getString(RelDB.Var.sisDef.name()).equals("1")){
            // For example, sisDef "1" with a non-electron sType returns true. sisDef "1" with the
            // electron type, or any sisDef other than "1", returns false.
            if (!((PhysicsFeature)pc).getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name())) {
                return true;
            }
        }

      // Only applicable for non-electron species
        return false;
  }


  public void defineGroups(PropertyBuilder p, AppContext c) {
  }

  public void defineDependencies(PropertyBuilder p, AppContext c) {
 }

  public void defineParameters(PropertyBuilder b, AppContext c) {
  }

  public void defineOptions(PropertyBuilder b, AppContext c) {
  }

  public void setDefaults(PropertyBuilder p, AppContext c) {
  }

  public LicenseType[] licenseRequirements() {
      // An empty array means no license is needed.
      return new LicenseType [] {};
  }

  public String[] getRequiredModes(IApplMode modeID) {
      // No other modes are required for this feature.
      return new String[] {};
  }

}
