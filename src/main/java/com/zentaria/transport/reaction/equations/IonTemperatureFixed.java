/*
 * Defines Tion for an ion species as the user-entered expression when IonTemperatureSpecification
 * selects SpecifyIonTemperature; for any other species type or specification it defines nothing.
 */
package com.zentaria.transport.reaction.equations;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.crosssection.SpeciesUtil2;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;

public class IonTemperatureFixed
  implements PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature flid)
  {
    boolean fixedTemp = false;
    boolean isIon = flid.getString(RelDB.Var.sType.name()).equals(RelDB.Res.ion.name());
    fixedTemp = flid.getString(PlasmaDB.Var.IonTemperatureSpecification.name()).equals(PlasmaDB.Res.SpecifyIonTemperature.name());
    if ((isIon) && (fixedTemp)) {
      String tag = SpeciesUtil2.getSpeciesName(flid);

      String group = MassTransportDB.Res.Plotgroup.descr() + "#" + tag;
      VariableInfo parent = model.variableInfo().group(group).
        doPlot(false);

      // The stored string is wrapped as an expression without evaluation, so it may refer to other
      // model variables. It is scoped '_' plus the species name, the same scope
      // IonMobilityTemperature gives its Tion.
      Expression Tion = new Expression(flid.getString(PlasmaDB.Var.Tion.name()));

      model.defineVariable(PlasmaDB.Var.Tion, '_' + tag, Tion, flid.selection(), new VariableInfo[] { parent });
    }
  }
}
