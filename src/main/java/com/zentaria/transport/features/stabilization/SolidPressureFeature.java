/*
 * Supplies the solid pressure vector Psolid through a SolidPressureModel setting with five
 * options: no pressure, three empirical models and user-defined. It is a plain hook object with no
 * name of its own, so it acts only when added to another feature's hook list. defineVariables
 * reads the DispersedPhase setting and builds an empirical or user-defined expression only when
 * that phase is SolidParticles; in every other case a dimension-sized fallback is kept. The result
 * is always assigned to Psolid as a vector on the feature selection.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.util.TransportDB;

public class SolidPressureFeature
  implements FeatureHook, PhysicsHook
{
  public void defineDependencies(PropertyBuilder builder, AppContext context) {
    // Psolid is a user input only under userdef; the empirical models compute it in
    // defineVariables instead.
    builder.declareChoice(TransportDB.Var.Psolid
        .name(), TransportDB.Res.SolidPressureModel
        .name(), new String[] { TransportDB.Res.userdef
          .name() }, false);
  }

  public void setDefaults(PropertyBuilder builder, AppContext context) {
    // With NoSolidsPressure as the default, Psolid stays at the fallback expression until another
    // model is chosen.
    builder.setDefault(TransportDB.Res.SolidPressureModel.name(), TransportDB.Res.NoSolidsPressure
        .name());
  }

  public void defineGroups(PropertyBuilder builder, AppContext context) {}

  public void defineParameters(PropertyBuilder builder, AppContext context) {
    builder.setDescription(TransportDB.Res.SolidPressureModel
        .name(), TransportDB.Res.SolidPressureModel
        .descr());
    builder.addVariable(TransportDB.Var.Psolid);
  }

  public void defineOptions(PropertyBuilder builder, AppContext context) {
    // Names and descriptions are paired by position across the two rows, five entries each.
    builder.setOptions(TransportDB.Res.SolidPressureModel
        .name(), new String[][] { { TransportDB.Res.NoSolidsPressure
          .name(), TransportDB.Res.GidaspowEttehadieh
          .name(), TransportDB.Res.Gidaspow
          .name(), TransportDB.Res.Ettehadieh
          .name(), TransportDB.Res.userdef
          .name() }, { TransportDB.Res.NoSolidsPressure

          .descr(), TransportDB.Res.GidaspowEttehadieh
          .descr(), TransportDB.Res.Gidaspow
          .descr(), TransportDB.Res.Ettehadieh
          .descr(), TransportDB.Res.userdef
          .descr() } });
  }


  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    // DispersedPhase is read through getModelApplProp rather than from this feature's own
    // settings.
    String dispersedPhase = context.getModelApplProp(TransportDB.Res.DispersedPhase
        .name()).getString(TransportDB.Res.DispersedPhase.name());
    // This starting value is kept when the phase is not SolidParticles, when NoSolidsPressure is
    // selected, or for any unlisted model name. It is sized to the geometry's space dimension to
    // match the vector assignment below.
    Expression psolid = ExprUtil.forDimension(context
        .getSDim(model.geometry()));

    Expression phic = model.variable(TransportDB.Var.phic);
    Expression phidReg = model.variable(TransportDB.Var.phidReg);

    if (dispersedPhase.equals(TransportDB.Res.SolidParticles.name())) {
      String pressureModel = feature.getString(TransportDB.Res.SolidPressureModel.name());

      // Empirical models: 10^(B - A*phic) times the gradient of phidReg
      if (pressureModel.equals(TransportDB.Res.GidaspowEttehadieh.name())) {
        // The exponent is 6.385 - 8.686*phic. For phic 0.5 it is 2.042, giving a factor of about
        // 110.2 on the gradient of phidReg.
        psolid = (new Expression("10"))
          .pow(phic.times("8.686").negate().plus("6.385"))
          .times(phidReg.gradient(context
            .getSDim(model.geometry())));
      } else if (pressureModel.equals(TransportDB.Res.Gidaspow.name())) {
        // Here the exponent is 6.577 - 10.46*phic. For phic 0.5 it is 1.347, giving a factor of
        // about 22.2.
        psolid = (new Expression("10"))
          .pow(phic.times("10.46").negate().plus("6.577"))
          .times(phidReg.gradient(context
            .getSDim(model.geometry())));
      } else if (pressureModel.equals(TransportDB.Res.Ettehadieh.name())) {
        // The exponent is 9 - 10.5*phic. For phic 0.5 it is 3.75, giving a factor of about 5623,
        // far above the other two models at the same phic.
        psolid = (new Expression("10"))
          .pow(phic.times("10.5").negate().plus("9"))
          .times(phidReg.gradient(context
            .getSDim(model.geometry())));
      } else if (pressureModel.equals(TransportDB.Res.userdef.name())) {
        // The user-entered Psolid value replaces any computed expression.
        psolid = model.featureVariable(TransportDB.Var.Psolid.name(), feature);
      }
    }


    // The VECTOR flag marks the assignment as a vector, matching the gradient terms and the
    // dimension-sized fallback.
    model.assign(TransportDB.Var.Psolid, psolid, feature
        .selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.VECTOR });
  }
}
