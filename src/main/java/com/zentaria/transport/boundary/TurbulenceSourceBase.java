package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.flow.boundary.StandardKEpsilonModel;
import com.zentaria.transport.util.TransportDB;

/**
 * The k-epsilon equations of the liquid phase of a two-phase flow: liquid density (times the liquid volume fraction
 * unless the gas concentration is low) and liquid viscosity; subclasses add the sources that the other phase induces.
 */
public abstract class TurbulenceSourceBase
  extends StandardKEpsilonModel
{
  /** Adds the sources of the k and epsilon equations: the k-epsilon sources given plus the phase-induced ones. */
  protected abstract void applyTurbulentSource(Appl2Model bm, AppContext ctx, PhysicsFeature physFeat, Expression kSource, Expression epsSource);

  protected abstract boolean isLowGas(AppContext ctx);

  /** Whether the dilatation terms of the compressible form are added. */
  protected abstract boolean hasExtraTerm(AppContext ctx);

  protected abstract Expression liquidDensity(Appl2Model bm);

  protected abstract Expression liquidViscosity(Appl2Model bm);

  @Override
  protected void applySources(Appl2Model m, AppContext context, PhysicsFeature pf, Expression kSource, Expression epsSource)
  {
    applyTurbulentSource(m, context, pf, kSource, epsSource);
  }

  @Override
  protected Expression density(Appl2Model m, AppContext context)
  {
    if (isLowGas(context)) {
      return liquidDensity(m);
    }
    return m.getVariable(TransportDB.Var.phil).times(liquidDensity(m));
  }

  @Override
  protected Expression viscosity(Appl2Model m, AppContext context)
  {
    return liquidViscosity(m);
  }

  @Override
  protected boolean isCompressible(AppContext context)
  {
    return hasExtraTerm(context);
  }
}
