/*
 * Fills in the wall-specific parts of TurbulenceSourceBase. It defines S_k from the pressure
 * gradient dotted with the slip velocity, scaled by C_kbf and phig. S_k is added to the given k
 * source, and C_epsbf*gammaT*S_k to the epsilon source, both in weak form. The other overrides
 * choose the liquid density and viscosity variables and the flag rules.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class WallTurbulenceSource
  extends TurbulenceSourceBase
{
  @Override
  protected void applyTurbulentSource(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat, Expression kSource, Expression epsSource)
  {
    LocalSelection sel = physFeat.selection();
    SpaceDim sdim = ctx.getSDim(bm.getGeometryTag());
    Expression gammaT = bm.getVariable(TransportDB.Var.gammaT);
    VariableRef k = bm.getDependentVariable(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
    VariableRef eps = bm.getDependentVariable(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
    Expression C_epsbf = bm.getVariable(TransportDB.Var.C_epsbf);
    Expression C_kbf = bm.getVariable(TransportDB.Var.C_kbf);
    Expression phig = bm.getVariable(TransportDB.Var.phig);
    VariableRef p = bm.getDependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
    Expression slip = bm.getVariable(TransportDB.Var.uslip);
    // S_k = -C_kbf*phig*(grad p·uslip); with C_kbf=1, phig=0.5 and grad p·uslip=4 this is -2.
    Expression Sk = C_kbf.multiply(phig.multiply(p.gradient(sdim).dot(slip))).negate();
    bm.defineFeatureVariable(TransportDB.Var.S_k, Sk, sel, new Appl2Model.VarAssign[0]);
    bm.addWeak(kSource.add(Sk.multiply(k.test())).toWeak(sdim, ctx.getSDimMax()), sel, new boolean[0]);
    // With S_k=-2, C_epsbf=2 and gammaT=3 the epsilon equation gets -12 times the epsilon test,
    // added to epsSource.
    bm.addWeak(epsSource.add(C_epsbf.multiply(Sk).multiply(gammaT).multiply(eps.test())).toWeak(sdim, ctx.getSDimMax()), sel, new boolean[0]);
  }
  
  @Override
  protected boolean isLowGas(AppContext ctx)
  {
    // true only when the LowGasConcentration property exists and its own LowGasConcentration
    // string is "1".
    return (ctx.getProp(TransportDB.Res.LowGasConcentration.name()) != null) && (ctx.getModelApplProp(TransportDB.Res.LowGasConcentration.name()).getString(
      TransportDB.Res.LowGasConcentration.name()).equals("1"));
  }
  
  @Override
  protected boolean hasExtraTerm(AppContext ctx)
  {
    // This wall source never uses the extra term.
    return false;
  }
  
  @Override
  protected Expression liquidDensity(Appl2Model bm)
  {
    return bm.getVariable(TransportDB.Var.rhol);
  }
  
  @Override
  protected Expression liquidViscosity(Appl2Model bm)
  {
    return bm.getVariable(TransportDB.Var.mul);
  }
}
