/*
 * Defines the exclusive wall boundary feature, which combines a mixture condition (no slip or
 * slip) with a dispersed-phase condition. Each time hooks are requested, it reads the current
 * settings and the turbulence property. From these it composes model and physics hooks out of
 * boundary, wall-function, variable-assign and dispersed-phase classes. A k-epsilon test is
 * repeated in both hook methods, and a broader RANS-only test in defineOptions and
 * getAutoMeshSuggestion, so option labels and mesh hints also follow the turbulence model.
 * DispersedPhaseBoundary and StandardBoundaryFeature add their own settings alongside this object.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.stdfeatures.StandardBoundaryFeature;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.transport.equations.BoundaryEquations;
import com.zentaria.transport.equations.InterfaceFluxEquations;
import com.zentaria.transport.boundary.FluidBoundaryFeature;
import com.zentaria.transport.boundary.NoSlipWallFunction;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.dispersed.DispersedConcentrationBc;
import com.zentaria.transport.dispersed.DispersedOutletBc;
import com.zentaria.transport.dispersed.DispersedPhaseBoundary;
import com.zentaria.transport.dispersed.DispersedPhaseFlux;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class WallFeature
  extends ApplFeatureImpl implements FeatureHook {
  public WallFeature(AppContext context) {
    super(TransportDB.Res.Wall.name(), TransportDB.Res.Wall
        .descr(), TransportDB.Res.Wall
        .shortName(), context);
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
    // True when the turbulence property uses the RANS k-epsilon model
    boolean kEpsilon = (context.getProp(TransportDB.Res.TurbulenceProperty.name()) != null && context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()) && context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.keps.name()));

    // The list is built in order: mixture-condition hooks first, then at most one dispersed-phase
    // hook. If neither setting matches any case, the result is an empty array.
    Vector vector = new Vector();
    // No slip with k-epsilon adds FluidBoundaryFeature(false), NoSlipWallFunction and an
    // assignment of ep_w, while no slip without k-epsilon only assigns ubnd. When the turbulence
    // property is absent, kEpsilon is false because the null check short-circuits the rest of the
    // test.
    if (feature.getString(TransportDB.Res.MixtureBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name())) {
      if (kEpsilon) {
        vector.add(new FluidBoundaryFeature(false));
        vector.add(new NoSlipWallFunction());
        vector.add(new VariableAssign(TransportDB.Var.ep_w));
      } else {
        vector.add(new VariableAssign(TransportDB.Var.ubnd));
      }
    } else if (feature.getString(TransportDB.Res.MixtureBoundaryCondition.name()).equals(TransportDB.Res.Slip.name())) {
      // Slip needs only the fluid boundary hook, with the same false argument.
      vector.add(new FluidBoundaryFeature(false));
    }
    if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name())
      .equals(TransportDB.Res.DispersedPhaseConcentration.name())) {
      vector.add(new DispersedConcentrationBc());
    } else if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name())
      .equals(TransportDB.Res.DispersedPhaseOutlet.name())) {
      vector.add(new DispersedOutletBc());
    } else if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name())
      .equals(TransportDB.Res.DispersedPhaseFlux.name())) {
      vector.add(new DispersedPhaseFlux());
    }
    // toArray with a sized ModelHook array returns that typed array; the cast only satisfies the
    // raw Vector's return type.
    return (ModelHook[]) vector.toArray(new ModelHook[vector.size()]);
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
    // Uses the same k-epsilon test as getModelHooks, repeated so that each call reflects the
    // current turbulence settings.
    boolean kEpsilon = (context.getProp(TransportDB.Res.TurbulenceProperty.name()) != null && context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()) && context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModel.name()).equals(TransportDB.Res.keps.name()));
    Vector<PhysicsHook> vector = new Vector();
    // Under no slip with k-epsilon, the ep_w assignment is added before NoSlipWallFunction;
    // without k-epsilon only ubnd is assigned. Slip adds no physics hook here.
    if (feature.getString(TransportDB.Res.MixtureBoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name())) {
      if (kEpsilon) {
        vector.add(new VariableAssign(TransportDB.Var.ep_w));
        vector.add(new NoSlipWallFunction());
      } else {
        vector.add(new VariableAssign(TransportDB.Var.ubnd));
      }
    }
    // Only the concentration and flux dispersed conditions add a physics hook here.
    if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name())
      .equals(TransportDB.Res.DispersedPhaseConcentration.name())) {
      vector.add(new DispersedConcentrationBc());
    } else if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition.name())
      .equals(TransportDB.Res.DispersedPhaseFlux.name())) {
      vector.add(new DispersedPhaseFlux());
    }

    return vector.<PhysicsHook>toArray(new PhysicsHook[vector.size()]);
  }

  public int[] getDimensions(AppContext context, int dimension) {
    // One below the highest space dimension, so the feature applies to boundaries, for example
    // faces in 3D and edges in 2D.
    return new int[] { context.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType() {
    // Exclusive type, unlike the contributing mass transfer feature.
    return IApplFeature.Type.EXCLUSIVE;
  }

  protected FeatureHook[] getFeatureHooks() {
    // Besides this object, DispersedPhaseBoundary (constructed with the Wall name) and
    // StandardBoundaryFeature contribute settings to the wall.
    return new FeatureHook[] { this, new DispersedPhaseBoundary(TransportDB.Res.Wall
          .name()), new StandardBoundaryFeature() };
  }

  public void defineDependencies(PropertyBuilder builder, AppContext context) {
    // Both choices use the group named by the BoundaryCondition description. One ties it to
    // MixtureBoundaryCondition being NoSlip or Slip, the other to DispersedPhaseBoundaryCondition
    // being DispersedPhaseConcentration.
    String groupName = VariableDB.ApiRes.BoundaryCondition.descr();
    builder.declareChoice(groupName, TransportDB.Res.MixtureBoundaryCondition.name(), new String[] {
          TransportDB.Res.NoSlip.name(),
          TransportDB.Res.Slip.name() }, false);

    builder.declareChoice(groupName, TransportDB.Res.DispersedPhaseBoundaryCondition.name(), new String[] {
          TransportDB.Res.DispersedPhaseConcentration.name() }, false);
  }

  public void setDefaults(PropertyBuilder builder, AppContext context) {
    // Only the mixture condition gets a default here, NoSlip; no default is set in this method for
    // the dispersed-phase condition.
    builder.setDefault(TransportDB.Res.MixtureBoundaryCondition.name(), TransportDB.Res.NoSlip
        .name());
  }

  public void defineGroups(PropertyBuilder builder, AppContext context) {}

  public void defineParameters(PropertyBuilder builder, AppContext context) {
    builder.setDescription(TransportDB.Res.MixtureBoundaryCondition
        .name(), TransportDB.Res.MixtureBoundaryCondition
        .descr());
  }

  public void defineOptions(PropertyBuilder builder, AppContext context) {
    // Only RANS is tested here, not k-epsilon, so any RANS model changes the no-slip label.
    boolean rans = (context.getProp(TransportDB.Res.TurbulenceProperty.name()) != null && context.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()));

    FlStringList names = new FlStringList(0); FlStringList descriptions = new FlStringList(0);

    // Slip is listed first and NoSlip second. The stored value of the second option is NoSlip in
    // both branches; only its description changes.
    names.add(TransportDB.Res.Slip.name());
    descriptions.add(TransportDB.Res.Slip.descr());

    // With RANS turbulence the no-slip option is labelled as wall functions
    if (rans) {
      names.add(TransportDB.Res.NoSlip.name());
      descriptions.add(TransportDB.Res.WallFunctions.descr());
    } else {
      names.add(TransportDB.Res.NoSlip.name());
      descriptions.add(TransportDB.Res.NoSlip.descr());
    }
    // Names and descriptions are passed as two rows paired by position.
    builder.setOptions(TransportDB.Res.MixtureBoundaryCondition.name(), new String[][] { names
          .toArray(), descriptions
          .toArray() });
  }

  public LicenseType[] licenseRequirements() {
    return new LicenseType[0];
  }

  @Override
  public DomainType[] getDomainTypes(int dimension, AppContext context) {
    // Both fluid and mixture domain types are accepted.
    return new DomainType[] { DomainType.FLUID, DomainType.MIXTURE };
  }

  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature, IApplMode mode) {
    AutoMeshSuggestion autoMeshSuggestion = new AutoMeshSuggestion();
    // Slip walls get an empty suggestion, so no preferred table or boundary layer is requested.
    if (feature.getString(TransportDB.Res.MixtureBoundaryCondition.name()).equals(TransportDB.Res.Slip
        .name())) {
      return autoMeshSuggestion;
    }
    // mode must be an AppContext here; any other IApplMode makes this cast throw
    // ClassCastException.
    AppContext appContext = (AppContext)mode;
    boolean rans = (appContext.getProp(TransportDB.Res.TurbulenceProperty.name()) != null && appContext.getModelApplProp(TransportDB.Res.TurbulenceProperty.name()).getString(TransportDB.Res.TurbulenceModelType.name()).equals(TransportDB.Res.RANS.name()));

    if (rans) {
      // Under RANS, the CFD table is used at FINER size, with a boundary layer built from the
      // arguments 5, 1.2 and 2.5.
      autoMeshSuggestion.addPreferredTable(feature.selection(),
          HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINER);
      autoMeshSuggestion.addBoundaryLayer(feature
          .getApplmode().selection(), feature
          .selection(), 5, 1.2D, 2.5D);
    } else {

      // Without RANS, the CFD table is used at FINE size, and the boundary layer arguments become
      // 2, 1.2 and 5.0.
      autoMeshSuggestion.addPreferredTable(feature.selection(),
          HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
      autoMeshSuggestion.addBoundaryLayer(feature
          .getApplmode().selection(), feature
          .selection(), 2, 1.2D, 5.0D);
    }
    return autoMeshSuggestion;
  }

  public StudyHandler createStudyHandler(StudyFeature study, PhysicsFeature feature, AppContext context) {
    // Both the boundary and the interface-flux equations are shown for the same study and feature.
    StudyHandler group = new StudyHandler();
    group.add(new BoundaryEquations(context, study, feature));
    group.add(new InterfaceFluxEquations(context, study, feature));
    return group;
  }
}
