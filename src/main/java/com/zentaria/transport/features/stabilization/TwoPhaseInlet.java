/*
 * Configures a boundary inlet for a two-phase transport model, where the user picks whether the
 * mixture, only the continuous phase or only the dispersed phase enters. The PropertyBuilder
 * methods declare this choice, a wall condition for each phase and the inlet variables, then group
 * the settings and tie each group's visibility to the choice. When the model is built,
 * getModelHooks and getPhysicsHooks read the same settings and branch the same way. The no-slip
 * constraint emitted among the model hooks uses ubnd, which exists only because the physics hooks
 * add this feature and so run defineVariables. A change to one branching method must be mirrored
 * in the other.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.stdfeatures.StdFeatureDependency;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.TwoPhaseEquations;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.dispersed.DispersedConcentrationBc;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class TwoPhaseInlet
  extends ApplFeatureImpl
  implements FeatureHook, PhysicsHook
{
  public TwoPhaseInlet(AppContext context)
  {
    super(TransportDB.Res.Inlet.name(), TransportDB.Res.Inlet.descr(), TransportDB.Res.Inlet.shortName(), context);
  }
  
  /**
   * uc0 and ud0 are the values the VariableAssign hooks later impose on the continuous and
   * dispersed velocities; the three properties hold the choices that getModelHooks and
   * getPhysicsHooks compare by name.
   */
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.addProperty(TransportDB.Res.TwoPhaseInletType
      .name(), TransportDB.Res.TwoPhaseInletType
      .descr());
    builder.addProperty(TransportDB.Res.ContinuousPhaseBoundaryCondition.name(), TransportDB.Res.ContinuousPhaseBoundaryCondition
      .descr());
    builder.addProperty(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), TransportDB.Res.DispersedPhaseBoundaryCondition
      .descr());
    builder.addVariable(TransportDB.Var.uc0);
    builder.addVariable(TransportDB.Var.ud0);
    builder.addVariable(TransportDB.Var.phid0);
  }
  
  /**
   * Each setChoices call takes two parallel arrays, internal names first and display descriptions
   * second, matched by position; reordering one array without the other pairs each label with the
   * wrong value.
   */
  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    builder.setChoices(TransportDB.Res.TwoPhaseInletType
      .name(), new String[][] {new String[] { TransportDB.Res.Mixture
      .name(), TransportDB.Res.ContinuousPhase
      .name(), TransportDB.Res.DispersedPhase

      .name() }, 
      new String[] { TransportDB.Res.Mixture
      .descr(), TransportDB.Res.ContinuousPhase
      .descr(), TransportDB.Res.DispersedPhase

      .descr() } });
    

    builder.setChoices(TransportDB.Res.ContinuousPhaseBoundaryCondition.name(), new String[][] { { TransportDB.Res.NoSlip
      .name(), TransportDB.Res.Slip
      .name() }, { TransportDB.Res.NoSlip
      .descr(), TransportDB.Res.Slip
      .descr() } });
    

    builder.setChoices(TransportDB.Res.DispersedPhaseBoundaryCondition.name(), new String[][] { { TransportDB.Res.NoSlip
      .name(), TransportDB.Res.Slip
      .name() }, { TransportDB.Res.NoSlip
      .descr(), TransportDB.Res.Slip
      .descr() } });
  }
  
  /**
   * With Mixture as the default, both inlet subgroups are shown and both wall subgroups are
   * hidden. NoSlip is the wall default, so switching the type alone leads getModelHooks to emit
   * the ubnd constraint.
   */
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    builder.setDefault(TransportDB.Res.TwoPhaseInletType
      .name(), TransportDB.Res.Mixture
      .name());
    builder.setDefault(TransportDB.Res.ContinuousPhaseBoundaryCondition
      .name(), TransportDB.Res.NoSlip
      .name());
    builder.setDefault(TransportDB.Res.DispersedPhaseBoundaryCondition
      .name(), TransportDB.Res.NoSlip
      .name());
  }
  
  /**
   * Subgroups get fixed string names because the two phase sections below and every rule in
   * defineDependencies refer to them by those names; renaming one means changing all its uses.
   */
  public void defineGroups(PropertyBuilder builder, AppContext context)
  {
    builder.addGroup(TransportDB.Res.TwoPhaseInletType
      .descr(), new String[] { TransportDB.Res.TwoPhaseInletType
      .name() }).markSection();
    builder.addGroup("ContInlet", new String[] { TransportDB.Var.uc0

      .name() }).markSubgroup();
    builder.addGroup("ContWall", new String[] { TransportDB.Res.ContinuousPhaseBoundaryCondition

      .name() }).markSubgroup();
    builder.addGroup("DispInlet", new String[] { TransportDB.Var.ud0

      .name(), TransportDB.Var.phid0

      .name() }).markSubgroup();
    builder.addGroup("DispWall", new String[] { TransportDB.Res.DispersedPhaseBoundaryCondition

      .name() }).markSubgroup();
    builder.addGroup(TransportDB.Res.ContinuousPhase
      .descr(), new String[] { "ContInlet", "ContWall" }).markSection();
    builder.addGroup(TransportDB.Res.DispersedPhase
      .descr(), new String[] { "DispInlet", "DispWall" }).markSection();
  }
  
  /**
   * Each rule shows a subgroup only for the listed inlet types. Trace for ContinuousPhase:
   * ContInlet and DispWall are shown, while DispInlet and ContWall are hidden. The visible wall
   * group always belongs to the phase that does not enter.
   */
  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
    builder.setVisibleWhen(context, "ContInlet", TransportDB.Res.TwoPhaseInletType
      .name(), new String[] { TransportDB.Res.Mixture.name(), TransportDB.Res.ContinuousPhase

      .name() }, 
      false);
    


    builder.setVisibleWhen(context, "ContWall", TransportDB.Res.TwoPhaseInletType
      .name(), new String[] { TransportDB.Res.DispersedPhase
      .name() }, false);
    


    builder.setVisibleWhen(context, "DispInlet", TransportDB.Res.TwoPhaseInletType
      .name(), new String[] { TransportDB.Res.Mixture.name(), TransportDB.Res.DispersedPhase

      .name() }, 
      false);
    


    builder.setVisibleWhen(context, "DispWall", TransportDB.Res.TwoPhaseInletType
      .name(), new String[] { TransportDB.Res.ContinuousPhase
      .name() }, false);
  }
  
  /**
   * The feature lives one dimension below the largest spatial dimension: a 3D model gives 2
   * (faces), and a 2D model gives 1 (edges). This matches the BOUNDARY domain type below.
   */
  protected int[] getDimensions(AppContext context, int index)
  {
    return new int[] { context.getSDimMax() - 1 };
  }
  
  @Override
  public DomainType[] getDomainTypes(int dimension, AppContext context)
  {
    return new DomainType[] { DomainType.BOUNDARY };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    Vector hooks = new Vector();
    // The mixture inlet prescribes both velocities and the dispersed concentration condition, so
    // no wall condition applies.
    if (feature.getString(TransportDB.Res.TwoPhaseInletType.name()).equals(TransportDB.Res.Mixture.name()))
    {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.uc0));
      
      // The overloads taking "d" are the ones paired with ud0 and with the dispersed-phase wall
      // setting throughout this class.
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", TransportDB.Var.ud0));
      
      hooks.add(new DispersedConcentrationBc());
    }
    else if (feature.getString(TransportDB.Res.TwoPhaseInletType
      .name()).equals(TransportDB.Res.ContinuousPhase.name()))
    {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.uc0));
      
      // If the dispersed wall setting matches neither NoSlip nor Slip, no hook is added for that
      // velocity. This branch also adds no DispersedConcentrationBc, unlike the other two.
      if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition
        .name()).equals(TransportDB.Res.NoSlip.name()))
      {
        // The constraint sets the dispersed velocity to ubnd. ubnd is defined only when
        // getPhysicsHooks adds this feature under the same condition, so the two checks must stay
        // identical.
        hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", TransportDB.Var.ubnd, Appl2Model.VarAssign.CONSTRAINT));
      }
      else if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition
        .name()).equals(TransportDB.Res.Slip.name()))
      {
        hooks.add(new ConstrainedVariable(PhysicalQuantityID.VELOCITY, "d"));
      }
    }
    else if (feature.getString(TransportDB.Res.TwoPhaseInletType
      .name()).equals(TransportDB.Res.DispersedPhase.name()))
    {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", TransportDB.Var.ud0));
      if (feature.getString(TransportDB.Res.ContinuousPhaseBoundaryCondition
        .name()).equals(TransportDB.Res.NoSlip.name()))
      {
        // This is the continuous-phase counterpart of the constraint above, and it relies on the
        // same ubnd definition.
        hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.ubnd, Appl2Model.VarAssign.CONSTRAINT));
      }
      else if (feature.getString(TransportDB.Res.ContinuousPhaseBoundaryCondition
        .name()).equals(TransportDB.Res.Slip.name()))
      {
        hooks.add(new ConstrainedVariable(PhysicalQuantityID.VELOCITY));
      }
      hooks.add(new DispersedConcentrationBc());
    }
    // Copying into a ModelHook array requires every added object to be a ModelHook, or toArray
    // throws ArrayStoreException. An inlet type matching none of the three names yields an empty
    // array.
    return (ModelHook[])hooks.toArray(new ModelHook[hooks.size()]);
  }
  
  /**
   * This method mirrors getModelHooks branch for branch. The Slip cases add nothing here because
   * their ConstrainedVariable hooks are needed only among the model hooks.
   */
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    Vector hooks = new Vector();
    if (feature.getString(TransportDB.Res.TwoPhaseInletType.name()).equals(TransportDB.Res.Mixture.name()))
    {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.uc0));
      
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", TransportDB.Var.ud0));
      
      hooks.add(new DispersedConcentrationBc());
    }
    else if (feature.getString(TransportDB.Res.TwoPhaseInletType
      .name()).equals(TransportDB.Res.ContinuousPhase.name()))
    {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, TransportDB.Var.uc0));
      
      if (feature.getString(TransportDB.Res.DispersedPhaseBoundaryCondition
        .name()).equals(TransportDB.Res.NoSlip.name()))
      {
        // this feature defines ubnd, used by the no-slip constraint
        hooks.add(this);
      }
    }
    else if (feature.getString(TransportDB.Res.TwoPhaseInletType
      .name()).equals(TransportDB.Res.DispersedPhase.name()))
    {
      hooks.add(new VariableAssign(PhysicalQuantityID.VELOCITY, "d", TransportDB.Var.ud0));
      if (feature.getString(TransportDB.Res.ContinuousPhaseBoundaryCondition
        .name()).equals(TransportDB.Res.NoSlip.name()))
      {
        // This is the same ubnd registration as in the continuous-phase branch. It must stay in
        // step with the continuous no-slip constraint in getModelHooks.
        hooks.add(this);
      }
      hooks.add(new DispersedConcentrationBc());
    }
    return (PhysicsHook[])hooks.toArray(new PhysicsHook[hooks.size()]);
  }
  
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.TRANSPORT };
  }
  
  /**
   * Returning this lets the framework call defineVariables; the second hook adds a standard
   * dependency built from VariableDB.ApiRes.ap.
   */
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this, new StdFeatureDependency(VariableDB.ApiRes.ap.name()) };
  }
  
  /**
   * ubnd is a vector expression with one component per spatial-frame dimension, so a 3D model
   * gives three components, the size of the velocity it constrains. It is limited to the feature's
   * selection and kept out of plots.
   */
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    model.defineVariable(TransportDB.Var.ubnd, ExprUtil.vectorExpression(context.getSDim(FrameType.spatial)), feature
      .selection(), model
      
      .variableOptions().doPlot(false));
  }
  
  /**
   * The equation display is built from the study as well as the feature, so what it shows can
   * depend on the active study.
   */
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context)
  {
    return new TwoPhaseEquations(context, study, feature);
  }
}
