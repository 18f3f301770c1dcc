/*
 * Defines a per-species ion temperature variable Tion, but only when four conditions hold: the
 * species type is ion, MobilitySpecification equals SpecifyLookupMobility, diffusivity is computed
 * from mobility, and the local field flag is "1". The expression is built from the model
 * temperature, the M and F variables each divided by Avogadro's constant, and the ion mobility
 * times the negated potential gradient. It is registered under the scope '_' plus the species
 * name, in that species' plot group, with plotting off.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class IonMobilityTemperature
  implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature flid)
  {
    boolean fixedTemp = false;
    boolean isIon = flid.getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name());
    fixedTemp = flid.getString(PlasmaDB.Var.MobilitySpecification.name()).equals(PlasmaDB.Res.SpecifyLookupMobility.name());
    boolean specifyDiff = flid.getString(PlasmaDB.Var.MobilityDiffusivitySpecification.name()).equals(PlasmaDB.Res.SpecifyMobilityComputeDiffusivity.name());

    // The flag is compared as text, so only the exact string "1" enables the definition; any other
    // value leaves Tion undefined by this hook.
    boolean computeLocalFieldParameters = flid.getString(PlasmaDB.Res.LocalFieldApproximation.name()).equals("1");
    if ((isIon) && (specifyDiff) && (fixedTemp) && (computeLocalFieldParameters)) {
      Expression kb = model.constant(PhysicalConstantID.BOLTZMANN_CONSTANT);
      Expression NA = model.constant(PhysicalConstantID.AVOGADRO_CONSTANT);
      LocalSelection selection = flid.selection();
      String tag = SpeciesUtil2.getSpeciesName(flid);

      String group = MassTransportDB.Res.Plotgroup.descr() + "#" + tag;
      VariableInfo parent = model.variableInfo().group(group).
        doPlot(false);
      String scope = '_' + tag;

      Expression T = model.variable(RelDB.Var.T);
      Expression F = model.variable(PhysicsDB.Var.F);
      F = F.div(NA);
      Expression M = model.scopedVariable(RelDB.Var.M, scope, selection).div(NA);
      Expression muIon = model.scopedVariable(RelDB.Var.um, scope, flid.selection());
      Expression phii = (Expression)model.physicalQuantity(PhysicalQuantityID.ELECTRICPOTENTIAL, new String[0]);
      Expression grad_phii = phii.gradient(model.coordinates()).negate();
      // E_mag is the dot product of the vector with itself, so it is a squared magnitude: a vector
      // (3, 4) gives 25. In the Tion expression below, the factor (M+F)/(5M+3F) equals 2/8 = 0.25
      // when M equals F.
      Expression E_mag = muIon.times(grad_phii).dot(muIon.times(grad_phii));
      // Ion temperature raised by the drift in the local electric field
      Expression Tion = T.add(M.add(F).div(M.timesStr("5").add(F.timesStr("3"))).times(F).times(E_mag).div(kb));
      model.defineVariable(PlasmaDB.Var.Tion, scope, Tion, selection, new VariableInfo[] {
        parent.add(false) });
    }
  }
}
