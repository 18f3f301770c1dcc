/*
 * Builds the domain feature for fluid flow through a matrix. It supplies model hooks for the
 * velocity and pressure fields, Brinkman stress and thermal breakdown, and it requires density and
 * viscosity from the fluid material. It adds one fluid-properties sub-feature. It leaves out of
 * the solve any field that the turbulence check rejects. It suggests a coarser CFD mesh when the
 * Stokes-Brinkman flag is on. It also supplies a Brinkman momentum equation display.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureContributor;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.StudyContributor;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.features.DomainFeature;
import com.zentaria.applapi.makers.ScalarFieldMaker;
import com.zentaria.applapi.util.MaterialMode;
import com.zentaria.applapi.util.MaterialPropertyRequirement;
import com.zentaria.applapi.util.SettingsItem;
import com.zentaria.model.analysis.IAnalysisOperation;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.Field;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.physics.makers.VectorShlagMaker;
import com.zentaria.transport.equations.BrinkmanMomentum;
import com.zentaria.transport.boundary.BrinkmanStressFormulation;
import com.zentaria.transport.boundary.FluidMaterialSettings;
import com.zentaria.transport.boundary.ThermalBreakdownModel;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.license.LicenseType;

public class FluidAndMatrixPhysics
  extends DomainFeature
  implements FeatureContributor, StudyContributor {

  public FluidAndMatrixPhysics(AppContext _appContext)
  {
      // The name, description and short name all come from the same FluidAndMatrixProperties
      // resource entry.
      super(TransportDB.Res.FluidAndMatrixProperties.name(), 
            TransportDB.Res.FluidAndMatrixProperties.descr(),
            TransportDB.Res.FluidAndMatrixProperties.shortName(),
            _appContext);
  }

  public LicenseType[] licenseRequirements() {
       // An empty array, so this feature adds no license requirement of its own.
       return new LicenseType[0];
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext applContext) {
      // Swirl stays false in all models that are not axisymmetric, because the SwirlFlow property
      // is only read in the axisymmetric branch.
      boolean applySwirl = false;

      if (applContext.isAxisymmetric()) {
         // Only the exact string "1" turns swirl on; for example, an axisymmetric model with
         // SwirlFlow "0" passes false to the velocity maker.
         applySwirl = applContext.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1");
      }

      // Creates four hooks: velocity, pressure, Brinkman stress and thermal breakdown. The
      // Brinkman stress object here is separate from the one returned by getPhysicsHooks.
      return new ModelHook[] {
        new VectorShlagMaker(PhysicalQuantityID.VELOCITY,applContext,applySwirl),
        new ScalarFieldMaker(PhysicalQuantityID.PRESSURE, applContext),
        new BrinkmanStressFormulation(),
        new ThermalBreakdownModel()
     };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext applContext) {
      return new PhysicsHook[] {  
        new BrinkmanStressFormulation()
      };
  }

  public FeatureContributor[] getInterfaces() {
       return new FeatureContributor[]{this};
  }

  public int[] getDimensions(AppContext applContext, int sDim) {
       // Returns one dimension only: the context's maximum space dimension.
       return new int[]{applContext.getSDimMax()};
  }

  public FeatureHook[] getFeatureHooks()
  {
       // The material mode and both property requirements below all point at the same
       // FluidMaterial resource.
       MaterialMode materialMode =  new MaterialMode(TransportDB.Res.FluidMaterial);

       FeatureHook modeSettings = new FluidMaterialSettings();

       return new FeatureHook[] { materialMode, modeSettings };
  }

  public MaterialPropertyRequirement[] getPropertyDefinitions() {
      // Each requirement starts with an empty resource array, then is bound to the fluid material.
      // Density and viscosity are therefore both read from that material.
      MaterialPropertyRequirement _density = new MaterialPropertyRequirement(PhysicalQuantityID.DENSITY, new ResourceDataBase[0]);
      _density.setMaterial(TransportDB.Res.FluidMaterial);

      MaterialPropertyRequirement _viscosity = new MaterialPropertyRequirement(PhysicalQuantityID.DYNAMICVISCOSITY, new ResourceDataBase[0]);
      _viscosity.setMaterial(TransportDB.Res.FluidMaterial);

      return new MaterialPropertyRequirement[] {_density, _viscosity};
   }

  public SettingsItem[] getSettingsItems()
  {
      return new SettingsItem[0];
  }

  public ApplFeatureImpl[] getSubFeatures(AppContext applContext) {
      // One sub-feature, created with the same context that this call receives.
      return new ApplFeatureImpl[]{ new FluidPropertiesFeature(applContext)};
  }

  @Override
  public boolean solveFor(IAnalysisOperation op, IApplMode appMode, ModelEntity modelEntity)
  {   
    // Only Field entities are checked. A field rejected by the turbulence check returns false
    // without calling super. Every other case is decided by the superclass. The cast assumes the
    // mode object is an AppContext.
    if (modelEntity instanceof Field)
        if (!TransportExpressions.isAllowedForTurbulence((AppContext)appMode,
                                                         (Field)modelEntity, op))
            return false;
    return super.solveFor(op,appMode,modelEntity);
  }

  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feat, IApplMode appMode)
  {
    // Use a coarser mesh when the Stokes-Brinkman option is set
    AppContext applContext = (AppContext)appMode;
    // The null check short-circuits, so the model property is read only when StokesFlowProp
    // exists. The flag is true only when its StokesBrinkmanProp parameter equals "1".
    boolean pureBrinkman = applContext.getProp(TransportDB.Res.StokesFlowProp.name()) != null &&
      applContext.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesBrinkmanProp.name()).getString().equals("1");

    AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
    // Both branches use the CFD table on the feature's selection; for example, StokesBrinkmanProp
    // "1" gives COARSER, and "0" or a missing StokesFlowProp gives COARSE.
    if (pureBrinkman)
      suggestion.addPreferredTable(feat.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSER);
    else
      suggestion.addPreferredTable(feat.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.COARSE);
    return suggestion;
  }

  public EquationDisplay createEquationDisplay(StudyFeature studyFeat, PhysicsFeature physicsFeat, AppContext context) {
     // A new Brinkman momentum display is built for the given study on each call.
     return new BrinkmanMomentum(context, studyFeat, true);
  }
}
