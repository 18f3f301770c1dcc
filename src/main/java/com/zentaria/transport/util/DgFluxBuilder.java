/*
 * Assembles one weak-form flux expression for a boundary selection from the two-sided quantities
 * in a FluxParams. It derives a penalty that depends on the space dimension, averaged normal-flux
 * terms and an if-based upwind term. It registers each of these, and the cjump variable, through
 * appl.addVariable under a shared "_"+prefix+suffix tag. It then combines them with test functions
 * of the pressure and cjump variables.
 */
package com.zentaria.transport.util;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;

public class DgFluxBuilder {

  /**
   * Plain holder with no defaults. sideAValue and sideBValue are read only for the electric
   * potential, meanName only in 1D, and scaleFactor only above 1D. Every other field is
   * dereferenced on each buildFluxExpression call.
   */
  public static class FluxParams {

    public VariableRef pressureVar;
    public Expression pressureJump;

    public Expression sideAFlux;
    public Expression sideBFlux;
    public Expression sideAValue;
    public Expression sideBValue;
    public Expression upwindWeight;
    public Expression upwindAlt;
    public Expression penaltyA;
    public Expression penaltyB;
    public Expression diffusionCoef;
    public Expression meshSize;

    public String meanName;
    public Selection selection;
    public Expression scaleFactor;
  }
  
  public static Expression buildFluxExpression(
      Appl2Model appl,
      AppContext ctx,
      PhysicsFeature feat,
      FluxParams params,
      String varname,
      String prefix,
      String suffix,
      IPhysicalQuantity physq) {

    // The dimension becomes a numeric literal expression, so the factors below stay symbolic, as
    // in nDim.plus("1").
    String snDim = String.valueOf(appl.getDimension());
    Expression nDim = new Expression(snDim);

    FrameType frame = appl.getFrameType();
    // The frame suffix is appended to dvol and h so that these names refer to the model's own
    // frame.
    String suffixSpatialFrame = ctx.getFrame(frame).varNameSuffix();
    Expression dvol = new Expression("dvol" + suffixSpatialFrame);
    Expression hSpatialFrame = new Expression("h" + suffixSpatialFrame);
    VariableInfo vInfo = appl.newVariableInfo().doPlot(false);
    VariableInfo vInfoDG = MassTransportUtils.assignVariableId(physq, vInfo.copy());

    String fluxUnit = MassTransportUtils.getQuantityUnit(physq, feat);
    boolean isPotential = PhysicalQuantityID.ELECTRICPOTENTIAL.hasSameID(physq);
    
    Expression[] varGradsA = new Expression[2];
    Expression[] varGradsB = new Expression[2];

    // The named extreme-value pair is only built for a non-scalar flux in more than one dimension.
    // Otherwise both slots hold component 0, so the ratio varGradsA[1]/varGradsA[0] below reduces
    // to 1.
    if ((params.sideAFlux.isNonScalar()) && (ctx.getSDimMax() > 1)) {
      varGradsA = ExprUtil.createExtremeValues(appl, ctx, feat, "Mass", "Dphere_" + varname + "_" + prefix + suffix,
          params.sideAFlux, params.selection);
    } else {
      varGradsA[1] = (varGradsA[0] = params.sideAFlux.component(new int[] { 0 }));
    }
    if ((params.sideBFlux.isNonScalar()) && (ctx.getSDimMax() > 1)) {
      varGradsB = ExprUtil.createExtremeValues(appl, ctx, feat, "Mass", "Dpthere_" + varname + "_" + prefix + suffix,
          params.sideBFlux, params.selection);
    } else {
      varGradsB[1] = (varGradsB[0] = params.sideBFlux.component(new int[] { 0 }));
    }

    Expression meshVar = ExprUtil.toExpression(appl.apiVariable(VariableDB.ApiVar.normal, "mesh", params.selection));
    // Penalty terms, depending on the space dimension
    Expression varGradsSum;
    Expression varGradsSumAlt;
    // With a scalar flux and nDim=2, the 2D factor is 1/2*6*2*(2+1)=18, giving 18*h/scaleFactor.
    // With nDim=3, the 3D factor is 1/2*9*3*(3+2)=67.5, giving 67.5*dvol/scaleFactor. In 1D, the
    // second side comes from side A through meanName, not from side B.
    if (ctx.getSDimMax() == 1) {
      varGradsSum = varGradsA[1].times(nDim).divide(hSpatialFrame.applyOperator("mean"));
      varGradsSumAlt = varGradsSum.applyOperator(params.meanName);
    } else if (ctx.getSDimMax() == 2) {
      varGradsSum = varGradsA[1].divide("2").divide(varGradsA[0]).times("6").times(nDim).times(nDim.plus("1")).times(hSpatialFrame).divide(params.scaleFactor);

      varGradsSumAlt = varGradsB[1].divide("2").divide(varGradsB[0]).times("6").times(nDim).times(nDim.plus("1")).times(hSpatialFrame).divide(params.scaleFactor);
    }
    else
    {
      varGradsSum = varGradsA[1].divide("2").divide(varGradsA[0]).times("9").times(nDim).times(nDim.plus("2")).times(dvol).divide(params.scaleFactor);

      varGradsSumAlt = varGradsB[1].divide("2").divide(varGradsB[0]).times("9").times(nDim).times(nDim.plus("2")).times(dvol).divide(params.scaleFactor);
    }

    // The sum holds the penalty contribution of both sides, or the 1D term plus its meanName form.
    varGradsSum = varGradsSum.plus(varGradsSumAlt);

    Expression DGradDgWeight;
    // For the electric potential, the side values are added to the weighted fluxes before the dot
    // product with the mesh normal.
    if (!isPotential) {
      DGradDgWeight = meshVar.dot(params.sideAFlux.times(params.diffusionCoef).plus(params.sideBFlux.times(params.meshSize))).times("0.5");
    } else {
      DGradDgWeight = meshVar.dot(params.sideAValue.plus(params.sideAFlux.times(params.diffusionCoef)).plus(params.sideBValue.plus(params.sideBFlux.times(params.meshSize)))).times("0.5");
    }

    // The same normal-flux average, but with the coefficients replaced by their test functions and
    // weighted 0.25 instead of 0.5.
    Expression DGradDtWeight = meshVar.dot(params.sideAFlux.times(params.diffusionCoef.test()).plus(params.sideBFlux.times(params.meshSize.test()))).times("0.25");

    Expression upwindWeight = meshVar.dot(params.penaltyA.plus(params.penaltyB)).times("0.5");
    Expression upwindSelector = meshVar.dot(params.upwindWeight);

    // cjump is defined as pressureVar minus pressureJump, and varA is its test function.
    Expression pressureInfo = params.pressureVar.minus(params.pressureJump);
    Expression LDG_varA = appl.addVariable(MassTransportDB.Var.cjump, "_" + prefix + suffix, pressureInfo, params.selection, new VariableInfo[] { vInfo.copy().id(physq) });
    Expression varA = LDG_varA.test();

    // Ku is 0 where the averaged penalty normal component is positive, and upwindWeight times
    // cjump otherwise.
    Expression Ku = ExprUtil.call("if", new Expression[] { 
      upwindWeight.binaryOp(">", 
      new Expression("0")), new Expression("0"), 
      upwindWeight.times(LDG_varA) });

    // Where the normal component of params.upwindWeight is positive, the pressure side is
    // weighted. Otherwise pressureJump times upwindAlt·n is taken.
    upwindSelector = ExprUtil.call("if", new Expression[] { 
      upwindSelector.binaryOp(">", 
      new Expression("0")), params.pressureVar.times(params.upwindWeight.dot(meshVar)), params.pressureJump.times(params.upwindAlt.dot(meshVar)) });

    Ku = Ku.minus(upwindSelector);

    Expression LDG_varB = appl.addVariable(MassTransportDB.Var.jump_pen, "_" + prefix + suffix, varGradsSum, params.selection, new VariableInfo[] { vInfo.copy().unit(fluxUnit) });

    Expression LDG_varC = appl.addVariable(MassTransportDB.Var.Dgradcn, "_" + prefix + suffix, DGradDgWeight, params.selection, new VariableInfo[] { vInfoDG });

    Expression LDG_varD = appl.addVariable(MassTransportDB.Var.DTestgradcn, "_" + prefix + suffix, DGradDtWeight, params.selection, new VariableInfo[] { vInfoDG });

    Expression upwindVar = appl.addVariable(MassTransportDB.Var.upwind, "_" + prefix + suffix, Ku, params.selection, new VariableInfo[] { vInfoDG });
    // flux = Dtestgrad·cjump + Dgrad·test(p) − 0.5·jump_pen·cjump·test(cjump) + upwind·test(p).
    Expression flux = LDG_varD.times(LDG_varA).plus(LDG_varC.times(params.pressureVar.test()));
    flux = flux.minus(LDG_varB.times("0.5").times(LDG_varA).times(varA));
    flux = flux.plus(upwindVar.times(params.pressureVar.test()));
    // The result is restricted to the range from the frame's space dimension up to the maximum
    // space dimension.
    return flux.onDimensions(ctx.getSDim(appl.getFrameType()), ctx.getSDimMax());
  }
}
