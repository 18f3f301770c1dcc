/*
 * Defines, for each cubature point, three indexed variables on the feature selection: a weight w,
 * a velocity e and an equilibrium term feqn. The number of points is the length of the
 * number-density variable list from CubatureRules. Velocities, weights and flux expressions are
 * then requested for that count and the space dimension of the model component. The other
 * callbacks are empty.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.MflDB;

public class ModeVariables
  implements FeatureHook, PhysicsHook
{
  public void defineVariables(Appl2Model model, AppContext appl, PhysicsFeature feature)
  {
    // A feature without a selection defines nothing.
    if (feature.selection() == null)
      return;
    VariableInfo wMeshGroup = model.variableInfo().group(new StringBuilder(String.valueOf(MflDB.Res.WeightsPG.descr())).append("#").toString()).doPlot(true);

    VariableInfo eqnGroup = model.variableInfo().group(new StringBuilder(String.valueOf(MflDB.Res.FeqnPG.descr())).append("#").toString()).doPlot(true);

    // The three expression arrays below are indexed up to nPoints - 1, so each must have at least
    // nPoints entries.
    int nPoints = CubatureRules.numberDensityVariables(model, appl, feature).length;
    Expression[] e = CubatureRules.velocities(model, appl, feature, nPoints, appl.getSDim(model.component()));
    Expression[] w = CubatureRules.weights(appl, nPoints, appl.getSDim(model.component()));

    Expression[] fEqn = CubatureRules.transitionalFluxExpressions(model, appl, feature, nPoints, appl.getSDim(model.component()));

    for (int i = 0; i < nPoints; i++) {
      // Index suffixes start at one: the first point, i = 0, is defined as w with suffix "1".
      model.defineIndexedVariable(MflDB.Var.w, Integer.toString(i + 1), w[i], feature.selection(), new VariableInfo[] { wMeshGroup });

      // Each velocity gets its own plot group, named from the velocities description followed by
      // "/e" and the point number, for example ".../e3" for the third point.
      model.defineIndexedVariable(MflDB.Var.e, Integer.toString(i + 1), e[i], feature.selection(), new VariableInfo[] { model.variableInfo().group(new StringBuilder(String.valueOf(MflDB.Res.VelocitiesPG.descr())).append("/").append(MflDB.Var.e.name()).append(i + 1).toString()) });

      model.defineIndexedVariable(MflDB.Var.feqn, Integer.toString(i + 1), fEqn[i], feature.selection(), new VariableInfo[] { eqnGroup });
    }
  }

  public void defineDependencies(PropertyBuilder pgb, AppContext appl)
  {
  }

  public void setDefaults(PropertyBuilder pgb, AppContext appl)
  {
  }

  public void defineGroups(PropertyBuilder pgb, AppContext appl)
  {
  }

  public void defineParameters(PropertyBuilder pgb, AppContext appl)
  {
  }

  public void defineOptions(PropertyBuilder pgb, AppContext appl)
  {
  }
}
