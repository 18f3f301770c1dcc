/*
 * Defines the surface-to-ambient radiation condition on boundaries one dimension below the
 * geometry. It asks for emissivity as a material input and takes the ambient temperature as a
 * parameter that defaults to 293.15 K. Separate RadiativeBoundary instances act as the model and
 * physics hooks. It is exclusive, can be overwritten by the surface-to-surface condition, and uses
 * the standard heat-transfer equation display.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeature;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.MaterialPropertyInput;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.physics.RadiativeBoundary;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class SurfaceToAmbientRadiationFeature extends ApplFeature implements FeatureHook {

  public SurfaceToAmbientRadiationFeature(AppContext app) throws FlException {
    super(HeatDB.Res.SurfaceToAmbientRadiation.name(), HeatDB.Res.SurfaceToAmbientRadiation.descr(), HeatDB.Res.SurfaceToAmbientRadiation.shortName(), app);
  }

  /**
   * For subclasses that build the feature from their own resource entry.
   */
  protected SurfaceToAmbientRadiationFeature(ResourceDataBase base, AppContext app) {
    super(base, app);
  }

  public int[] getDimensions(AppContext app, int index) {
    // One below the maximum space dimension, so a 3D model places it on 2D faces.
    return new int[] { app.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType() {
    // EXCLUSIVE type.
    return IApplFeature.Type.EXCLUSIVE;
  }

  public FeatureHook[] getFeatureHooks() {
    // Registers itself plus an emissivity material input.
    return new FeatureHook[] { this, new MaterialPropertyInput(HeatDB.Var.epsilon_rad, new ResourceDataBase[0]) };
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext app) throws FlException {
    // The model hook and physics hook each get a new RadiativeBoundary instance on every call.
    return new ModelHook[] { new RadiativeBoundary() };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext app) throws FlException {
    return new PhysicsHook[] { new RadiativeBoundary() };
  }

  public void defineDependencies(PropertyBuilder propBuilder, AppContext app)
  {
  }

  public void setDefaults(PropertyBuilder propBuilder, AppContext app) throws FlException {
    // 293.15 K, given as a string with its unit.
    propBuilder.setDefault(HeatDB.Var.Tamb.name(), "293.15[K]");
  }

  public void defineGroups(PropertyBuilder propBuilder, AppContext app)
    throws FlException
  {
  }

  public void defineParameters(PropertyBuilder propBuilder, AppContext app) throws FlException {
    // Tamb is a variable parameter, matching the default set above.
    propBuilder.addVariableParameter(HeatDB.Var.Tamb);
  }

  public void defineOptions(PropertyBuilder propBuilder, AppContext app) throws FlException {
  }

  @Override
  public String[] getOverwrittenBy(IApplMode mode, int index) {
    // The surface-to-surface condition is the only feature that overwrites it.
    FlStringList overwrittenBy = new FlStringList();
    overwrittenBy.add(HeatDB.Res.SurfaceToSurfaceBCtag.name());
    return overwrittenBy.toArray();
  }

  public LicenseType[] licenseRequirements() {
    return new LicenseType[0];
  }

  @Override
  public DomainType[] getDomainTypes(int index, AppContext app) {
    // Valid only on surface domains.
    return new DomainType[] { DomainType.SURFACE };
  }

  public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext app) {
    // The display is built from the heat-transfer equations for this feature and study.
    return new HeatTransferEquations(app, physicsFeature, studyFeature);
  }

  public boolean useModelInputs() {
    // Returns true, so the feature uses model inputs.
    return true;
  }
}
