/*
 * Defines regularized mass fractions wr_<name> that stay between 0 and 1 and add up to one. Each
 * fraction is clipped to the range 0 to 1, and the clipped values are summed into fr, which is
 * never less than 1. Each non-solvent fraction is then divided by fr. The solvent, chosen by a
 * one-based model property, gets one minus the other regularized fractions. The feature registers
 * itself as its only physics hook, so defineVariables is what runs.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.base.PropertyFeature;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsProp;
import com.zentaria.transport.util.MassTransportDB;

/**
 * Rescales mass fractions as need to assert that they add up to one.
 */
public class RegularizationFeature extends PropertyFeature implements PhysicsHook {

    public RegularizationFeature(AppContext context) {
        super(MassTransportDB.Res.Regularization, true, context, new SDimType[0]);
    }

    public PhysicsHook[] getPhysicsHooks(PhysicsProp prop, AppContext context) {
        return new PhysicsHook[] { this };
    }

    public void defineVariables(Appl2Model model2, AppContext context, PhysicsFeature feat) {
      VariableRef[] c_var = model2.getVariableRefs(PhysicalQuantityID.MASSFRACTION);
      String[] names = PhysicalQuantityNames.names(context, PhysicalQuantityID.MASSFRACTION);
      int nspecies = c_var.length;
      Expression[] posvar = new Expression[nspecies];
      Expression one = new Expression("1");
      Expression zero = new Expression("0");
      // FromMassConstraint is one-based, so a value of 1 selects species 0. It must lie between 1
      // and the species count, or posvar[solvent] goes out of range.
      int solvent = context.getModelApplProp(MassTransportDB.Res.SpeciesProperties.name()).
          getParamValue(MassTransportDB.Res.FromMassConstraint.name()).getInt()-1;
      int i;

      // The clipped fractions of all species are summed, the solvent included. Flooring the sum at
      // 1 leaves fractions unchanged when their total is below one.
      Expression abscis = zero;
      for (i = 0; i < c_var.length; i++)
        abscis = abscis.plus(ExprUtil.func("max",new Expression[] {ExprUtil.func("min",new Expression[] {c_var[i],one}),zero}));
      abscis = ExprUtil.func("max",new Expression[] {abscis,one});
      // The divisor is also assigned to fr, so it can be used outside this method.
      model2.assignVar(MassTransportDB.Var.fr,abscis,Appl2Model.VarAssign.f);
      for (i = 0; i < nspecies; i++) {
        if (i==solvent) continue;
        String psucc = MassTransportDB.Res.Plotgroup.descr() + "#" + names[i];
          VariableInfo vi = model2.varInfo().group(psucc);
          // Example with solvent C and clipped values A=0.7, B=0.6, C=0.2: fr is 1.5, wr_A about
          // 0.467, wr_B 0.4, and wr_C = 1 - 0.467 - 0.4, about 0.133.
          posvar[i] = ExprUtil.func("max",
                  new Expression[] { ExprUtil.func("min",
                  new Expression[] { c_var[i], one }), zero}).div(abscis);
          // The returned expression replaces the built one, so the solvent's remainder below
          // refers to the defined wr variables.
          posvar[i] = model2.defineNamedVar(MassTransportDB.Var.wr,"_" + names[i],posvar[i],vi.copy());
      }
      // The solvent takes the remainder of the regularized mass fractions
      posvar[solvent] = one;
      for (i = 0; i < nspecies; i++) {
        if (i==solvent) continue;
        posvar[solvent] = posvar[solvent].minus(posvar[i]);
      }
        String psucc = MassTransportDB.Res.Plotgroup.descr() + "#" + names[solvent];
        VariableInfo vi = model2.varInfo().group(psucc);
        vi = vi.copy();
        // The solvent variable is defined last because its expression needs every other wr
        // variable.
        model2.defineNamedVar(MassTransportDB.Var.wr,"_" + names[solvent],posvar[solvent],vi);
    }

}
