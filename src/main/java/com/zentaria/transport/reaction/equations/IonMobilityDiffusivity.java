/*
 * Defines the ion mobility variable um for one species feature from its diffusivity, through the
 * Einstein relation. This happens only when the feature is an ion and its mobility-diffusivity
 * setting asks for computed mobility. defineVariables reads the species diffusivity and a
 * temperature chosen by getIonTemperature. It then registers um with the species suffix on the
 * feature selection, where SpeciesFluxes later reads it.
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
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.reaction.util.SpeciesPropertyUtil;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class IonMobilityDiffusivity
  implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    Physics physics = context.getModelApplMode();

    boolean bIsIon = feat.getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name());
    boolean bSpecify = feat.getString(
      PlasmaDB.Var.MobilityDiffusivitySpecification.name()).equals(PlasmaDB.Res.ComputeMobilityAndDiffusivity.name());

    // Any other species type or setting leaves um undefined for this species.
    if ((bIsIon) && (bSpecify)) {
      String e = model.constant(PhysicalConstantID.ELEMENTARY_CHARGE).toString();
      String k = model.constant(PhysicalConstantID.BOLTZMANN_CONSTANT).toString();

      LocalSelection sel = feat.selection();
      String sp = SpeciesUtil2.getSpeciesName(feat);

      String plotGroup = MassTransportDB.Res.Plotgroup.descr() + "#" + sp;
      VariableInfo vi = model.newVarInfo().group(plotGroup);
      vi = vi.doPlot(false);

      // The suffix makes each local variable per-species, so the diffusivity, Tion and um resolve
      // to names ending in this species' name.
      String postfix = "_" + sp;
      Expression b = model.localVar(
        SpeciesPropertyUtil.getDiffusionVariable(physics, feat), 
        postfix, sel);
      Expression TIon = getIonTemperature(model, feat, postfix);

      // mobility from diffusivity: um = D * e / (k * T)
      Expression d = b.mulText(e).divText(k).div(TIon);
      model.defineVar(RelDB.Var.um, postfix, d, sel, new VariableInfo[] { vi.copy()
        .add(false) });
    }
  }

  private Expression getIonTemperature(Appl2Model model, PhysicsFeature feat, String postfix2)
  {
    boolean specifyIonTemperature = feat.getString(
      PlasmaDB.Var.IonTemperatureSpecification.name()).equals(PlasmaDB.Res.SpecifyIonTemperature.name());

    // The global temperature T is the default; a specified ion temperature replaces it with the
    // species-local Tion variable on the feature selection.
    Expression TIon = model.globalVar(RelDB.Var.T);
    if (specifyIonTemperature) {
      Expression expr = model.localVar(PlasmaDB.Var.Tion, 
        postfix2, feat.selection());
      TIon = expr;
    }
    return TIon;
  }
}
