/*
 * Sets the initial level-set value phi0 and constrains the level-set variable to it, either on its
 * own or inside a two-phase level-set flow model. In standalone mode the parameter, variable and
 * constraint are always created. Otherwise the parameter is described as the volume fraction of
 * fluid 2, is only visible when MultiphaseFlowModel is TwoPhaseFlowLevelSet, and the variable and
 * constraint are only created in that case. defineEquations reads phi0 back through
 * model.variable, so its condition must stay the same as the one in defineVariables.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class LevelSetSetup implements ModelHook, FeatureHook, PhysicsHook
{
  /**
   * Unboxed in every hook that reads it, so a null value throws NullPointerException.
   */
  private Boolean standalone;
  
  public LevelSetSetup(Boolean standalone)
  {
    this.standalone = standalone;
  }

  public void defineDependencies(PropertyBuilder builder, AppContext appContext)
  {
    if (!this.standalone.booleanValue()) {
      // phi0 is kept only while MultiphaseFlowModel is TwoPhaseFlowLevelSet.
      builder.addModelDependency(appContext, TransportDB.Res.MultiphaseProperty.name(), TransportDB.Var.phi0.name(), TransportDB.Res.MultiphaseFlowModel.name(), new String[] { TransportDB.Res.TwoPhaseFlowLevelSet.name() }, false);
    }
  }

  public void setDefaults(PropertyBuilder builder, AppContext appContext)
  {
  }

  public void defineGroups(PropertyBuilder builder, AppContext appContext)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext appContext)
  {
    if (this.standalone.booleanValue()) {
      builder.declareQuantityParam(TransportDB.Var.phi0.name(), TransportDB.Var.phi0.descr(), PhysicalQuantityID.LEVELSETVARIABLE);
    } else {
      builder.declareQuantityParam(TransportDB.Var.phi0.name(), TransportDB.Res.VolumeFractionOfFluid2.descr(), PhysicalQuantityID.LEVELSETVARIABLE);
    }
  }

  public void defineOptions(PropertyBuilder builder, AppContext appContext)
  {
  }

  public void defineVariables(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
    if (this.standalone.booleanValue()) {
      // The parameter value is read as an expression string and defined as phi0 on the feature
      // selection.
      Expression phi0Expr = new Expression(feature.getParamValue(TransportDB.Var.phi0.name()).getString());
      model.defineVariable(TransportDB.Var.phi0, phi0Expr, feature.selection(), new Appl2Model.VarAssign[0]);
    }
    else if (appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name())
      .equals(TransportDB.Res.TwoPhaseFlowLevelSet.name()))
    {
      Expression phi0Expr = new Expression(feature.getParamValue(TransportDB.Var.phi0.name()).getString());
      model.defineVariable(TransportDB.Var.phi0, phi0Expr, feature.selection(), new Appl2Model.VarAssign[0]);
    }
  }

  public void defineEquations(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
    if (this.standalone.booleanValue()) {
      VariableRef levelSetVariable = model.dependentVariable(PhysicalQuantityID.LEVELSETVARIABLE, new String[0]);
      Expression phi0Expr = model.variable(TransportDB.Var.phi0);
      // The residual is phi0 minus the level-set variable, so the constraint holds the level set
      // equal to phi0.
      Expression er = levelSetVariable.negate().plus(phi0Expr);
      // With variable constraint force, the force is the negated test function of the level-set
      // variable; otherwise it is the test function of the residual itself.
      if (ApplFeatureUtil.useVariableConstraintForce(feature)) {
        model.addConstraint(er, levelSetVariable.negate().test(), feature.selection(), VariableInfo.constraint(levelSetVariable.fieldName(), feature));
      } else {
        model.addConstraint(er, er.test(), feature.selection(), VariableInfo.constraint(levelSetVariable.fieldName(), feature));
      }
    }
    else if (appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name())
      .equals(TransportDB.Res.TwoPhaseFlowLevelSet.name()))
    {
      VariableRef levelSetVariable = model.dependentVariable(PhysicalQuantityID.LEVELSETVARIABLE, new String[0]);
      Expression phi0Expr = model.variable(TransportDB.Var.phi0);
      Expression er = levelSetVariable.negate().plus(phi0Expr);
      if (ApplFeatureUtil.useVariableConstraintForce(feature)) {
        model.addConstraint(er, levelSetVariable.negate().test(), feature.selection(), VariableInfo.constraint(levelSetVariable.fieldName(), feature));
      } else {
        model.addConstraint(er, er.test(), feature.selection(), VariableInfo.constraint(levelSetVariable.fieldName(), feature));
      }
    }
  }

  public void finish(Appl2Model model, AppContext appContext, PhysicsFeature feature)
  {
  }
}
