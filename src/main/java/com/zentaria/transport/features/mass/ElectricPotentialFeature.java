/*
 * Defines a boundary condition that fixes the electric potential to a user-given value V0. The
 * class is its own feature hook and model hook. That is how defineEquations, which adds the
 * constraint, is reached: the feature appears in getModelHooks. Physics hooks only register the V0
 * variable. The property builder methods declare V0 and put it in an expanded group. The feature
 * is exclusive and is overwritten by the electric potential field.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.hooks.VariableHook;
import com.zentaria.applapi.stdfeatures.DefaultFeatureHook;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.ElectrolyteEquations;
import com.zentaria.transport.util.MassTransportDB.Res;
import com.zentaria.transport.util.MassTransportDB.Var;
import com.zentaria.util.license.LicenseType;

public class ElectricPotentialFeature extends ApplFeatureImpl
  implements FeatureHook, ModelHook
{
  public ElectricPotentialFeature(AppContext ctx)
  {
    super(Res.ElectricPotential.name(), Res.ElectricPotential
      .descr(), Res.ElectricPotential.shortName(), 
      ctx);
  }

  public ModelHook[] getModelHooks(PhysicsFeature feat, AppContext ctx) {
    // Puts a VariableHook for V0, with no variable assignments, before this. That way V0 exists
    // when this feature's defineEquations looks it up.
    return new ModelHook[] {
      new VariableHook(Var.V0, new Appl2Model.VarAssign[0]), this };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext ctx) {
    // Physics hooks only register V0; the constraint itself comes through the model hook path.
    return new PhysicsHook[] {
      new VariableHook(Var.V0, new Appl2Model.VarAssign[0]) };
  }

  public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
    // Takes the first dependent variable of the electric potential quantity, so at least one must
    // exist or indexing fails.
    VariableRef potential = model.getDependentVariables(PhysicalQuantityID.ELECTRICPOTENTIAL)[0];
    // The constraint expression is potential minus V0, which the constraint drives to zero on the
    // feature selection. It is tagged with the potential's field tag.
    model.addConstraint(potential.toExpression().minus(model.getVariable(Var.V0)), feature.selection(),
      VariableInfo.constraint(potential.fieldTag(), feature));
  }

  public void finish(Appl2Model model, AppContext ctx, PhysicsFeature feature) {
  }

  public int[] getDimensions(AppContext ctx, int physicsDim) {
    // One less than the largest space dimension, so the feature sits on boundaries.
    return new int[] { ctx.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  @Override
  public String[] getOverwrittenBy(IApplMode appMode, int spaceDim) {
    // Another electric potential feature on the same boundary replaces this one.
    return new String[] { PhysicalQuantityID.ELECTRICPOTENTIAL.toString() };
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    // Lists itself, so its property-builder methods run, followed by the default hook.
    return 
      new FeatureHook[] { this, new DefaultFeatureHook()};
  }

  public void defineDependencies(PropertyBuilder b, AppContext ctx)
  {
  }

  public void setDefaults(PropertyBuilder b, AppContext ctx)
  {
  }

  public void defineGroups(PropertyBuilder pb, AppContext ctx) {
    // The group shows V0 under the feature's description and opens expanded.
    pb.addGroup(Res.ElectricPotential.descr(), new String[] { Var.V0.name() })
      .expand();
  }

  public void defineParameters(PropertyBuilder pb, AppContext ctx) {
    pb.addVariable(Var.V0);
  }

  public void defineOptions(PropertyBuilder p, AppContext ctx)
  {
  }

  public LicenseType[] licenseRequirements()
  {
    // An empty array, so no license is required.
    return new LicenseType[0];
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature studyFeat, PhysicsFeature physFeat, AppContext ctx) {
	    return new ElectrolyteEquations(studyFeat, physFeat, ctx);
	  }

}
