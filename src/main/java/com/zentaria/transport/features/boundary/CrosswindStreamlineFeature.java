/*
 * Builds the diagonal stabilization (tau) matrix for a compressible flow feature. It takes
 * low-Mach and high-Mach stabilization terms from the base class and from DiffusionTerm, and
 * defines each one as a hidden, non-plotted model variable. The momentum and energy entries then
 * blend the two regimes by Mach number, while the continuity entry keeps only the low-Mach value.
 * The physics hooks register the feature itself plus a MetricTensorAssign hook.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.boundary.MetricTensorAssign;
import com.zentaria.transport.physics.stabilization.DiffusionTerm;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.util.exceptions.FlException;

public class CrosswindStreamlineFeature extends StabilizationFeature3
{
  public CrosswindStreamlineFeature(AppContext a)
    throws FlException
  {
    super(a, true, false);
  }

  // The coupled base hands on no hooks of its own; this feature builds the coupled tau matrix itself
  @Override
  public ModelHook[] getModelHooks(PhysicsProp parent, AppContext a)
  {
    return new ModelHook[] { this };
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsProp parent, AppContext a)
  {
    return new PhysicsHook[] { this, new MetricTensorAssign() };
  }

  @Override
  protected Expression buildTauMatrix(Appl2Model a, AppContext l, Selection sel, int dim, int nmodes, Expression[] u)
  {
    // One VariableInfo is shared by every tau variable defined below, so all of them stay hidden
    // and out of plots.
    VariableInfo svi = a.newVariableInfo().setHide(true).doPlot(false);
    SpaceDim sdim = l.getSDim(FrameType.spatial);

    Expression MachNumber = a.getVariable(Var.Ma);

    // From the low-Mach terms, index 0 feeds continuity and index 1 feeds momentum.
    Expression[] strmTerms = super.buildStabilizationTerms(a, l, sel, u);

    Expression convLowMaTauM = strmTerms[0];
    Expression nsLowMaTauM = strmTerms[1];

    Expression[] diffTerms = DiffusionTerm.compute(a, l, sel);
    Expression diffusionLowMaTauM = diffTerms[0];

    Expression tau_c_LowMa = a.defineVariable(Var.tau_c, convLowMaTauM, sel, svi);

    Expression tau_m_LowMa = a.defineVariable(Var.tau_m_LowMa, nsLowMaTauM, sel, svi);
    Expression tau_e_LowMa = a.defineVariable(Var.tau_e_LowMa, diffusionLowMaTauM, sel, svi);

    // mabbar = Ma/(1+Ma) lies in [0,1) for non-negative Ma. For example, Ma = 1 gives 0.5. It
    // scales both the high-Mach stabilization pair and the high-Mach diffusion term.
    Expression mabbar = MachNumber.divide(new Expression("1").plus(MachNumber));

    strmTerms = super.buildStabilizationPair(a, l, sel, u, mabbar);

    // Only index 1 of the high-Mach pair is used, as the momentum term.
    Expression convHiMaTauM = strmTerms[1];
    Expression[] diffTermsHiMa = DiffusionTerm.computeScaled(a, l, sel, mabbar);
    Expression diffusionHiMaTauM = diffTermsHiMa[0];

    Expression tau_m_HiMa = a.defineVariable(Var.tau_m_HiMa, convHiMaTauM, sel, svi);
    Expression tau_e_HiMa = a.defineVariable(Var.tau_e_HiMa, diffusionHiMaTauM, sel, svi);

    // Continuity is not blended: it uses the low-Mach value at every Mach number.
    Expression tau_c = tau_c_LowMa;

    Expression tau_m = blendByMach(MachNumber, tau_m_LowMa, tau_m_HiMa).applyOperator("nojac");
    Expression tau_e = blendByMach(MachNumber, tau_e_LowMa, tau_e_HiMa).applyOperator("nojac");

    tau_m = a.defineVariable(Var.tau_m, tau_m, sel, svi);
    tau_e = a.defineVariable(Var.tau_e, tau_e, sel, svi);

    // Diagonal tau matrix: continuity, momentum components, energy
    Expression tauMatrix = new Expression(sdim, null, null, new int[] { dim });
    // Layout: entry 0 is continuity, entries 1..nmodes are momentum, and entry dim-1 is energy.
    // For example, nmodes = 3 needs dim = 5. If dim-1 is not above nmodes, the energy write runs
    // last and overwrites a momentum entry.
    tauMatrix.component(new int[] { 0 }).setExpression(tau_c.toString()).setActive(true);

    for (int i = 1; i <= nmodes; ++i) {
      tauMatrix.component(new int[] { i }).setExpression(tau_m.toString()).setActive(true);
    }

    tauMatrix.component(new int[] { dim - 1 }).setExpression(tau_e.toString()).setActive(true);

    return tauMatrix;
  }

  // Weights the low- and high-Mach values with alpha = (Ma/0.3)^2
  private Expression blendByMach(Expression MachNumber, Expression lowMaExpr, Expression hiMaExpr)
  {
    Expression two = new Expression("2");
    // The result is (low + alpha*hi)/(1+alpha). Ma = 0 gives the low-Mach value. Ma = 0.3 gives
    // alpha = 1 and so the plain average. Ma = 3 gives alpha = 100, so about 99% of the high-Mach
    // value.
    Expression alpha = MachNumber.divide(new Expression("0.3")).pow(two);

    Expression xi = lowMaExpr.plus(alpha.times(hiMaExpr));
    Expression eta = xi.divide(new Expression("1").plus(alpha));

    return eta;
  }

  @Override
  public void setDefaults(PropertyBuilder p, AppContext a)
  {
    // Crosswind diffusion, streamline diffusion and ck all default to 1.
    p.setDefault(TransportDB.Res.CrosswindDiffusion.name(), "1");
    p.setDefault(TransportDB.Res.StreamlineDiffusion.name(), "1");
    p.setDefault(TransportDB.Var.ck.name(), "1");
  }
}
