/*
 * Defines the net source R for one defined species as a sum over all active reactions and
 * electron-impact reactions. Each term is the rate r_<sequence number> times this species'
 * stoichiometric coefficient. An optional stabilization term is added to the sum. The result is
 * registered with the species suffix and plotted, and MassTransportEquations reads it as R_sp.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.SpeciesUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.FlStringList;

public class ReactionRateSource
  implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    String isDef = feat.getString(RelDB.Var.sisDef.name());
    // Features not marked as defined get no R variable at all.
    if (!isDef.equals("1")) {
      return;
    }
    String specName = feat.getString(RelDB.Var.specName.name());
    String sp = SpeciesUtil2.getSpeciesName(feat);

    String plotGroup = MassTransportDB.Res.Plotgroup.descr() + "#" + sp;
    VariableInfo vi = model.newVarInfo().group(plotGroup).doPlot(true);

    Physics physics = context.getModelApplMode();

    PhysicsFeature[] allReactions = ReactionUtil.findActiveFeatures(physics, RelDB.Res.Reaction.name(), RelDB.Res.ElectronImpactReaction.name());
    FlStringList speciesTags = SpeciesUtil.getFeatureTags(physics, new String[] { RelDB.Res.Species.name() });

    // sum of reaction rates weighted by this species' stoichiometric coefficient
    Expression rSum = new Expression("0");

    for (PhysicsFeature reaction : allReactions) {
      String[][] stoichCoeffs = ReactionUtil2.computeStoichiometry(physics, 
        ReactionUtil2.getReactants(reaction), 
        ReactionUtil2.getProducts(reaction), RelDB.Res.Species.name());

      // Row 2 of the computed stoichiometry holds one coefficient string per species, in the order
      // of the Species feature tags, which is why the index comes from speciesTags.
      String[] stoichCoeff = stoichCoeffs[2];
      int i = speciesTags.indexOf(specName);
      // A species name missing from the tags contributes nothing; with no active reactions rSum
      // stays 0.
      if (i == -1) continue;
      String sCoeff = stoichCoeff[i];
      String stringReactionNo = reaction.getString(RelDB.Var.rSequenceNo.name());
      Expression reactRate = model.localVar(RelDB.Var.r, "_" + stringReactionNo, 
        feat.selection());

      rSum = rSum.plus(reactRate.mulText(sCoeff));
    }

    Expression stab = new Expression("0");
    // Stabilization applies only with the log formulation and the reaction-source stabilization
    // flag set, and only for a non-electron species not taken from the mass constraint.
    if ((context.getModelApplProp(RelDB.Res.uselog.name()).getString(RelDB.Res.uselog.name())
      .equals(RelDB.Res.log.name())) && 
      (context.getModelApplProp(TransportDB.Res.Stabilization.name()).getString(
      PlasmaDB.Res.ReactionSourceStabilization.name()).equals("1")) && 
      (!feat.getString(MassTransportDB.Res.FromMassConstraint.name()).equals("1")) && 
      (!feat.getString(RelDB.Var.sType.name()).equals(RelDB.Res.electron.name())))
    {
      String strVar = context.getModelApplProp(TransportDB.Res.Stabilization.name()).getString(
        PlasmaDB.Var.iota.name());
      Expression iota = new Expression(strVar);
      Expression iotalevel = model.defineGlobalVar(PlasmaDB.Var.iota, 
        new Expression(iota), context.getModelApplMode().selection(), 
        new Appl2Model.VarAssign[0]);
      Expression n = model.localVar(MassTransportDB.Var.n, 
        "_" + sp, feat.selection());
      Expression lnn = n.apply("log");
      // exp(-iota*log(n)) equals n to the power -iota, so the term grows as the density falls;
      // iota = 0.5 and n = 100 give 0.1.
      stab = iotalevel.mul(lnn).neg().apply("exp");
    }

    model.defineVar(RelDB.Var.R, "_" + sp, rSum.plus(stab), feat.selection(), new VariableInfo[] { vi.copy() });
  }
}
