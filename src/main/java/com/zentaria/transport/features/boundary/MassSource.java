/*
 * Defines a contributing feature that is applied only on entities of the highest spatial
 * dimension. It creates no model hooks and serves as its own feature hook and physics hook. It
 * declares Qbr as a parameter and registers it for each feature instance, and it shows the
 * BrinkmanMomentum equation. FluidProperties defines the default expression of zero for the same
 * Qbr variable.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureBase;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.BrinkmanMomentum;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class MassSource extends ApplFeatureBase
  implements FeatureHook, PhysicsHook
{
  public MassSource(com.zentaria.applapi.AppContext appl)
  {
    super(TransportDB.Res.MassSource, appl);
  }

  protected int[] getDimensions(com.zentaria.applapi.AppContext appl, int iApplMode)
  {
    // Returns only the maximum space dimension, so the feature is offered only on entities of that
    // dimension.
    return new int[] { appl.getSDimMax() };
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, com.zentaria.applapi.AppContext appl)
  {
    // An empty array means this feature adds no field makers to the model.
    return new ModelHook[0];
  }



  public IApplFeature.Type getType() {
    return IApplFeature.Type.CONTRIBUTING;
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, com.zentaria.applapi.AppContext appl)
  {
    return new PhysicsHook[] { this };
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }

  public void defineDependencies(PropertyBuilder pgb, com.zentaria.applapi.AppContext appl)
  {
  }

  public void setDefaults(PropertyBuilder pgb, com.zentaria.applapi.AppContext appl)
  {
  }

  public void defineGroups(PropertyBuilder pgb, com.zentaria.applapi.AppContext appl)
  {
  }

  public void defineParameters(PropertyBuilder pgb, com.zentaria.applapi.AppContext appl)
  {
    // Qbr is the only parameter declared; the other builder callbacks are left empty.
    pgb.declareVariable(TransportDB.Var.Qbr);
  }

  public void defineOptions(PropertyBuilder pgb, com.zentaria.applapi.AppContext appl)
  {
  }

  public void defineVariables(Appl2Model model, com.zentaria.applapi.AppContext appl, PhysicsFeature feature)
  {
    // Registers Qbr under its name for this feature, using the info object returned by
    // variableInfo().add(true).
    model.registerVariable(TransportDB.Var.Qbr.name(), feature, model.variableInfo().add(true));
  }

  public EquationDisplay createEquationDisplay(StudyFeature activeStudyFeature, PhysicsFeature feature, com.zentaria.applapi.AppContext appl)
  {
    return new BrinkmanMomentum(appl, activeStudyFeature, feature);
  }
}
