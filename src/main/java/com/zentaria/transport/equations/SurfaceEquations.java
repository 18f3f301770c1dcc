/*
 * Builds the equation text for surface species: a balance of concentration change, divergence of
 * diffusive flux and reaction rate, plus coverage, bulk or deposition, boundary and
 * pair-continuity relations. isTransient and isFrequency come from the study through
 * PhysicalQuantityNames.includesAnalysis and choose the form of the time term. The constructors
 * decide which static builders to call and register each result with addEquation. The static
 * helpers nest: buildDivergenceEquation wraps buildDiffusionTerm, and both buildDiffusionTerm and
 * buildSurfaceDiffusionEquation wrap buildGradientTerm.
 */
package com.zentaria.transport.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationBuilder;
import com.zentaria.applapi.EquationSet;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.features.electrode.FeatureVariableHelper;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.methods.ArrayUtil;

public class SurfaceEquations extends EquationSet
{
  /**
   * Index suffix appended to the flux symbol N in the diffusion and boundary formulas.
   */
  private static String indexSuffix = "_{i}";
  /**
   * The only lowercase i in this label is the trailing index, so the replace calls at 274 change
   * just that index.
   */
  private static String surfaceConcentrationLabel = "c_{\\textrm{s},i}";

  public SurfaceEquations(AppContext ac, StudyFeature sf, boolean withSource, boolean withSink, PhysicsFeature pf)
  {
    Physics pm = ac.getModelApplMode();
    // Both flags are read independently; buildDivergenceEquation tests isTransient first, while
    // buildConcentrationEquation tests only isFrequency.
    boolean isTransient = PhysicalQuantityNames.includesAnalysis((AppContext)pm.getApp(), sf, pm, new AnalysisID[] { ComAnalysisID.Transient });
    boolean isFrequency = PhysicalQuantityNames.includesAnalysis((AppContext)pm.getApp(), sf, pm, new AnalysisID[] { ComAnalysisID.Frequency });

    // With neither source nor sink every equation is emitted. Otherwise they are emitted only when
    // the feature defines surface concentration components with an empty suffix. withSource and
    // withSink become the mirror and reverse arguments.
    if ((!withSource && !withSink) || FeatureVariableHelper.getComponentNames(ac, PhysicalQuantityID.SURFACECONCENTRATION, "", pf).length > 0) {
      addEquation(buildDivergenceEquation(ac, isTransient, isFrequency, withSource, withSink));
      // The surface flux relation is only added above one space dimension, matching the divergence
      // term that buildDivergenceEquation omits in that case.
      if (ac.getNSDims() > 1) {
        addEquation(buildSurfaceDiffusionEquation());
      }

      addEquation(buildCoverageEquation());
    }

    // Same gate as above, but it checks components with the "b" suffix.
    if ((!withSource && !withSink) || FeatureVariableHelper.getComponentNames(ac, PhysicalQuantityID.SURFACECONCENTRATION, "b", pf).length > 0) {
      // a field tagged with the "b" suffix selects the bulk reaction rate, otherwise the deposition rate is used
      if (ArrayUtil.contains(ac.getModelApplMode().field().tags(), PhysicalQuantityID.SURFACECONCENTRATION.fieldName() + "b"))
        addEquation(buildBulkEquation(isTransient, isFrequency, withSource, withSink));
      else
        addEquation(buildConcentrationEquation(isTransient, isFrequency, withSource, withSink, MassTransportDB.Var.Rdep, "dep"));
    }
  }

  public SurfaceEquations(StudyFeature sf, PhysicsFeature pf, AppContext ac) {
    Physics pm = ac.getModelApplMode();
    boolean isTransient = PhysicalQuantityNames.includesAnalysis((AppContext)pm.getApp(), sf, pm, new AnalysisID[] { ComAnalysisID.Transient });
    boolean isFrequency = PhysicalQuantityNames.includesAnalysis((AppContext)pm.getApp(), sf, pm, new AnalysisID[] { ComAnalysisID.Frequency });
    // One builder is shared by the Flux, NoFlux/Symmetry and w branches; each branch that matches
    // fills it and registers it.
    EquationBuilder eq = new EquationBuilder();
    // Reactions: the divergence equation uses mirror false and reverse true, so Rs is
    // parenthesized, and "b" components get the Rb bulk equation.
    if (pf.getApplfeatureID().toString().equals(MassTransportDB.Res.Reactions.name())) {
      if (FeatureVariableHelper.getComponentNames(ac, PhysicalQuantityID.SURFACECONCENTRATION, "", pf).length > 0) {
        addEquation(buildDivergenceEquation(ac, isTransient, isFrequency, false, true));
      }
      if (FeatureVariableHelper.getComponentNames(ac, PhysicalQuantityID.SURFACECONCENTRATION, "b", pf).length > 0)
        addEquation(buildBulkEquation(isTransient, isFrequency, false, true));
    }
    // Same divergence handling as Reactions, but "b" components are written with the deposition
    // rate Rdep and variable c_{\textrm{dep},i}.
    if (pf.getApplfeatureID().toString().equals(MassTransportDB.Res.NonFaradaicReactions.name())) {
      if (FeatureVariableHelper.getComponentNames(ac, PhysicalQuantityID.SURFACECONCENTRATION, "", pf).length > 0) {
        addEquation(buildDivergenceEquation(ac, isTransient, isFrequency, false, true));
      }
      if (FeatureVariableHelper.getComponentNames(ac, PhysicalQuantityID.SURFACECONCENTRATION, "b", pf).length > 0) {
        addEquation(buildConcentrationEquation(isTransient, isFrequency, false, true, MassTransportDB.Var.Rdep, "dep"));
      }
    }
    // Matches the plain ID or the same name prefixed with "Pair", and fixes the surface
    // concentration to cs0.
    if ((pf.getApplfeatureID().toString().equals(MassTransportDB.Res.SurfaceConcentration.name())) || (pf.getApplfeatureID().toString().equals("Pair" + MassTransportDB.Res.SurfaceConcentration.name())))
    {
      addEquation(buildSurfaceConcentrationEquation().markAligned());
    }
    // startsWith, so any ID beginning with the Flux name, or with "Pair" plus it, renders −a·N_i =
    // (N0).
    if ((pf.getApplfeatureID().toString().startsWith(MassTransportDB.Res.Flux.name())) || (pf.getApplfeatureID().toString().startsWith("Pair" + MassTransportDB.Res.Flux.name())))
    {
      eq.appendEquation(buildReactionEquation(MassTransportDB.Var.N0.symbol(), true));
      addEquation(eq);
    }
    // No-flux and symmetry both render −a·N_i = 0, without parentheses.
    if ((pf.getApplfeatureID().toString().equals(MassTransportDB.Res.NoFlux.name())) || (pf.getApplfeatureID().toString().equals(MassTransportDB.Res.Symmetry.name())))
    {
      eq.appendEquation(buildReactionEquation("0", false));
      addEquation(eq);
    }
    if (pf.getApplfeatureID().toString().equals(PhysicsDB.Res.w.name())) {
      // Example: source side becomes c_{\textrm{s},i,\textrm{source}} and destination side
      // c_{\textrm{s},i,\textrm{dest}}, giving pair continuity.
      eq.append(surfaceConcentrationLabel.replace("i", "i,\\textrm{source}") + " = " + surfaceConcentrationLabel.replace("i", "i,\\textrm{dest}"));
      addEquation(eq.markAligned());
    }
  }

  /**
   * Above one dimension, renders time term + ∇·(−D∇c_{s,i}); at one dimension, only the time term,
   * the frequency term or " 0 ". Example: two dimensions, transient, reverse true gives
   * ∂c_{s,i}/∂t + ∇·(−D∇c_{s,i}) = (Rs).
   */
  public static EquationBuilder buildDivergenceEquation(AppContext ac, boolean isTransient, boolean isFrequency, boolean mirror, boolean reverse)
  {
    EquationBuilder eq = new EquationBuilder();
    if (ac.getNSDims() > 1) {
      if (isTransient) {
        eq.derivative(surfaceConcentrationLabel, "t");
        eq.append("+");
      }
      else if (isFrequency) {
        eq.append(VariableDB.ApiVar.i.symbol());
        eq.append(" " + surfaceConcentrationLabel + " ");
        eq.append(" + ");
      }
      eq.append(" \\nabla \\cdot {} ");
      eq.append("\\left( ");
      eq.appendEquation(buildDiffusionTerm());
      eq.append("\\right) ");
    } else {
      // No divergence is written at one dimension, so a stationary case reduces to 0 = Rs.
      if (isTransient) {
        eq.derivative(surfaceConcentrationLabel, "t");
      }
      else if (isFrequency) {
        eq.append(VariableDB.ApiVar.i.symbol());
        eq.append(" " + surfaceConcentrationLabel + " ");
      }
      else {
        eq.append(" 0 ");
      }
    }
    // markAligned is called before " = " is appended.
    if (mirror) {
      eq.markAligned();
    }
    eq.append(" = ");
    // reverse wraps Rs in parentheses. buildBulkEquation only delegates, passing Rb and suffix
    // "b", which gives variable c_{\textrm{b},i}.
    return reverse ? eq.appendParenthesized(MassTransportDB.Var.Rs.symbol()) : eq.append(MassTransportDB.Var.Rs.symbol()); } public static EquationBuilder buildBulkEquation(boolean isTransient, boolean isFrequency, boolean mirror, boolean reverse) { return buildConcentrationEquation(isTransient, isFrequency, mirror, reverse, MassTransportDB.Var.Rb, "b"); }

  /**
   * The suffix is inserted into the variable name, for example "dep" gives c_{\textrm{dep},i}, and
   * Reaction supplies the right-hand rate.
   */
  public static EquationBuilder buildConcentrationEquation(boolean isTransient, boolean isFrequency, boolean mirror, boolean reverse, MassTransportDB.Var Reaction, String suffix)
  {
    String var = "c_{\\textrm{" + suffix + "}," + "i}";
    EquationBuilder eq = new EquationBuilder();

    // Only isFrequency is tested here. Every other call, whatever isTransient holds, gets the time
    // derivative.
    if (isFrequency)
    {
      eq.append(VariableDB.ApiVar.i.symbol());
      eq.append(" " + var + " ");
      eq.append(" + ");
    }
    else
    {
      eq.derivative(var, "t");
    }

    if (mirror) {
      eq.markAligned();
    }
    eq.append(" = ");

    return reverse ? eq.appendParenthesized(Reaction.symbol()) : eq.append(Reaction.symbol());
  }

  /**
   * θ_i = c_{s,i}·Γ / σ, with the two numerator symbols joined directly.
   */
  public static EquationBuilder buildCoverageEquation() {
    EquationBuilder eq = new EquationBuilder();
    eq.append(MassTransportDB.Var.theta_i.symbol() + "=");
    eq.fraction(surfaceConcentrationLabel + MassTransportDB.Var.Gamma.symbol(), MassTransportDB.Var.Sigma.symbol());

    return eq;
  }

  /**
   * Flux relation N_i = −D∇c_{s,i}; it shares the gradient term with buildDiffusionTerm, so both
   * always show the same coefficient.
   */
  public static EquationBuilder buildSurfaceDiffusionEquation()
  {
    EquationBuilder eq = new EquationBuilder();
    eq.append(MassTransportDB.Var.N.symbol() + indexSuffix + " = ");
    String D = MassTransportDB.Var.D.symbol();
    eq.appendEquation(buildGradientTerm(surfaceConcentrationLabel, D));

    return eq;
  }

  /**
   * Supplies the body that buildDivergenceEquation places inside ∇·( ).
   */
  public static EquationBuilder buildDiffusionTerm()
  {
    EquationBuilder eq = new EquationBuilder();
    String D = MassTransportDB.Var.D.symbol();
    eq.appendEquation(buildGradientTerm(surfaceConcentrationLabel, D));

    return eq;
  }

  /**
   * Carries its own leading minus, so callers add no sign. Example: coeff D, var c_{\textrm{s},i}
   * gives " - D\nabla c_{\textrm{s},i} ".
   */
  public static EquationBuilder buildGradientTerm(String var, String coeff)
  {
    EquationBuilder eq = new EquationBuilder();
    eq.append(" - ");
    eq.append(coeff);
    eq.append("\\nabla ");
    eq.append(var);
    eq.append(" ");
    return eq;
  }

  /**
   * Fixed-value condition written on the plain surface concentration label.
   */
  public static EquationBuilder buildSurfaceConcentrationEquation()
  {
    EquationBuilder eq = new EquationBuilder();
    eq.append(surfaceConcentrationLabel + " = " + MassTransportDB.Var.cs0.symbol());
    return eq;
  }

  /**
   * Left side is always −a·N_i; parentheses around the right side are used for a symbol such as N0
   * and left off for a literal such as "0".
   */
  public static EquationBuilder buildReactionEquation(String var, boolean parentheses) {
    EquationBuilder eq = new EquationBuilder();
    eq.append(" - " + VariableDB.ApiVar.a.symbol() + " \\cdot {}" + MassTransportDB.Var.N.symbol() + indexSuffix);

    eq.append(" = ");

    if (parentheses)
      eq.appendParenthesized(var);
    else {
      eq.append(var);
    }

    return eq;
  }
}
