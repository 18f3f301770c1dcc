/*
 * Defines the variables of one surface reaction, suffixed with "_" plus its sequence number. The
 * sticking coefficient is taken from a parameter, or from an Arrhenius expression when that option
 * is set. The rate constant is either given directly or derived from the sticking coefficient, the
 * surface site density and the wall velocity. The rate q multiplies the rate constant by each
 * species' concentration raised to the negated stoichiometric coefficient, and a surface rate per
 * species follows from q. Reaction enthalpy, entropy and heat source are added only when
 * thermodynamics is switched on.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.classes.FlHashMap;

public class SurfaceReactionVariables
  implements PhysicsHook
{
  public void defineVariables(Appl2Model appl2model, AppContext appcontext, PhysicsFeature physicsfeature)
  {
    LocalSelection localselection = physicsfeature.selection();
    Physics physics = appcontext.getModelApplMode();

    // Two plot groups are named from the reaction sequence number. Most variables go unplotted
    // into the reaction group, while q goes plotted into the surface reaction group.
    String s1 = (new StringBuilder(String.valueOf(RelDB.Res.reactionplotgroup.descr()))).append("#").append(physicsfeature.getString(RelDB.Var.rSequenceNo.name())).toString();
    String s4 = (new StringBuilder(String.valueOf(PlasmaDB.Res.Surfacereactionplotgroup.descr()))).append("#").append(physicsfeature.getString(RelDB.Var.rSequenceNo.name())).toString();
    VariableInfo variableinfo = appl2model.variableInfo().group(s1).doPlot(false);
    VariableInfo surfaceInfo = appl2model.variableInfo().group(s4).doPlot(true);
    String s = "_" + physicsfeature.getString(RelDB.Var.rSequenceNo.name());
    String s3 = physicsfeature.getString(RelDB.Var.useArrhenius.name());

    Expression gamma;
    // This value is used unless the Arrhenius branch below redefines gammaf and replaces it.
    gamma = appl2model.defineFromParameter(RelDB.Var.gammaf.name(), s, physicsfeature, new VariableInfo[] { variableinfo.copy() });

    if (s3.equals("1"))
    {
      Expression preFactor = appl2model.defineFromParameter(RelDB.Var.af.name(), s, physicsfeature, new VariableInfo[] { variableinfo.copy() });
      Expression exponent = appl2model.defineFromParameter(RelDB.Var.bf.name(), s, physicsfeature, new VariableInfo[] { variableinfo.copy() });
      Expression activationEnergy = appl2model.defineFromParameter(RelDB.Var.ef.name(), s, physicsfeature, new VariableInfo[] { variableinfo.copy() });
      Expression gasConstant = appl2model.constant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
      Expression temperature = appl2model.variable(RelDB.Var.T);
      // Arrhenius form: af·T^bf·exp(−ef/(R·T)).
      Expression arrhenius = new Expression(preFactor.times(temperature.power(exponent)).times(activationEnergy.negate().divide(gasConstant).divide(temperature).apply("exp")));
      gamma = appl2model.defineVariable(RelDB.Var.gammaf, s, arrhenius, physicsfeature.selection(), new VariableInfo[] { variableinfo.copy() });
    }

    Expression wallVelocity = appl2model.variable(PlasmaDB.Var.vwall, s, physicsfeature.selection());
    Expression siteDensity = appl2model.variable(RelDB.Var.Gammat);
    PhysicsFeature speciesFeatures[];
    speciesFeatures = ReactionUtil.findFeaturesByProperty(physics, new String[] {
      RelDB.Var.sisDef.name(), "1"
    }, RelDB.Res.Species.name(), RelDB.Res.SurfaceSpecies.name());
    // The name-to-feature map is used to look up each species by the names returned in the same
    // order.
    FlHashMap speciesByName = SpeciesUtil.getNameToFeatureMap(speciesFeatures);
    // Row 0 of the stoichiometry holds the coefficients used in the rate law, and row 2 holds the
    // net coefficients used for the surface rates and thermodynamics.
    String stoichiometry[][] = ReactionUtil2.computeStoichiometry(physics, ReactionUtil2.getReactants(physicsfeature), ReactionUtil2.getProducts(physicsfeature), RelDB.Res.Species.name(), RelDB.Res.SurfaceSpecies.name());
    String coefficients[] = stoichiometry[0];
    String netCoefficients[] = stoichiometry[2];
    String speciesNames[] = SpeciesUtil.getSpeciesNames(speciesFeatures);
    int i = speciesNames.length;

    // A coefficient list whose length differs from the species count ends the method before any
    // rate variables are defined.
    if (i != coefficients.length)
    {
      return;
    }

    int j = 0;

    // Sum of the surface species coefficients, used as the site order
    for (int l = 0; l < coefficients.length; l++)
    {
      PhysicsFeature speciesFeature = (PhysicsFeature)speciesByName.get(speciesNames[l]);

      if (!speciesFeature.getApplfeatureID().equals(RelDB.Res.SurfaceSpecies.name()))
      {
        continue;
      }

      Integer coefficient = Integer.valueOf(coefficients[l]);
      // Coefficients are negated before summing. For example, a surface species with coefficient
      // "-2" adds 2, so the site density is raised to the power 2 below. Integer.valueOf means
      // only integer coefficients are accepted here.
      j += -coefficient.intValue();
    }

    String s5 = String.valueOf(j);


    Expression rateConstant;
    rateConstant = new Expression("0");

    // Either the user gives the rate constant ksf directly, or it is built from the sticking
    // coefficient.
    if (physicsfeature.getString(PlasmaDB.Res.SpecifyReactionUsing.name()).equals(PlasmaDB.Res.UseRate.name()))
    {
      rateConstant = appl2model.defineFromParameter(RelDB.Var.ksf.name(), s, physicsfeature, new VariableInfo[] { variableinfo.copy() });
    }
    else
    {
      Expression correctedGamma = new Expression(gamma);

      if (physicsfeature.getString(PlasmaDB.Res.MotzWise.name()).equals(VariableDB.ApiRes.t.name()))
      {
        // With the Motz–Wise correction, γ becomes γ/(1 − γ/2). For example, γ = 0.2 gives 0.2/0.9
        // ≈ 0.222.
        correctedGamma = gamma.divide(gamma.divide("2").negate().plus("1"));
      }

      // The rate constant is γ / Γ^order · vwall, where the order is the sum computed above.
      Expression rateExpression = new Expression(correctedGamma.divide(siteDensity.power(s5)).times(wallVelocity));
      rateConstant = appl2model.defineVariable(RelDB.Var.ksf, s, rateExpression, physicsfeature.selection(), new VariableInfo[] { variableinfo.copy() });
    }

    Expression rate = new Expression(rateConstant);

    for (int k = 0; k < i; k++)
    {
      PhysicsFeature species = (PhysicsFeature)speciesByName.get(speciesNames[k]);
      Expression concentration;
      Expression coefficientExpr;
      coefficientExpr = new Expression(coefficients[k]);
      String s2 = SpeciesUtil2.getSpeciesName(species);
      concentration = appl2model.variable(RelDB.Var.c, (new StringBuilder("_")).append(s2).toString(), species.selection());

      if (species.getApplfeatureID().equals(RelDB.Res.SurfaceSpecies.name()))
      {
        // Surface species use their surface concentration, and all others use their bulk
        // concentration.
        concentration = appl2model.variable(RelDB.Var.csurf, (new StringBuilder("_")).append(s2).toString(), species.selection());
      }

      // Raising each concentration to the negated coefficient turns a reactant coefficient of −1
      // into a first-order factor.
      rate = rate.times(concentration.power(coefficientExpr.negate()));
    }

    Expression reactionRate = appl2model.defineVariable(RelDB.Var.q, s, rate, localselection, surfaceInfo.copy());

    for (int i1 = 0; i1 < speciesFeatures.length; i1++)
    {
      Expression zero = new Expression("0");
      Expression surfaceRate;
      // Each species' surface rate is −0.25·q times its net coefficient. For example, a net
      // coefficient of −1 gives +0.25·q. It is named with the reaction suffix, "_" and the species
      // name.
      surfaceRate = zero.plus(reactionRate.times(netCoefficients[i1]).times("0.25").negate());
      String s6 = SpeciesUtil2.getSpeciesName(speciesFeatures[i1]);
      appl2model.defineVariable(RelDB.Var.Rsurf, (new StringBuilder(String.valueOf(s))).append("_").append(s6).toString(), surfaceRate, localselection, new VariableInfo[] { (VariableInfo)appl2model.variableInfo().doPlot(false) });
    }

    if (appcontext.getModelApplProp(RelDB.Res.calcThermo.name()).getString(RelDB.Res.calcThermo.name()).equals("1"))
    {
      Expression enthalpy = new Expression("0");
      Expression entropy = new Expression("0");

      for (int j1 = 0; j1 < i; j1++)
      {
        PhysicsFeature species = (PhysicsFeature)speciesByName.get(speciesNames[j1]);
        String s7 = SpeciesUtil2.getSpeciesName(species);
        Expression speciesEnthalpy = appl2model.variable(RelDB.Var.h, (new StringBuilder("_")).append(s7).toString(), localselection);
        Expression speciesEntropy = appl2model.variable(RelDB.Var.s, (new StringBuilder("_")).append(s7).toString(), localselection);
        // Species with a zero net coefficient add nothing to the reaction enthalpy or entropy.
        if (Double.valueOf(netCoefficients[j1]).doubleValue() != 0.0D)
        {
          enthalpy = enthalpy.plus(speciesEnthalpy.times(netCoefficients[j1]));
          entropy = entropy.plus(speciesEntropy.times(netCoefficients[j1]));
        }
      }

      appl2model.defineVariable(RelDB.Var.H, s, enthalpy, localselection, new VariableInfo[] { variableinfo.copy().doPlot(true) });
      appl2model.defineVariable(RelDB.Var.S, s, entropy, localselection, new VariableInfo[] { variableinfo.copy() });
      // The heat source is −q·ΔH, so an exothermic reaction (ΔH < 0) gives a positive source.
      appl2model.defineVariable(RelDB.Var.Qs, s, reactionRate.times(enthalpy).negate(), localselection, new VariableInfo[] { variableinfo.copy().doPlot(true) });
    }
  }
}
