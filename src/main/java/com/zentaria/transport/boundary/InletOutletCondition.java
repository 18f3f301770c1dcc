/*
 * Builds an inlet or outlet flow boundary condition. defineVariables derives the normal flow V0,
 * builds a fan, grill or pump pressure from whichever curve parameter is active, and stores the
 * resulting boundary pressure as p0. defineEquations then constrains the pressure dependent
 * variable to p0, so it reads the variable the first method defined. The inlet flag fixes the
 * velocity and depth variables and the sign rules used throughout.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.FunctionFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.methods.ArrayUtil;

public class InletOutletCondition
  implements ModelHook, PhysicsHook
{
  /**
   * Suffix handed to the suffixed depth variable and the frame velocity variable definitions.
   */
  private String suffix;
  private boolean inlet;
  private VariableDataBase velocityVar;
  private VariableDataBase depthVar;
  
  /**
   * inlet is unboxed, so a null Boolean throws NullPointerException. true selects Vinl and
   * dz_entr, false selects Vout and dz_exit.
   */
  public InletOutletCondition(Boolean inlet, String suffix)
  {
    this.suffix = suffix;
    this.inlet = inlet.booleanValue();
    if (inlet.booleanValue())
    {
      this.velocityVar = TransportDB.Var.Vinl;
      this.depthVar = HeatDB.Var.dz_entr;
    }
    else
    {
      this.velocityVar = TransportDB.Var.Vout;
      this.depthVar = HeatDB.Var.dz_exit;
    }
  }
  
  public void defineVariables(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat)
  {
    VariableRef velocity = bm.getDependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
    if (velocity == null) {
      return;
    }
    Expression normal = bm.getVariable(VariableDB.ApiVar.a);
    
    // A depth variable is defined only for 2D models that are not axisymmetric; otherwise depth
    // stays null.
    Expression depth = null;
    if ((ctx.getNSDims() == 2) && (!ctx.isAxisymmetric()))
    {
      depth = new Expression(physFeat.getString(this.depthVar.name()));
      bm.defineVariable(this.depthVar, depth, this.suffix, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.EXPLICIT });
    }
    Expression velexpr;
    // Normal component of velocity, negated at the inlet, so the same velocity gives opposite
    // signs at inlet and outlet.
    if (this.inlet) {
      velexpr = normal.dot(velocity).negate();
    } else {
      velexpr = normal.dot(velocity);
    }
    // Depth scaling applies only when the feature both has the depth parameter and has it active.
    if ((physFeat.hasParam(this.depthVar.name())) && (physFeat.isActive(this.depthVar.name()))) {
      velexpr = velexpr.multiply(bm.getSuffixedVariable(this.depthVar, this.suffix, physFeat.selection()));
    }
    // Thickness dz multiplies the flow only if dz is among the mode's tags and is also active in
    // the model property of that name.
    boolean addThickness = ArrayUtil.contains(ctx.getModelApplMode().prop().tags(), 
      TransportDB.Var.dz.name());
    addThickness = (addThickness) && 
      (ctx.getModelApplProp(TransportDB.Var.dz.name()).isActive(TransportDB.Var.dz.name()));
    if (addThickness) {
      velexpr = velexpr.multiply(bm.getVariable(TransportDB.Var.dz));
    }
    Expression pexpr = null;
    // pexpr is pinput at an inlet, pexit at an outlet, and the constant 0 for a vacuum-pump
    // outlet.
    if (this.inlet)
    {
      Expression pinput = bm.getParamExpression(TransportDB.Var.pinput
        .name(), physFeat);
      pexpr = bm.defineFeatureVariable(TransportDB.Var.pinput, pinput, physFeat
        .selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.EXPLICIT });
    }
    else if (!physFeat.getString(TransportDB.Res.BoundaryCondition
      .name()).equals(TransportDB.Res.VacuumPump
      .name()))
    {
      Expression pexit = bm.getParamExpression(TransportDB.Var.pexit.name(), physFeat);
      pexpr = bm.defineFeatureVariable(TransportDB.Var.pexit, pexit, physFeat
        .selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.EXPLICIT });
    }
    else
    {
      pexpr = new Expression("0");
    }
    // From here velexpr is the defined frame variable, and V0 is a feature variable built on it.
    velexpr = bm.defineFrameVariable(this.velocityVar, this.suffix, velexpr, physFeat
      .selection(), ctx.getFrame(FrameType.spatial), new Appl2Model.VarAssign[0]);
    
    Expression V0 = bm.defineFeatureVariable(TransportDB.Var.V0, velexpr, physFeat
      .selection(), new Appl2Model.VarAssign[0]);
    // p_fan stays zero when no curve option is active; the options are tested in a fixed order and
    // the first active one wins.
    Expression p_fan = new Expression("0");
    Expression p0rhs = new Expression("0");
    if (physFeat.isActive(TransportDB.Var.pnf.name()))
    {
      Expression pnf = bm.getParamExpression(TransportDB.Var.pnf.name(), physFeat);
      pnf = bm.defineFeatureVariable(TransportDB.Var.pnf, pnf, 
        physFeat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.EXPLICIT });
      Expression V0fd = bm.getParamExpression(TransportDB.Var.V0fd
        .name(), physFeat);
      V0fd = bm.defineFeatureVariable(TransportDB.Var.V0fd, V0fd, 
        physFeat.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.EXPLICIT });
      // For fans and pumps this gives pnf for reverse flow, zero above V0fd, and a linear drop in
      // between. With pnf=100, V0fd=2 and V0=1 the result is -100/2*1+100=50.
      p_fan = combineFlow(V0, pnf, V0fd, physFeat);
    }
    else if (physFeat.isActive(TransportDB.Var.llc.name()))
    {
      Expression llc = bm.getParamExpression(TransportDB.Var.llc.name(), physFeat);
      llc = bm.defineFeatureVariable(TransportDB.Var.llc, llc, physFeat
        .selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.EXPLICIT });
      // llc and qlc pass zero as the reverse-flow value, so a fan gives 0-0*V0=0 below V0fd and a
      // grill gives llc*V0 or qlc*V0 for forward flow.
      p_fan = combineFlow(V0, new Expression("0"), llc, physFeat);
    }
    else if (physFeat.isActive(TransportDB.Var.qlc.name()))
    {
      Expression qlc = bm.getParamExpression(TransportDB.Var.qlc.name(), physFeat);
      qlc = bm.defineFeatureVariable(TransportDB.Var.qlc, qlc, physFeat
        .selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.EXPLICIT });
      p_fan = combineFlow(V0, new Expression("0"), qlc, physFeat);
    }
    else if (physFeat.isActive(TransportDB.Var.ffrf.name()))
    {
      // The ffrf, gfrf and vpfrf parameters are used directly as the pressure term, with no flow
      // dependence added here.
      p_fan = bm.getParamExpression(TransportDB.Var.ffrf.name(), physFeat);
    }
    else if (physFeat.isActive(TransportDB.Var.gfrf.name()))
    {
      p_fan = bm.getParamExpression(TransportDB.Var.gfrf.name(), physFeat);
    }
    else if (physFeat.isActive(TransportDB.Var.vpfrf.name()))
    {
      p_fan = bm.getParamExpression(TransportDB.Var.vpfrf.name(), physFeat);
    }
    else if ((physFeat.isActive(TransportDB.Res.StaticPressureCurve
      .name())) && 
      (physFeat.getString(TransportDB.Res.StaticPressureCurve
      .name()).equals(TransportDB.Res.StaticPressureCurveData
      .name())))
    {
      // For tabulated curves an interpolation function is created and evaluated at V0; the three
      // branches differ only in which parameter name selects the data option.
      String funcname = createInterpolation(bm, ctx, physFeat);
      p_fan = ExprUtil.function(bm.getFunctionPrefix() + funcname, 
        new Expression[] { V0 });
    }
    else if ((physFeat.isActive(TransportDB.Res.StaticPressureCurve
      .name() + "Grill")) && 
      (physFeat.getString(TransportDB.Res.StaticPressureCurve
      .name() + "Grill").equals(
      TransportDB.Res.StaticPressureCurveData.name())))
    {
      String funcname = createInterpolation(bm, ctx, physFeat);
      p_fan = ExprUtil.function(bm.getFunctionPrefix() + funcname, 
        new Expression[] { V0 });
    }
    else if ((physFeat.isActive(TransportDB.Res.StaticPressureCurve
      .name() + "vp")) && 
      (physFeat.getString(TransportDB.Res.StaticPressureCurve
      .name() + "vp").equals(
      TransportDB.Res.StaticPressureCurveData.name())))
    {
      String funcname = createInterpolation(bm, ctx, physFeat);
      p_fan = ExprUtil.function(bm.getFunctionPrefix() + funcname, 
        new Expression[] { V0 });
    }
    // max clips a negative p_fan to zero; for example, p_fan=-5 gives p0_dl=0.
    Expression p0_dl = ExprUtil.function("max", new Expression[] { new Expression("0"), p_fan });
    
    // Inlet fans add p0_dl and inlet grills subtract it. Outlet fans subtract and outlet grills
    // add. Any other outlet type uses p0_dl alone, and any other inlet type leaves p0rhs at zero.
    if (this.inlet)
    {
      if (physFeat.getString(TransportDB.Res.BoundaryCondition.name())
        .equals(TransportDB.Res.Fan.name())) {
        p0rhs = pexpr.add(p0_dl);
      } else if (physFeat.getString(TransportDB.Res.BoundaryCondition
        .name()).equals(TransportDB.Res.Grill.name())) {
        p0rhs = pexpr.subtract(p0_dl);
      }
    }
    else if (physFeat.getString(TransportDB.Res.BoundaryCondition.name())
      .equals(TransportDB.Res.Fan.name())) {
      p0rhs = pexpr.subtract(p0_dl);
    } else if (physFeat.getString(TransportDB.Res.BoundaryCondition
      .name()).equals(TransportDB.Res.Grill.name())) {
      p0rhs = pexpr.add(p0_dl);
    } else {
      p0rhs = p0_dl;
    }
    bm.defineFeatureVariable(TransportDB.Var.p0, p0rhs, physFeat
      .selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.EXPLICIT });
  }
  
  public void finish(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat) {}
  
  /**
   * Returns null for any boundary condition type other than fan, vacuum pump or grill.
   */
  private static Expression combineFlow(Expression flow, Expression lessRhs, Expression greaterRhs, PhysicsFeature pfeat)
  {
    // Fan or vacuum pump: lessRhs for reverse flow, zero above greaterRhs, linear drop in between
    if ((pfeat.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.Fan.name())) || 
      (pfeat.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.VacuumPump
      .name())))
    {
      Expression cond = flow.compare("<", new Expression("0"));
      Expression insertLterm = lessRhs;
      // Linear segment lessRhs*(1-flow/greaterRhs), reaching zero at flow=greaterRhs.
      Expression insertp = lessRhs.divide(greaterRhs).negate().multiply(flow).add(lessRhs);
      Expression cond2 = flow.compare(">", greaterRhs);
      Expression insertLterm2 = new Expression("0");
      // The outer if handles flow below zero first, then the inner if chooses between zero above
      // greaterRhs and the linear segment.
      Expression insertmiddle = ExprUtil.function("if", new Expression[] {cond2, insertLterm2, insertp });
      return ExprUtil.function("if", new Expression[] {cond, insertLterm, insertmiddle });
    }
    // Grill: lessRhs for reverse flow, otherwise proportional to the flow
    if (pfeat.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.Grill.name())) {
      // Grill: with flow=2 and greaterRhs=3 the result is 6; negative flow gives lessRhs.
      return 
        ExprUtil.function("if", new Expression[] { flow.compare("<", new Expression("0")), lessRhs, flow.multiply(greaterRhs) });
    }
    return null;
  }
  
  /**
   * Without a pressure dependent variable no constraint is added.
   */
  public void defineEquations(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat)
  {
    VariableRef press = bm.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
    if (press == null) {
      return;
    }
    Expression p0 = bm.getVariable(TransportDB.Var.p0);
    // Residual p0-p with the negated pressure test holds pressure at p0 on the selection.
    bm.addConstraint(press.negate().add(p0), press.negate().test(), 
      physFeat.selection(), VariableInfo.constraint(press.getFieldName(), physFeat));
  }
  
  private String createInterpolation(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat)
  {
    // A unique name is requested, so every call creates a separate function, even when the data is
    // the same.
    String funcname = bm.createUniqueName(TransportDB.Res.PressureCurve
      .name(), "Interpolation", true);
    FunctionFeature iif = PhysicalQuantityNames.createFunction(ctx, funcname);
    iif.set("funcname", funcname);
    // If the type matches none of the three names, no interp setting is made.
    if (physFeat.getString(TransportDB.Res.InterpFunctionType.name())
      .equals(TransportDB.Res.Linear.name())) {
      iif.set("interp", "linear");
    } else if (physFeat.getString(TransportDB.Res.InterpFunctionType.name())
      .equals(TransportDB.Res.PiecewiseCubic.name())) {
      iif.set("interp", "piecewisecubic");
    } else if (physFeat.getString(TransportDB.Res.InterpFunctionType.name())
      .equals(TransportDB.Res.CubicSPline.name())) {
      iif.set("interp", "cubicspline");
    }
    String unit = physFeat.getString(TransportDB.Res.FlowRateUnit.name());
    iif.set("argunit", unit);
    unit = physFeat.getString(TransportDB.Res.StaticPressureCurveUnit.name());
    iif.set("fununit", unit);
    ParamSpec spec2 = physFeat.getSpec(TransportDB.Var.V0data.name());
    
    String[] v0data = physFeat.getParamValue(TransportDB.Var.V0data.name()).getStringArray(spec2);
    ParamSpec spec3 = physFeat.getSpec(TransportDB.Var.spcd.name());
    
    String[] spcd = physFeat.getParamValue(TransportDB.Var.spcd.name()).getStringArray(spec3);
    // Table rows are filled only when the flow and pressure arrays have equal length; otherwise
    // the table is left unset. Row i holds the flow value in column 0 and the pressure in column
    // 1.
    if (v0data.length == spcd.length) {
      for (int i = 0; i < v0data.length; i++)
      {
        String index = v0data[i];
        iif.setIndex("table", index, i, 0);
        String value = spcd[i];
        iif.setIndex("table", value, i, 1);
      }
    }
    // Marks the function as derived from this feature.
    iif.setDerivedFrom(physFeat);
    return funcname;
  }
}
