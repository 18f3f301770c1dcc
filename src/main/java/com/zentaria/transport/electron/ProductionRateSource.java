/*
 * Adds a production-rate source to the log electron density equation over the feature's domain
 * selection. In multiphysics mode the rate is the shared Re variable; otherwise it is the
 * feature's own variable for the PRODUCTIONRATE quantity. defineVariables and finish do nothing.
 */
package com.zentaria.transport.electron;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.MultiphysicsMode;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.PlasmaDB;

public class ProductionRateSource
  implements ModelHook, PhysicsHook
{
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feat)
  {
    Expression re = new Expression("0");
    if ((context instanceof MultiphysicsMode))
      re = model.variable(PlasmaDB.Var.Re);
    else {
      re = model.featureVariable(ApplFeatureUtil.quantityVariableName(feat, PhysicalQuantityID.PRODUCTIONRATE, new String[0]), feat);
    }
    // The rate multiplies the log electron density test function and is integrated at the maximum
    // space dimension, that is, over the domain.
    model.addWeak(
      re
      .times(
      (Expression)model.quantity(PhysicalQuantityID.LOGELECTRONDENSITY, new String[0])
      .test()
      ).toWeak(context.getSDim(model.geometry()), context.getSDimMax()), feat.selection(), 
      new boolean[0]);
  }
  public void finish(Appl2Model model, AppContext context, PhysicsFeature feat) {
  }
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature hook) {
  }
}
