/*
 * Defines the fluid-properties feature of a two-phase flow setup. It chooses the quantity, source
 * and stabilization hooks the model gets, the physics hooks that apply, the fluid properties users
 * supply, and how meshing and solving behave. Several choices depend on two model properties read
 * from the context: whether the interfacial area is solved for, and whether the turbulence model
 * type equals RANS. The class is its own solve hook, so solveFor filters fields before handing off
 * to the superclass. A pressure-field update hook is applied once right after creation and is also
 * registered as an event handler.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.SolveHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.base.FeatureBase;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.makers.QuantityHook;
import com.zentaria.applapi.util.FluidResource;
import com.zentaria.applapi.util.PhaseResource;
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
import com.zentaria.model.operations.HAutoTable.PredefinedTables;
import com.zentaria.model.operations.HAutoTable.Size;
import com.zentaria.physics.makers.VectorShlagMaker;
import com.zentaria.transport.features.boundary.RansTurbulence;
import com.zentaria.transport.boundary.WallTurbulenceSource;
import com.zentaria.transport.dispersed.MixtureTerm;
import com.zentaria.transport.dispersed.SystemTerm;
import com.zentaria.transport.equations.TwoPhaseEquations2;
import com.zentaria.transport.util.PressureFieldUpdateHook;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;

import java.util.Vector;

public class FluidPropertiesFeature extends FeatureBase implements SolveHook {
  public FluidPropertiesFeature(AppContext ctx) {
    super(Res.FluidProperties.name(), Res.FluidProperties.descr(), Res.FluidProperties.shortName(), ctx);
  }

  public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext ctx) {
    // Hooks are collected in order: velocity, pressure and effective gas density always come
    // first, optional quantities follow, and the system, mixture and stabilization terms come
    // last.
    Vector variableHooks = new Vector();
    variableHooks.add(new VectorShlagMaker(PhysicalQuantityID.VELOCITY, ctx, false));
    variableHooks.add(new QuantityHook(PhysicalQuantityID.PRESSURE, ctx));
    variableHooks.add(new QuantityHook(PhysicalQuantityID.EFFECTIVEGASDENSITY, ctx));
    // The flag counts as on only for the exact string "1"; any other value leaves number density
    // out of the model.
    if(ctx.getModelApplProp(Res.SolveForInterfacialArea.name()).getString(Res.SolveForInterfacialArea.name()).equals("1")) {
      variableHooks.add(new QuantityHook(PhysicalQuantityID.NUMBERDENSITY, ctx));
    }

    // When the turbulence type is RANS, this adds two turbulence quantities plus the wall source
    // and RANS hooks. getPhysicsHooks and getAutoMeshSuggestion repeat the same test, so a change
    // to this condition must be made in all three places.
    if(ctx.getModelApplProp(Res.TurbulenceProperty.name()).getString(Res.TurbulenceModelType.name()).equals(Res.RANS.name())) {
      variableHooks.add(new QuantityHook(PhysicalQuantityID.TURBULENTKINETICENERGY, ctx));
      variableHooks.add(new QuantityHook(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, ctx));
      variableHooks.add(new WallTurbulenceSource());
      variableHooks.add(new RansTurbulence(true));
    }

    variableHooks.add(new SystemTerm());
    variableHooks.add(new MixtureTerm());
    variableHooks.add(new BubblyFlowStabilization(ctx, true));
    // Because the array passed to toArray is presized, the result holds exactly the hooks added
    // above, in insertion order.
    return (ModelHook[])variableHooks.toArray(new ModelHook[variableHooks.size()]);
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext ctx) {
    // The system term and bubbly-flow stabilization are always present, and the wall source and
    // RANS hooks only under RANS. The quantity hooks and the mixture term are not part of the
    // physics hooks.
    if(ctx.getModelApplProp(Res.TurbulenceProperty.name()).getString(Res.TurbulenceModelType.name()).equals(Res.RANS.name())) {
      return new PhysicsHook[]{new SystemTerm(), new WallTurbulenceSource(), new RansTurbulence(true), new BubblyFlowStabilization(ctx, true)};
    }
    return new PhysicsHook[]{new SystemTerm(), new BubblyFlowStabilization(ctx, true)};
  }

  public int[] getDimensions(AppContext ctx, int cDim) {
    // The feature acts on domains of the highest space dimension the context reports.
    return new int[]{ctx.getSDimMax()};
  }

  public FluidResource[] getPropertyDefinitions() {
    // Liquid density and viscosity get no alternative sources. Gas density also offers calculation
    // from the ideal gas law. Each property is attached to its own phase resource.
    FluidResource rhol = new FluidResource(Var.rhol, new ResourceDataBase[0]);
    rhol.addResource(Res.Liquid);
    FluidResource mul = new FluidResource(Var.mul, new ResourceDataBase[0]);
    mul.addResource(Res.Liquid);
    FluidResource rhog = new FluidResource(Var.rhog, new ResourceDataBase[]{Res.CalculateFromIdealGasLaw});
    rhog.addResource(Res.Gas);
    return new FluidResource[]{rhol, mul, rhog};
  }

  protected SolveHook[] getFluidModes() {
    // The feature lists itself as its only fluid mode, which routes solve decisions through
    // solveFor below.
    return new SolveHook[]{this};
  }

  protected FeatureHook[] getFeatureHooks() {
    // These feature hooks are returned whatever the turbulence setting: the system term, one phase
    // resource each for liquid and gas, and the wall turbulence source.
    return new FeatureHook[]{new SystemTerm(), new PhaseResource(Res.Liquid), new PhaseResource(Res.Gas), new WallTurbulenceSource()};
  }

  public LicenseType[] licenseRequirements() {
    return new LicenseType[0];
  }

  @Override
  public boolean solveFor(IAnalysisOperation op, IApplMode appl, ModelEntity compNode) {
    // Only Field nodes are checked. A field that TransportExpressions rejects for turbulence under
    // this operation is excluded from the solve, and every other node is decided by the
    // superclass.
    if(compNode instanceof Field) {
      AppContext ac = (AppContext)appl;
      Field mysField = (Field)compNode;
      if(!TransportExpressions.isAllowedForTurbulence(ac, mysField, op)) {
        return false;
      }
    }

    return super.solveFor(op, appl, compNode);
  }

  @Override
  protected EventHandler[] getEventHandlers(AppContext ctx, PhysicsFeature physicsFeature) {
    PressureFieldUpdateHook hook = new PressureFieldUpdateHook(physicsFeature);
    // The superclass handlers come first and the pressure hook is appended last, so the existing
    // handlers keep their order.
    return (EventHandler[])ArrayUtil.concat(new EventHandler[][]{super.getEventHandlers(ctx, physicsFeature), {hook}});
  }

  @Override
  public void postCreateInit(PhysicsFeature feature) {
    // The superclass initialisation runs first, and the pressure-field hook is then applied once
    // here, in addition to being registered as an event handler.
    super.postCreateInit(feature);
    (new PressureFieldUpdateHook(feature)).doHook();
  }

  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature physFeature, IApplMode mode) {
    AppContext ctx = (AppContext)mode;
    // The null check on the turbulence property comes first, so a model without that property is
    // treated as non-turbulent. Turbulent models get a NORMAL-size CFD mesh table on the feature's
    // selection; all others get COARSE.
    boolean isTurbulent = ctx.getProp(Res.TurbulenceProperty.name()) != null && ctx.getModelApplProp(Res.TurbulenceProperty.name()).getString(Res.TurbulenceModelType.name()).equals(Res.RANS.name());
    AutoMeshSuggestion suggestion = new AutoMeshSuggestion();
    if(isTurbulent) {
      suggestion.addPreferredTable(physFeature.selection(), PredefinedTables.CFD, Size.NORMAL);
    } else {
      suggestion.addPreferredTable(physFeature.selection(), PredefinedTables.CFD, Size.COARSE);
    }

    return suggestion;
  }

  public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext ctx) {
    return new TwoPhaseEquations2(ctx, studyFeature, true);
  }
}
