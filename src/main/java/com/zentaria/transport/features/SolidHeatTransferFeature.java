/*
 * Defines heat transfer in solids as a domain feature. It asks for three material inputs: thermal
 * conductivity, density and heat capacity. It also supplies hooks, sub-features and the equation
 * display. customProperties selects the physics hook set: either EffectiveProperties built on ks,
 * rhos and Cs, or the standard effective-property, heat-variable and zero-heat-source hooks. In a
 * moving frame both hook getters add stabilization hooks. defineVariables sets v to 1 and builds u
 * from the model components.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.MaterialProvider;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.domain.DomainModelFeature;
import com.zentaria.applapi.field.FieldHook;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.MaterialPropertyInput;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.features.VariableFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.HeatConsistentStabilizationFeature;
import com.zentaria.transport.features.heat.InconsistentStabilization;
import com.zentaria.transport.features.heat.OpaqueFeature;
import com.zentaria.transport.features.heat.OutOfPlaneCondition;
import com.zentaria.transport.physics.EffectiveProperties;
import com.zentaria.transport.physics.HeatVariables;
import com.zentaria.transport.physics.ZeroHeatSourceBoundary;
import com.zentaria.transport.physics.terms.DiffusionTerm;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class SolidHeatTransferFeature extends DomainModelFeature implements MaterialProvider, PhysicsHook {

  /**
   * Only the protected constructor can set this; the public constructor leaves it false.
   */
  private boolean customProperties = false;

  public SolidHeatTransferFeature(AppContext app) throws FlException {
    super(HeatDB.Res.SolidHeatTransferModel.name(), HeatDB.Res.SolidHeatTransferModel.descr(), HeatDB.Res.SolidHeatTransferModel.shortName(), app);
  }

  /**
   * For subclasses that supply their own name, description and short name, and may choose custom
   * property variables.
   */
  protected SolidHeatTransferFeature(String name, String descr, String shortName, AppContext app, boolean customProperties) throws FlException {
    super(name, descr, shortName, app);
    this.customProperties = customProperties;
  }

  @Override
  public String[] getOverwrittenBy(IApplMode mode, int index) {
    // Copies the parent's list, then adds this feature's tag, the fluid model and the porous
    // matrix.
    Vector overwrittenBy = new Vector();
    for (String name : super.getOverwrittenBy(mode, index)) {
      overwrittenBy.add(name);
    }
    overwrittenBy.add(getTag());
    overwrittenBy.add(HeatDB.Res.FluidHeatTransferModel.name());
    overwrittenBy.add(HeatDB.Res.PorousMatrix.name());
    // The raw Vector is cast to String[]; it holds only strings.
    return (String[])overwrittenBy.toArray(new String[0]);
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext app) throws FlException {
    boolean movingFrame = app.getSDim(feature.getFrameType()).isMovingFrame();
    // Without a moving frame only the temperature field hook and effective properties are
    // returned. A moving frame adds consistent and inconsistent stabilization.
    return !movingFrame ? new ModelHook[] { new FieldHook(PhysicalQuantityID.TEMPERATURE, app), new EffectiveProperties() } : new ModelHook[] { new FieldHook(PhysicalQuantityID.TEMPERATURE, app), new EffectiveProperties(), new HeatConsistentStabilizationFeature(app), new InconsistentStabilization(app) };
  }

  public int[] getDimensions(AppContext app, int index) {
    // Applies to domains of the highest space dimension, e.g. 3 in a 3D model.
    return new int[] { app.getSDimMax() };
  }

  public boolean includeCoordinateSystemSetting() {
    return true;
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext app) throws FlException {
    Vector hooks = new Vector();
    // Custom properties replace the standard three hooks with one EffectiveProperties bound to the
    // ks, rhos and Cs variables.
    if (this.customProperties)
      hooks.add(new EffectiveProperties(app, HeatDB.Var.ks, HeatDB.Var.rhos, HeatDB.Var.Cs));
    else {
      hooks.add(new EffectiveProperties());
      hooks.add(new HeatVariables());
      hooks.add(new ZeroHeatSourceBoundary());
    }
    // Added in both branches, so this feature's defineVariables is called either way.
    hooks.add(this);
    boolean movingFrame = app.getSDim(feature.getFrameType()).isMovingFrame();
    // A moving frame adds consistent stabilization and a DiffusionTerm physics hook.
    if (movingFrame) {
      hooks.add(new HeatConsistentStabilizationFeature(app));
      hooks.add(new DiffusionTerm());
    }
    return (PhysicsHook[])hooks.toArray(new PhysicsHook[0]);
  }

  public FeatureHook[] getFeatureHooks()
  {
    // The feature hook is a DiffusionTerm created with false.
    return new FeatureHook[] { new DiffusionTerm(false) };
  }

  public MaterialPropertyInput[] getPropertyDefinitions()
  {
    // Each input is built with an empty ResourceDataBase array.
    MaterialPropertyInput conductivity = new MaterialPropertyInput(PhysicalQuantityID.THERMALCONDUCTIVITY, new ResourceDataBase[0]);
    MaterialPropertyInput density = new MaterialPropertyInput(PhysicalQuantityID.DENSITY, new ResourceDataBase[0]);
    MaterialPropertyInput heatCapacity = new MaterialPropertyInput(PhysicalQuantityID.HEATCAPACITY, new ResourceDataBase[0]);

    return new MaterialPropertyInput[] { conductivity, density, heatCapacity };
  }

  public MaterialProvider[] getMaterialProviders() {
    return new MaterialProvider[] { this };
  }

  /**
   * Translational motion, pressure work and opaque sub-features are always present.
   */
  public ApplFeatureImpl[] getSubFeatures(AppContext app) {
    Vector subfeatures = new Vector();
    subfeatures.add(new TranslationalMotionFeature(app));
    subfeatures.add(new PressureWorkFeature(app, false));
    subfeatures.add(new OpaqueFeature(app));

    // The dz out-of-plane variable sub-feature exists only when the shallow channel out-of-plane
    // property is present.
    if (app.getProp(TransportDB.Res.ShallowChannelOutOfPlaneProperty.name()) != null) {
      subfeatures.add(new VariableFeature(HeatDB.Var.dz, app, new OutOfPlaneCondition(true), new LicenseType[0], new String[0]));
    }

    return (ApplFeatureImpl[])subfeatures.toArray(new ApplFeatureImpl[0]);
  }

  public LicenseType[] licenseRequirements() {
    // An empty array means no license is required.
    return new LicenseType[0];
  }

  public void defineVariables(Appl2Model model, AppContext app, PhysicsFeature feature)
  {
    // Sets v to the constant 1 on this feature's selection.
    model.defineVariable(PhysicsDB.Var.v, new Expression("1"), feature.selection(), new Appl2Model.VarAssign[0]);

    // u becomes a vector built from the model's components.
    model.defineVariable(TransportDB.Var.u, ExprUtil.vector(model.components()), feature.selection(), new Appl2Model.VarAssign[0]);
  }

  public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext app) {
    // Delegates to the static builder so other code can make the same display.
    return buildStudySettings(studyFeature, physicsFeature, app);
  }

  public static EquationDisplay buildStudySettings(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext app) {
    EquationDisplay settings = new EquationDisplay();

    Physics physics = app.getModelApplMode();

    // True only when the study is transient.
    boolean isTransient = PhysicalQuantityNames.isStudyType((AppContext) physics.getApp(), studyFeature, physics, new AnalysisID[] { ComAnalysisID.Transient });

    // Each flag first checks that the property exists; && short-circuits, so a missing property
    // gives false before any parameter is read.
    boolean biologicalTissue = (app.getProp(HeatDB.Res.DefaultModel.name()) != null) && (app.getModelApplProp(HeatDB.Res.DefaultModel.name()).getParamValue(HeatDB.Res.DefaultModelType.name()).get().equals(HeatDB.Res.BiologicalTissue.name()));

    boolean porousMedia = (app.getProp(HeatDB.Res.HeatTransferInPorousMedia.name()) != null) && (app.getModelApplProp(HeatDB.Res.HeatTransferInPorousMedia.name()).getParamValue(HeatDB.Res.HeatTransferInPorousMedia.name()).get().equals("1"));

    boolean outOfPlane = (app.getProp(HeatDB.Res.outOfPlaneProperty.name()) != null) && (app.getModelApplProp(HeatDB.Res.outOfPlaneProperty.name()).getParamValue(HeatDB.Res.outOfPlaneProperty.name()).get().equals("1"));

    boolean participatingMedia = (app.getProp(HeatDB.Res.RadiationInParticipatingMedia.name()) != null) && (app.getModelApplProp(HeatDB.Res.RadiationInParticipatingMedia.name()).getParamValue(HeatDB.Res.RadiationInParticipatingMedia.name()).get().equals("1"));

    // The flags go in fixed positions; every other argument is a hard-coded constant, so
    // reordering the positions changes which term each flag controls.
    settings.add(HeatTransferEquations.heatEquation(app, isTransient, biologicalTissue, false, false, participatingMedia, false, porousMedia, false, false, true, false, false, false, false, false, false, outOfPlane, false, false));

    return settings;
  }
}
