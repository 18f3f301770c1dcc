/*
 * Builds the forward, reverse and net rate expressions of one reaction feature and, when
 * thermodynamics is enabled, its enthalpy change, entropy change and heat source, all scoped by an
 * underscore plus the reaction sequence number. defineVariables may first replace kr with kf
 * divided by the equilibrium constant from computeKeq0. It may then redefine kf and kr in
 * Arrhenius form and multiplies both by species concentrations raised to stoichiometric powers.
 * The species list and the stoichiometry arrays are indexed together, so their order must agree.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.nativeutil.parser.ParseUtil;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.methods.ArrayUtil;
import com.zentaria.util.methods.MathUtil;

public class ReactionRateVariables
  implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature flid)
  {
    // Features with rIsValid "0" return before anything is defined; any other value proceeds.
    if (flid.getString(RelDB.Var.rIsValid.name()).equals("0")) {
      return;
    }
    LocalSelection selection = flid.selection();

    String group = RelDB.Res.reactionplotgroup.descr() + "#" + 
      flid.getString(RelDB.Var.rSequenceNo.name());
    VariableInfo var = model.variableInfo().group(group).
      doPlot(false);

    String scope = '_' + flid.getString(RelDB.Var.rSequenceNo.name());
    Expression Af = model.featureVariable(RelDB.Var.Af.name(), scope, flid, new VariableInfo[] { var
      .copy() });
    Expression Ar = model.featureVariable(RelDB.Var.Ar.name(), scope, flid, new VariableInfo[] { var
      .copy() });
    Expression nf = model.featureVariable(RelDB.Var.nf.name(), scope, flid, new VariableInfo[] { var
      .copy() });
    Expression nr = model.featureVariable(RelDB.Var.nr.name(), scope, flid, new VariableInfo[] { var
      .copy() });
    Expression ef = model.featureVariable(RelDB.Var.Ef.name(), scope, flid, new VariableInfo[] { var
      .copy() });
    Expression er = model.featureVariable(RelDB.Var.Er.name(), scope, flid, new VariableInfo[] { var
      .copy() });

    Expression Keq = model.featureVariable(RelDB.Var.Keq.name(), scope, flid, new VariableInfo[] { var
      .copy() });

    Expression Keq0 = model.featureVariable(RelDB.Var.Keq0.name(), scope, flid, new VariableInfo[] { var
      .copy() });
    Expression R = new Expression(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT.varName());
    Expression T = model.variable(RelDB.Var.T);

    Expression kr = model.featureVariable(RelDB.Var.kr.name(), scope, flid, new VariableInfo[] { var
      .copy() });
    // With setKeq0 "1", Keq0 is defined and kr becomes kf over Keq0 with plotting on; for example,
    // kf 10 and Keq0 4 give kr 2.5.
    if (flid.getString(RelDB.Var.setKeq0.name()).equals("1")) {
      Expression Keq0a = computeKeq0(model, context, flid);

      Keq0a = model.defineVariable(RelDB.Var.Keq0, scope, Keq0a, flid
        .getSelection(), new VariableInfo[] { var.copy() });

      // The reverse rate constant follows from kf and the equilibrium constant
      Expression kf = model.scopedVariable(RelDB.Var.kf, scope, flid.getSelection());
      kr = model.defineVariable(RelDB.Var.kr, scope, kf
        .div(Keq0a), flid.getSelection(), new VariableInfo[] { var.copy().doPlot(true) });
    }

    String rType = flid.getString(RelDB.Var.rType.name());

    Expression rf = new Expression("0");
    Expression rr = new Expression("0");
    Physics appmodeID = context.getModelApplMode();
    PhysicsFeature[] flidSpecies = ReactionUtil.findFeaturesByProperty(appmodeID, new String[] { RelDB.Var.sisDef.name(), 
      "1" }, RelDB.Res.Species.name());

    String[][] result = ReactionUtil2.computeStoichiometry(appmodeID, ReactionUtil2.getReactants(flid), ReactionUtil2.getProducts(flid), RelDB.Res.Species.name());

    String[] stoichiometricCoeffsReactants = result[0];
    String[] stoichiometricCoeffsProducts = result[1];
    String[] stoichiometricCoeffsTotal = result[2];

    String[] speciesNames = SpeciesUtil.getSpeciesNames(flidSpecies);
    int numberOfSpecies = speciesNames.length;

    // rf and rr start from the scoped kf and kr, so without the Arrhenius branch the rates
    // multiply the existing kf and kr variables.
    rf = model.scopedVariable(RelDB.Var.kf, scope, selection);
    rr = model.scopedVariable(RelDB.Var.kr, scope, selection);
    // The forward Arrhenius constant is defined for rev and irrev, the reverse one only for rev;
    // any other rType keeps kf and kr as they are.
    if (flid.getString(RelDB.Var.useArrhenius.name()).equals("1")) {
      // Arrhenius form: A * T^n * exp(-E/(R*T))
      if ((rType.equals(RelDB.Res.rev.name())) || 
        (rType.equals(RelDB.Res.irrev.name()))) {
        Expression kfExp = new Expression(Af.times(T.pow(nf)).times(
          ef
          .negate().div(R).div(T).apply("exp")));

        rf = model.defineVariable(RelDB.Var.kf, scope, kfExp, flid
          .getSelection(), new VariableInfo[] { var.copy().doPlot(true) });
      }
      if (rType.equals(RelDB.Res.rev.name())) {
        Expression krExp = new Expression(Ar.times(T.pow(nr)).times(
          er
          .negate().div(R).div(T).apply("exp")));

        rr = model.defineVariable(RelDB.Var.kr, scope, krExp, flid
          .getSelection(), new VariableInfo[] { var.copy().doPlot(true) });
      }
    }
    // A reactant entry of -2 gives c^2 in rf, a product entry of 1 gives c^1 in rr, and a zero
    // entry gives c^0, leaving the rate unchanged for uninvolved species. Each array needs at
    // least numberOfSpecies entries.
    for (int j = 0; j < numberOfSpecies; j++) {
      Expression reactantsCoeff = new Expression(stoichiometricCoeffsReactants[j]);
      Expression productsCoeff = new Expression(stoichiometricCoeffsProducts[j]);
      Expression species = model.scopedVariable(RelDB.Var.c, "_w" + speciesNames[j], selection);
      rf = rf.times(species.pow(reactantsCoeff.negate()));
      rr = rr.times(species.pow(productsCoeff));
    }

    // Only electron impact reactions with the Townsend form and a lookup table take this path.
    // Here rf is rebuilt from scratch as the non-electron reactant concentrations times alpha
    // times abs_gflux_ne, discarding the forward rate built above.
    if ((flid.getApplfeatureID().equals(RelDB.Res.ElectronImpactReaction.name())) && (flid.getString(PlasmaDB.Res.RateConstantForm.name()).equals(PlasmaDB.Res.UseTownsend.name())))
    {
      if (flid.getString(PlasmaDB.Res.SpecifyReactionUsing.name()).equals(PlasmaDB.Res.UseLookupTable.name())) {
        // Townsend form: electrons enter through the electron flux instead of their concentration
        Expression rholder = new Expression("1");
        for (int j = 0; j < numberOfSpecies; j++) {
          Expression reactantsCoeff = new Expression(stoichiometricCoeffsReactants[j]);
          Expression species = model.scopedVariable(RelDB.Var.c, "_w" + speciesNames[j], selection);
          // The electron is recognized only by the exact name "e"; every other species is
          // multiplied in as a concentration.
          if (!speciesNames[j].equals("e"))
            rholder = rholder.times(species.pow(reactantsCoeff.negate()));
        }
        Expression gfluxNE = model.variable(PlasmaDB.Var.abs_gflux_ne);
        rf = rholder.times(model.scopedVariable(PlasmaDB.Var.alpha, scope, flid.selection())).times(gfluxNE);
      }
    }

    Expression r = new Expression("0");
    // Only irrev reactions drop rr; rev and any other rType use rf minus rr.
    if (rType.equals(RelDB.Res.irrev.name())) {
      r = model.defineVariable(RelDB.Var.r, scope, rf, selection, new VariableInfo[] {
        var.copy().doPlot(true) });
    } else {
      r = model.defineVariable(RelDB.Var.r, scope, rf.minus(rr), selection, new VariableInfo[] { var
        .copy().doPlot(true) });
    }

    // With calcThermo "1", H and S are sums of each species' h and s weighted by its total
    // coefficient; coefficients -1, -1, 1 give h3 - h1 - h2.
    if (context.getModelApplProp(RelDB.Res.calcThermo.name()).getString(RelDB.Res.calcThermo.name()).equals("1")) {
      Expression EnthalpyChange = new Expression("0");
      Expression EntropyChange = new Expression("0");
      Expression h;
      Expression s;
      for (int i = 0; i < numberOfSpecies; i++) {
        h = model.scopedVariable(RelDB.Var.h, "_w" + speciesNames[i], selection);
        s = model.scopedVariable(RelDB.Var.s, "_w" + speciesNames[i], selection);
        // Zero coefficients are skipped, and each entry must parse as a double or Double.valueOf
        // throws NumberFormatException.
        if (Double.valueOf(stoichiometricCoeffsTotal[i]).doubleValue() != 0.0D) {
          EnthalpyChange = EnthalpyChange.add(h
            .timesStr(stoichiometricCoeffsTotal[i]));
          EntropyChange = EntropyChange.add(s
            .timesStr(stoichiometricCoeffsTotal[i]));
        }
      }
      Expression H = model.defineVariable(RelDB.Var.H, scope, EnthalpyChange, selection, new VariableInfo[] { var
        .copy().doPlot(true) });
      Expression S = model.defineVariable(RelDB.Var.S, scope, EntropyChange, selection, new VariableInfo[] { var
        .copy() });

      // Surface reactions take the heat source from the scoped q instead of r. Q is minus rate
      // times enthalpy change, so a negative enthalpy change with a positive rate gives a positive
      // Q.
      if (flid.getApplfeatureID().equals(RelDB.Res.SurfaceReaction.name())) {
        r = model.scopedVariable(RelDB.Var.q, scope, selection);
      }
      Expression Q = model.defineVariable(RelDB.Var.Q, scope, r.times(EnthalpyChange).negate(), selection, new VariableInfo[] { var

        .copy().doPlot(true) });
    }
  }

  /**
   * Returns 1 unless rType is rev and the mode's calcThermo is "1". Otherwise it returns exp(S/R -
   * H/(R*T)) from the scoped S and H, times a pressure factor when the coefficients do not sum to
   * zero. T is a qualified name string, so it enters through divStr.
   */
  private Expression computeKeq0(Appl2Model model, AppContext context, PhysicsFeature flid)
  {
    Physics appmodeID = context.getModelApplMode();
    String rType = flid.getString(RelDB.Var.rType.name());
    String scope = '_' + flid.getString(RelDB.Var.rSequenceNo.name());
    Expression S = model.scopedVariable(RelDB.Var.S, scope, flid.getSelection());
    Expression Hr = model.scopedVariable(RelDB.Var.H, scope, flid.getSelection());
    Expression R = model.constant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
    String T = ReactionUtil.qualifiedVariableName(RelDB.Var.T, appmodeID);
    boolean SGforRxnConstantCalculation = appmodeID.prop(RelDB.Res.calcThermo.name()).getString(RelDB.Res.calcThermo.name()).equals("1");

    // These doubles come from the feature's stoichArray parameter, separately from the string
    // arrays used in defineVariables.
    double[] stoichiometricCoeffsTotal = ParseUtil.parseDoubles(
      ArrayUtil.flatten(
      flid.getParamValue(RelDB.Var.stoichArray.name()).
      getValue()));

    Expression Keq0 = new Expression("1");
    if ((rType.equals(RelDB.Res.rev.name())) && 
      (SGforRxnConstantCalculation)) {
      // exp(S/R - H/(R*T))
      Keq0 = S.div(R).minus(Hr.div(R).divStr(T)).apply("exp");

      // Entries -1, -1 and 1 sum to -1, giving (101325/(R*T))^-1 = R*T/101325. A sum of exactly 1
      // skips powStr, and a sum of 0 adds no factor.
      double stoichCoeffsSum = MathUtil.sum(stoichiometricCoeffsTotal);
      if (stoichCoeffsSum != 0.0D) {
        // Reference pressure term for a change in the number of moles
        Expression pressureTerm = R.powStr("-1").timesStr("101325").divStr(T);

        if (stoichCoeffsSum != 1.0D) {
          pressureTerm = pressureTerm.powStr(Double.toString(stoichCoeffsSum));
        }
        Keq0 = Keq0.times(pressureTerm);
      }
    }
    return Keq0;
  }
}
