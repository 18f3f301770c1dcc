/*
 * Defines the wall boundary feature on exterior and interior boundaries one dimension below the
 * largest space dimension. It offers five BoundaryCondition options, NoSlip by default. That
 * option string picks the model and physics hooks, which parameters are active, and whether the
 * auto-mesh suggestion adds a boundary layer. The feature supplies itself and a
 * StandardFeatureHook as its feature hooks.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureBase;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.stdfeatures.StandardFeatureHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.boundary.EddyViscosityModel;
import com.zentaria.transport.boundary.FluidBoundaryFeature;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.boundary.VelocityBoundaryCondition;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class WallBoundary extends ApplFeatureBase
  implements FeatureHook
{
  public WallBoundary(AppContext context, TransportDB.Res res)
    throws FlException
  {
    super(res, context);
  }

  public WallBoundary(AppContext context) throws FlException
  {
    super(TransportDB.Res.Wall, context);
  }

  /**
   * Returns one model hook for each recognised option and an empty array for any other string.
   * Slip uses the weak FluidBoundaryFeature unless ApplFeatureUtil.useConstraint reports
   * constraints, then ConstrainedVariable.
   */
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    Vector hooks = new Vector();

    if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name()))
    {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.ubnd));
    }
    else
    {
      if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.Slip.name()))
      {
        if (!ApplFeatureUtil.useConstraint(feature))
          hooks.add(new FluidBoundaryFeature(true));
        else
          hooks.add(new ConstrainedVariable());
      }
      else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.MovingWall.name()))
        hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.uwall));
      else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.LeakingWall.name()))
        hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.uleak));
      else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.SlidingWall.name())) {
        // SlidingWall pairs the eddy viscosity hook with ubnd, while its velocity condition comes
        // from the physics hook below.
        hooks.add(new EddyViscosityModel(true, TransportDB.Var.ubnd));
      }
    }

    return (ModelHook[])hooks.toArray(new ModelHook[hooks.size()]);
  }

  /**
   * Slip adds no physics hook; its behaviour comes from the model hook alone. NoSlip and
   * LeakingWall pass VarAssign.DEFAULT, while MovingWall uses VariableAssign's other constructor.
   */
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    Vector hooks = new Vector();

    if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NoSlip.name()))
    {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.ubnd, Appl2Model.VarAssign.DEFAULT));
    }
    else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.SlidingWall.name()))
      hooks.add(new VelocityBoundaryCondition());
    else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.MovingWall.name()))
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.uwall));
    else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.LeakingWall.name())) {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.uleak, Appl2Model.VarAssign.DEFAULT));
    }

    return (PhysicsHook[])hooks.toArray(new PhysicsHook[hooks.size()]);
  }

  public int[] getDimensions(AppContext context, int index)
  {
    // For a 3D model this gives 2 (faces), for 2D it gives 1 (edges).
    return new int[] { context.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  protected FeatureHook[] getFeatureHooks()
  {
    // Order matters only as the list of hooks consulted; this class supplies wall-specific
    // properties and StandardFeatureHook the common ones.
    return new FeatureHook[] { this, new StandardFeatureHook() };
  }

  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
    // Each velocity parameter is active only for the option that uses it, so the inputs shown
    // follow the chosen BoundaryCondition.
    builder.setActivation(TransportDB.Var.uwall.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { TransportDB.Res.MovingWall.name() }, false);
    builder.setActivation(TransportDB.Var.uleak.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { TransportDB.Res.LeakingWall.name() }, false);
    builder.setActivation(TransportDB.Var.uvw.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { TransportDB.Res.SlidingWall.name() }, false);
    builder.setActivation(TransportDB.Var.uvwwall.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { TransportDB.Res.SlidingWall.name() }, false);
    if (context.isAxisymmetric())
    {
      // In axisymmetric models vw also needs SwirlFlow set to "1" besides SlidingWall.
      ParamActivator[] activators = { new ParamActivator(TransportDB.Res.SwirlFlow.name(), new String[] { "1" }, TransportDB.Res.SwirlFlow.name()) };

      builder.setActivationWithActivators(TransportDB.Var.vw.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { TransportDB.Res.SlidingWall.name() }, activators, false);
    }
    else
    {
      // "never" matches no allowed option, so vw stays inactive outside axisymmetric models.
      builder.setActivation(TransportDB.Var.vw.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { "never" }, false);
    }
    // ak is active for every option except SlidingWall; an below also leaves out Slip.
    builder.setActivation(VariableDB.ApiRes.ak.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { TransportDB.Res.MovingWall.name(), TransportDB.Res.NoSlip.name(), TransportDB.Res.Slip.name(), TransportDB.Res.LeakingWall.name() }, false);

    builder.setActivation(VariableDB.ApiRes.an.name(), TransportDB.Res.BoundaryCondition.name(), new String[] { TransportDB.Res.MovingWall.name(), TransportDB.Res.NoSlip.name(), TransportDB.Res.LeakingWall.name() }, false);
  }

  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    builder.setDefault(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.NoSlip.name());
  }

  public void defineGroups(PropertyBuilder builder, AppContext context)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    // True only when the SwirlFlow property exists and equals "1"; the null check guards the
    // property lookup.
    boolean swirlFlow = (context.getProp(TransportDB.Res.SwirlFlow.name()) != null) && (context.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1")) ;

    builder.setDescription(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.BoundaryCondition.descr());
    ParamSpec uvwSpec = builder.addVariableParam(TransportDB.Var.uvw);
    builder.addVariableParam(TransportDB.Var.vw);
    builder.addVariableParam(TransportDB.Var.uvwwall);
    ParamSpec uwallSpec = builder.addVariableParam(TransportDB.Var.uwall);
    ParamSpec uleakSpec = builder.addVariableParam(TransportDB.Var.uleak);
    // With swirl, uwall and uleak are shown in full and uvw takes the axisymmetric description.
    if (swirlFlow) {
      uwallSpec.setShowFull(true);
      uleakSpec.setShowFull(true);
      uvwSpec.setDescr(TransportDB.Res.uvwaxi.descr());
    }
  }

  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    // Names and descriptions are added in pairs so index i of each list describes the same option;
    // the add order is the order of allowed values.
    FlStringList names = new FlStringList(0);
    FlStringList descriptions = new FlStringList(0);
    names.add(TransportDB.Res.Slip.name());
    descriptions.add(TransportDB.Res.Slip.descr());
    names.add(TransportDB.Res.NoSlip.name());
    descriptions.add(TransportDB.Res.NoSlip.descr());
    names.add(TransportDB.Res.SlidingWall.name());
    descriptions.add(TransportDB.Res.SlidingWall.descr());
    names.add(TransportDB.Res.MovingWall.name());
    descriptions.add(TransportDB.Res.MovingWall.descr());
    names.add(TransportDB.Res.LeakingWall.name());
    descriptions.add(TransportDB.Res.LeakingWall.descr());
    builder.setAllowedValues(TransportDB.Res.BoundaryCondition.name(), new String[][] { names.toArray(), descriptions.toArray() });
  }

  @Override
  public DomainType[] getDomainTypes(int index, AppContext context)
  {
    // Both exterior and interior boundaries can carry a wall.
    return new DomainType[] { DomainType.EXTERIOR_BOUNDARY, DomainType.INTERIOR_BOUNDARY };
  }

  public LicenseType[] licenseRequirements()
  {
    // An empty array means no license is required.
    return new LicenseType[0];
  }

  /**
   * Slip walls get an empty suggestion. Every other option asks for the CFD table and a boundary
   * layer on the feature's selection, built with the physics interface's selection.
   */
  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature feature, IApplMode mode)
  {
    AutoMeshSuggestion suggestion = new AutoMeshSuggestion();

    if (!feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.Slip.name()))
    {
        // Assumes the mode passed in is an AppContext.
        AppContext context = (AppContext)mode;
        // True only if StokesFlowProp exists and its StokesBrinkmanProp value is "1".
        boolean stokesBrinkman = (context.getProp(TransportDB.Res.StokesFlowProp.name()) != null) && (context.getModelApplProp(TransportDB.Res.StokesFlowProp.name()).getParamValue(TransportDB.Res.StokesBrinkmanProp.name()).getString().equals("1"));

      if (stokesBrinkman)
      {
        // Stokes-Brinkman uses the NORMAL table size and 2 boundary layers.
        suggestion.addPreferredTable(feature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.NORMAL);
        suggestion.addBoundaryLayer(feature.getApplmode().selection(), feature.selection(), 2, 1.2D, 5.0D);
      }
      else
      {
        // Otherwise the table size is FINE and 3 layers are used.
        suggestion.addPreferredTable(feature.selection(), HAutoTable.PredefinedTables.CFD, HAutoTable.Size.FINE);
        suggestion.addBoundaryLayer(feature.getApplmode().selection(), feature.selection(), 3, 1.2D, 4.0D);
      }
    }
    return suggestion;
  }
}
