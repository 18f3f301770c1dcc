/*
 * Sets boundary values for RANS turbulence variables and adds their weak terms, and declares the
 * user parameters that drive them. defineVariables defines ep0, k0 and om0 directly as parameters,
 * or derives them from intensity, length scale and reference speed. defineEquations reads k0 and
 * ep0 or om0 back by name, so it relies on defineVariables having defined them. The
 * PropertyBuilder methods declare several things: which parameter appears under which option and
 * model, the defaults, the descriptions, and the allowed option values.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.VariableScope;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.transport.util.TurbulentFluxes;

public class RansTurbulence
  implements ModelHook, FeatureHook, PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext ctx, PhysicsFeature feature)
  {
    TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;
    if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    {
      TurbulenceProperty turbProp = (TurbulenceProperty)ctx.getProp(TransportDB.Res.TurbulenceProperty.name());
      turbModel = turbProp.getRansModel(ctx);
    }
    LocalSelection selection = feature.selection();
    // Each of these parameters is defined only when it is active on the feature.
    if (feature.isActive(TransportDB.Var.ep0.name())) {
      model.defineParameter(TransportDB.Var.ep0.name(), feature, model.varOptions().doPlot(false));
    }
    if (feature.isActive(TransportDB.Var.k0.name())) {
      model.defineParameter(TransportDB.Var.k0.name(), feature, model.varOptions().doPlot(false));
    }
    if (feature.isActive(TransportDB.Var.om0.name())) {
      model.defineParameter(TransportDB.Var.om0.name(), feature, model.varOptions().doPlot(false));
    }
    if (feature.getString(TransportDB.Res.RANSVarOption.name()).equals(TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name()))
    {
      Expression ITExpr = model.defineParameter(TransportDB.Var.IT.name(), feature, model.varOptions().doPlot(false));
      
      Expression LTExpr = model.defineParameter(TransportDB.Var.LT.name(), feature, model.varOptions().doPlot(false));
      
      // UrefExpr already holds Uref squared. With the defaults IT=0.005 and Uref=1 m/s, k0 =
      // 3*0.005^2*1/2 = 3.75e-5 m^2/s^2.
      Expression UrefExpr = 
        model.defineParameter(TransportDB.Var.Uref.name(), feature, model.varOptions().doPlot(false)).pow("2");
      
      // k0 = 3/2 * IT^2 * Uref^2
      Expression k0Expr = ITExpr.pow("2").times("3").times(UrefExpr).over("2");
      model.defineVariable(TransportDB.Var.k0, k0Expr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
      // No case exists for other models, so they get only k0 from this option.
      switch (turbModel)
      {
      case keps: 
      case lowRekeps: 
        // ep0 = C_mu^(3/4) * k0^(3/2) / LT
        Expression ep0Expr = model.getVariable(TransportDB.Var.C_mu).pow("3/4").times(k0Expr.pow("3/2")).divide(LTExpr);
        
        // With the default LT of 0.1 m, ep0 is C_mu^(3/4)*k0^(3/2)*10 per metre.
        model.defineVariable(TransportDB.Var.ep0, ep0Expr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
        
        break;
      case komega: 
        // om0 = sqrt(k0) / (beta0s^(1/4) * LT)
        Expression beta0sExpr = model.getVariable(TransportDB.Var.beta0s);
        // With the default LT this divides sqrt(k0) by 0.1*beta0s^(1/4).
        Expression om0Expr = k0Expr.apply("sqrt").divide(beta0sExpr.pow("1/4").times(LTExpr));
        model.defineVariable(TransportDB.Var.om0, om0Expr, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.f });
      }
    }
  }
  
  /**
   * Returns without adding anything when there is no velocity variable or no k-epsilon or k-omega
   * model.
   */
  public void defineEquations(Appl2Model model, AppContext ctx, PhysicsFeature feature)
  {
    TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;
    if (ctx.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    {
      TurbulenceProperty turbProp = (TurbulenceProperty)ctx.getProp(TransportDB.Res.TurbulenceProperty.name());
      turbModel = turbProp.getRansModel(ctx);
    }
    VariableRef velocity = model.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
    if (velocity == null) {
      return;
    }
    SpaceDim sDim = ctx.getSDim(model.geometry());
    // The mesh velocity, subtracted from the fluid velocity only in a moving frame.
    Expression nSDimsExpr = sDim.meshVelocity();
    String spVarSuffix = ctx.getFrame(FrameType.spatial).varNameSuffix();
    TurbulentFluxes.CellContext cellCtx = new TurbulentFluxes.CellContext();
    cellCtx.selection = feature.selection();
    cellCtx.velocity = velocity;
    // cellCtx gathers the inputs for TurbulentFluxes: the selection, the velocity, this mesh API
    // variable, rho, mu, and a spatial-frame mesh expression scoped to the velocity field under
    // the "root." prefix.
    cellCtx.weight = model.getApiVariable(VariableDB.ApiVar.a, "mesh", cellCtx.selection);
    
    String[] depFields = { PhysicalQuantityID.VELOCITY.fieldName() };
    cellCtx.diffusivity = model.getVariable(TransportDB.Var.rho, depFields);
    
    cellCtx.viscosity = model.getVariable(TransportDB.Var.mu, depFields);
    
    cellCtx.sourceTerm = new Expression(model.variableContext(), 
      new VariableScope(ctx, depFields)
      .withPrefix("root."), 
      GeomMeshVariables.GMVar.d.name() + spVarSuffix, 
      GeomMeshVariables.GMVar.d.size());
    
    Expression convectVel = sDim.isMovingFrame() ? cellCtx.velocity.minus(nSDimsExpr) : cellCtx.velocity;
    // rho times the convective velocity, dotted with the mesh API variable; its sign gates the
    // residual below.
    Expression convTerm = cellCtx.diffusivity.times(convectVel).dot(cellCtx.weight);
    Expression[] fluxTerms = null;
    // k-epsilon variants pass k0 and ep0, and k-omega passes k0 and om0; every other model
    // returns.
    switch (turbModel)
    {
    case keps: 
    case lowRekeps: 
      Expression[] turbVars = { model.getVariable(TransportDB.Var.k0), model.getVariable(TransportDB.Var.ep0) };
      
      fluxTerms = TurbulentFluxes.buildKEpsilonExteriorFluxes(
        model, ctx, feature, cellCtx, turbVars, convTerm, "");
      break;
    case komega: 
      Expression[] turbVars0 = { 
        model.getVariable(TransportDB.Var.k0), 
        model.getVariable(TransportDB.Var.om0) };
      fluxTerms = TurbulentFluxes.buildKOmegaExteriorFluxes(
        model, ctx, feature, cellCtx, turbVars0, convTerm, "");
      break;
    default:
      return;
    }
    // Applied only where the normal mass flux is negative
    Expression resT = ExprUtil.function("if", new Expression[] { convTerm
      .compare("<", new Expression("0")), fluxTerms[0]
      .plus(fluxTerms[1]), 
      
      new Expression("0") });
    
    // For example, a convTerm of -2 adds fluxTerms[0]+fluxTerms[1], while a convTerm of 0 or more
    // adds 0.
    model.addWeakContribution(resT, cellCtx.selection, new boolean[] { true });
  }
  
  public void finish(Appl2Model model, AppContext ctx, PhysicsFeature feature) {}
  
  /**
   * Three activators: every RANS model, the k-epsilon variants only, and k-omega only. IT, LT and
   * Uref belong to the length-scale option; k0, ep0 and om0 belong to the variables option. Only
   * Uref has no model activator.
   */
  public void defineDependencies(PropertyBuilder propB, AppContext ctx)
  {
    ParamActivator[] rANSModel = { 
      new ParamActivator(TransportDB.Res.TurbulenceModel
      .name(), new String[] { TransportDB.Res.keps.name(), 
      TransportDB.Res.lowRekeps.name(), 
      TransportDB.Res.komega.name() }, 
      TransportDB.Res.TurbulenceProperty
      .name()) };
    ParamActivator[] epsRANSModel = { 
      new ParamActivator(TransportDB.Res.TurbulenceModel
      .name(), new String[] { TransportDB.Res.keps.name(), 
      TransportDB.Res.lowRekeps.name() }, 
      TransportDB.Res.TurbulenceProperty
      .name()) };
    ParamActivator[] omegaRANSModel = { 
      new ParamActivator(TransportDB.Res.TurbulenceModel
      .name(), new String[] { TransportDB.Res.komega
      .name() }, TransportDB.Res.TurbulenceProperty
      .name()) };
    propB.addDependentParam(TransportDB.Var.IT
      .name(), 
      TransportDB.Res.RANSVarOption.name(), 
      new String[] { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity
      .name() }, 
      rANSModel, false);
    propB.addDependentParam(TransportDB.Var.LT
      .name(), 
      TransportDB.Res.RANSVarOption.name(), 
      new String[] { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity
      .name() }, 
      rANSModel, false);
    propB.addDependentParam(TransportDB.Var.k0
      .name(), 
      TransportDB.Res.RANSVarOption.name(), 
      new String[] { TransportDB.Res.SpecifyTurbulenceVariables
      .name() }, 
      rANSModel, false);
    propB.addDependentParam(TransportDB.Var.ep0
      .name(), 
      TransportDB.Res.RANSVarOption.name(), 
      new String[] { TransportDB.Res.SpecifyTurbulenceVariables
      .name() }, 
      epsRANSModel, false);
    propB.addDependentParam(TransportDB.Var.om0
      .name(), 
      TransportDB.Res.RANSVarOption.name(), 
      new String[] { TransportDB.Res.SpecifyTurbulenceVariables
      .name() }, 
      omegaRANSModel, false);
    propB.addDependentParam(TransportDB.Var.Uref
      .name(), 
      TransportDB.Res.RANSVarOption.name(), 
      new String[] { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity
      .name() }, 
      false);
    // The RANSVarOption choice itself appears only when one of the three RANS models is selected.
    propB.addActivation(ctx, 
      TransportDB.Res.RANSVarOption.name(), 
      rANSModel[0], false);
  }
  
  public void setDefaults(PropertyBuilder propB, AppContext ctx)
  {
    // The default option is length scale and intensity, so the k0, ep0 and om0 defaults take
    // effect only after the option is switched.
    propB.setDefault(TransportDB.Var.IT.name(), "0.005");
    propB.setDefault(TransportDB.Var.LT.name(), "0.1[m]");
    propB.setDefault(TransportDB.Var.k0.name(), "2.5e-3[m^2/s^2]");
    propB.setDefault(TransportDB.Var.ep0.name(), "1.1e-4[m^2/s^3]");
    propB.setDefault(TransportDB.Var.om0.name(), "0.5[1/s]");
    propB.setDefault(TransportDB.Res.RANSVarOption.name(), 
      TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity
      .name());
    propB.setDefault(TransportDB.Var.Uref.name(), "1[m/s]");
  }
  
  public void defineGroups(PropertyBuilder propB, AppContext ctx) {}
  
  public void defineParameters(PropertyBuilder propB, AppContext ctx)
  {
    propB.setDescription(TransportDB.Res.RANSVarOption.name(), 
      TransportDB.Res.RANSVarOption.descr());
    propB.addDescription(TransportDB.Var.IT);
    propB.addDescription(TransportDB.Var.LT);
    propB.addDescription(TransportDB.Var.k0);
    propB.addDescription(TransportDB.Var.ep0);
    propB.addDescription(TransportDB.Var.om0);
    propB.addDescription(TransportDB.Var.Uref);
  }
  
  public void defineOptions(PropertyBuilder propB, AppContext ctx)
  {
    // The first row holds the allowed values and the second their descriptions, in the same order.
    propB.setAllowedValues(TransportDB.Res.RANSVarOption.name(), 
      new String[][] {
      { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity
      .name(), 
      TransportDB.Res.SpecifyTurbulenceVariables
      .name() }, 
      { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.
      descr(), 
      TransportDB.Res.SpecifyTurbulenceVariables
      .descr() } });
  }
}
