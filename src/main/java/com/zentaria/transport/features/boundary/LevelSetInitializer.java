/*
 * Sets the initial value of the level set variable from the interface's DomainInitially choice.
 * Inside and outside choices build a smoothed step from the expressions Dwi and epsilon_ls. Any
 * other choice copies the user's expression stored under the variable's own name. The result goes
 * into the model's Init node before the shared init settings are applied.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.Init;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class LevelSetInitializer
  implements PhysicsHook
{
  public void defineVariables(Appl2Model transportApplMode, AppContext appContext, PhysicsFeature createInterface)
  {
    Init initNode = transportApplMode.getInit();
    String levelSetQuantity = PhysicalQuantityNames.namesFor(appContext, PhysicalQuantityID.LEVELSETVARIABLE)[0];
    
    String initExpr = null;
    // Only the first component name is used, because the level set quantity is treated as a single
    // scalar.
    String initVar = transportApplMode.quantity(PhysicalQuantityID.LEVELSETVARIABLE, new String[0]).componentNames(new int[] { 0 })[0];
    
    Expression dist = transportApplMode.expression(TransportDB.Var.Dwi);
    Expression thickness = transportApplMode.expression(TransportDB.Var.epsilon_ls);
    if (createInterface.getString(TransportDB.Res.DomainInitially.name()).equals(TransportDB.Res.InsideInterface.name()))
    {
      Expression exp = new Expression("1");
      // Builds 1/(1+exp(Dwi/epsilon_ls)), which is 0.5 where Dwi is 0. For example, Dwi equal to
      // epsilon_ls gives 1/(1+e), about 0.27.
      initExpr = exp.divide(exp.add(dist.divide(thickness).apply("exp"))).toString();
    }
    else if (createInterface.getString(TransportDB.Res.DomainInitially.name()).equals(TransportDB.Res.OutsideInterface.name()))
    {
      Expression exp = new Expression("1");
      // Negating Dwi mirrors the step: Dwi equal to epsilon_ls now gives 1/(1+1/e), about 0.73.
      initExpr = exp.divide(exp.add(dist.negate().divide(thickness).apply("exp"))).toString();
    }
    else
    {
      // Falls back to the raw expression the user typed for the level set variable.
      initExpr = createInterface.getString(PhysicalQuantityID.LEVELSETVARIABLE.varName());
    }
    initNode.set(initVar, initExpr);
    PhysicalQuantityNames.applyInit(createInterface, initNode);
  }
}
