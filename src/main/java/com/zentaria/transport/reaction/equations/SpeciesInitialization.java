/*
 * Builds the initial state of each non-electron species from its feature settings. defineVariables
 * defines the species' initial number density n0, initial mole fraction x0 and, except on the
 * mass-constraint path, initial mass fraction w0. defineEquations then reads the local w0 and
 * writes it, or its logarithm, as the initial value of the species' dependent variable. x0 comes
 * from quasi-neutrality, from a mass constraint, from n0 divided by the global Nn0 for ions, or
 * from the user's parameter.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.util.MultiphysicsException;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;

public class SpeciesInitialization
  implements ModelHook, PhysicsHook
{
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    // Electron features get no initial value here; defineVariables makes the same check, so no w0
    // exists for them.
    if (feat.getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name())) {
      return;
    }
    String sp = SpeciesUtil2.getSpeciesName(feat);

    Expression w0 = model.localVar(RelDB.Var.w0, "_" + sp, feat.selection());
    Init inits = model.getInit();
    String var = SpeciesUtil2.getVariableName(feat);
    // For a logarithmic dependent variable the initial value is log(w0), so w0 = 0.5 gives
    // log(0.5).
    if (SpeciesUtil2.isLog(feat)) {
      inits.set(var, w0.apply("log").toString());
    }
    else {
      inits.set(var, w0.toString());
    }
    PhysicalQuantityNames.applyNames(feat, inits);
  }

  /**
   * Nothing remains to do after equations are defined; the body is empty.
   */
  public void finish(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
  }

  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature configExpr)
    throws FlException
  {
    if (configExpr.getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name())) {
      return;
    }
    // All active species features minus electrons drive the species count check and every sum
    // below.
    PhysicsFeature[] reactions = ReactionUtil.findActiveFeatures(context.getModelApplMode(), RelDB.Res.Species.name());
    PhysicsFeature[] spFeats = SpeciesUtil2.withoutElectrons(reactions);

    PhysicsFeature feat = configExpr;
    String sp = SpeciesUtil2.getSpeciesName(feat);

    // Each species gets its own plot group, the group description joined to the species name with
    // "#"; only w0 is placed in it.
    String plotGroup = MassTransportDB.Res.Plotgroup.descr() + "#" + sp;
    VariableInfo vi = model.newVarInfo().group(plotGroup).doPlot(true);

    // Fewer than two defined non-electron species stops variable definition with an exception.
    if (SpeciesUtil.getDefinedSpeciesIndices(spFeats).length < 2) {
      throw new MultiphysicsException("There_must_be_at_least_two_species_defined_and_active");
    }

    String name = feat.getParamValue(RelDB.Var.n0.name()).get();
    Expression n0 = new Expression(name);
    // the given density, unless quasi-neutrality gives it below
    if (!feat.getString(PlasmaDB.Res.InitIon.name()).equals("1")) {
      model.defineVar(RelDB.Var.n0, "_" + sp, n0, 
        feat.selection(), new VariableInfo[] { model.newVarInfo().doPlot(false) });
    }

    // Quasi-neutrality: n0 = (neinit - Σ z_i·n0_i) / z over the other ion species, non-ions and
    // this species excluded. With neinit = 1e16, one other ion z = 1, n0 = 4e15, and this ion z =
    // 2: (1e16 - 4e15) / 2 = 3e15.
    if (feat.getString(PlasmaDB.Res.InitIon.name()).equals("1"))
    {
      // initial density from quasi-neutrality with the other ions
      Expression sumZnOverNe = new Expression("0");

      Expression neinit = model.globalVar(PlasmaDB.Var.neinit);
      int i = 0; for (int N = spFeats.length; i < N; i++) {
        PhysicsFeature feat2 = spFeats[i];
        String sp2 = SpeciesUtil2.getSpeciesName(feat2);

        if ((feat2.getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name())) && (
          (sp2.equals(sp) ? 1 : 0) == 0)) {
          Expression n0I = model.localVar(RelDB.Var.n0, "_" + sp2, feat.selection());
          Expression zI = model.localVar(RelDB.Var.z, "_" + sp2, 
            feat.selection());
          sumZnOverNe = sumZnOverNe.plus(zI.mul(n0I));
        }
      }

      Expression rhs = neinit.minus(sumZnOverNe).div(model.localVar(RelDB.Var.z, "_" + sp, feat.selection()));

      model.defineVar(RelDB.Var.n0, "_" + sp, rhs, feat.selection(), new VariableInfo[] { model.newVarInfo().doPlot(false) });
    }
    else if (feat.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1"))
    {
      // Mass constraint: x0 starts at 1, the loop subtracts the scoped x0 name of every species
      // including this one, and the species' local x0 is then added back.
      Expression x0 = model.localVar(RelDB.Var.x0, "_" + sp, feat.selection());

      Expression x0Calc = new Expression("1");
      PhysicsFeature[] speciesList = spFeats; int count = speciesList.length; for (int i = 0; i < count; i++) {
        PhysicsFeature speciesFeat = speciesList[i];
        String name3 = SpeciesUtil2.getScopedX0Name(speciesFeat, true);
        x0Calc = x0Calc.minusText(name3);
      }
      x0Calc = x0Calc.plus(x0);
      model.defineVar(RelDB.Var.x0, "_" + sp, x0Calc, feat.selection(), 
        new VariableInfo[] { model.newVarInfo().doPlot(false) });
      // Returning here leaves this species without a w0 definition from this method.
      return;
    }
    Expression N0 = model.globalVar(PlasmaDB.Var.Nn0);
    Expression min_inflow_concentration = new Expression("1E-6");
    // Ions take x0 = n0 / Nn0, so n0 = 3e15 with Nn0 = 1e21 gives 3e-6; other species use the x0
    // parameter text directly.
    if (feat.getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name())) {
      Expression n0Sp = model.localVar(RelDB.Var.n0, "_" + sp, feat.selection());

      Expression x0 = n0Sp.div(N0);
      model.defineVar(RelDB.Var.x0, "_" + sp, new Expression(x0), feat.selection(), 
        new VariableInfo[] { model.newVarInfo().doPlot(false) });
    }
    else {
      name = feat.getParamValue(RelDB.Var.x0.name()).get();
      Expression x0 = new Expression(name);
      model.defineVar(RelDB.Var.x0, "_" + sp, x0, feat.selection(), 
        new VariableInfo[] { model.newVarInfo().doPlot(false) });
    }

    // mean molar mass weighting to convert mole fraction to mass fraction
    Expression sumSpecEq = new Expression("0");
    // Sums x0_i·M_i over all non-electron species, the mean molar mass used as the denominator of
    // w0.
    int i = 0; for (int count = spFeats.length; i < count; i++) {
      PhysicsFeature feat2 = spFeats[i];
      String sp2 = SpeciesUtil2.getSpeciesName(feat2);

      Expression mI = model.localVar(RelDB.Var.M, "_" + sp2, feat2.selection());
      Expression x0I = model.localVar(RelDB.Var.x0, "_" + sp2, feat2.selection());
      sumSpecEq = sumSpecEq.plus(x0I.mul(mI));
    }

    Expression m = model.localVar(RelDB.Var.x0, "_" + sp, feat.selection());
    Expression mI = model.localVar(RelDB.Var.M, "_" + sp, feat.selection());
    // w0 = x0·M / Σ x0_i·M_i; with two species at x0 = 0.5 and molar masses 2 and 4 the sum is 3,
    // so this species with M = 2 gets w0 = 1/3.
    Expression w0 = new Expression(m.mul(mI).div(sumSpecEq));

    // Unlike the hidden n0 and x0 variables, w0 is plotted in the species plot group.
    model.defineVar(RelDB.Var.w0, "_" + sp, w0, feat.selection(), new VariableInfo[] { vi });
  }
}
