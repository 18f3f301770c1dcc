/*
 * Defines a contributing domain feature for mass transfer, selected by MassTransferModel. The
 * choices are a user-defined rate mgl or the two-film model built from kmt, cdis, henry and M. The
 * builder callbacks declare which variables each choice uses and make userdef the default.
 * defineVariables then either exposes mgl as a direct input or assigns it from the two-film
 * expression. The object serves as its own feature hook and its only physics hook, and
 * TwoPhaseEquations2 displays its equations.
 */
package com.zentaria.transport.features.stabilization;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.TwoPhaseEquations2;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class MassTransferFeature
  extends ApplFeatureImpl implements FeatureHook, PhysicsHook {
  public MassTransferFeature(AppContext context) {
    super(TransportDB.Res.MassTransfer.name(), TransportDB.Res
        .MassTransfer.descr(), TransportDB.Res
        .MassTransfer.shortName(), context);
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
    // No model hooks are returned; contributions go through the physics hook returned below, which
    // is this object.
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
    return new PhysicsHook[] { this };
  }

  public int[] getDimensions(AppContext context, int dimension) {
    // Only the highest space dimension of the context is returned, so the feature applies to
    // domains rather than boundaries.
    return new int[] { context.getSDimMax() };
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.CONTRIBUTING;
  }

  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }


  public void defineDependencies(PropertyBuilder builder, AppContext context) {
    // TwoFilmTheoryModel is a choice of MassTransferModel for the value TwoFilmTheoryModel, and
    // mgl is a choice for the value userdef. The model selection therefore decides which set of
    // inputs applies.
    builder.declareChoice(TransportDB.Res
        .TwoFilmTheoryModel.name(), TransportDB.Res
        .MassTransferModel.name(), new String[] { TransportDB.Res
          .TwoFilmTheoryModel.name() }, false);


    builder.declareChoice(TransportDB.Var.mgl
        .name(), TransportDB.Res
        .MassTransferModel.name(), new String[] { TransportDB.Res
          .userdef.name() }, false);
  }


  public void setDefaults(PropertyBuilder builder, AppContext context) {
    // With userdef as the default, a new feature starts with mgl as a direct input.
    builder.setDefault(TransportDB.Res
        .MassTransferModel.name(), TransportDB.Res.userdef
        .name());
  }

  public void defineGroups(PropertyBuilder builder, AppContext context) {
    // Groups the two-film inputs kmt, cdis, henry and M under TwoFilmTheoryModel, which is itself
    // tied to the model choice declared above.
    builder.addDependencies(TransportDB.Res
        .TwoFilmTheoryModel.name(), new String[] { TransportDB.Var.kmt
          .name(), TransportDB.Var.cdis
          .name(), TransportDB.Var.henry
          .name(), TransportDB.Var.M
          .name() });
  }

  public void defineParameters(PropertyBuilder builder, AppContext context) {
    builder.setDescription(TransportDB.Res
        .MassTransferModel.name(), TransportDB.Res
        .MassTransferModel.descr());
    builder.addVariable(TransportDB.Var.kmt);
    builder.addVariable(TransportDB.Var.cdis);
    builder.addVariable(TransportDB.Var.henry);
    builder.addVariable(TransportDB.Var.mgl);
    builder.addVariable(TransportDB.Var.M);
  }

  public void defineOptions(PropertyBuilder builder, AppContext context) {
    // The first row holds option names and the second their descriptions, paired by position, so
    // both rows must keep the same order and length.
    builder.setOptions(TransportDB.Res
        .MassTransferModel.name(), new String[][] {
          { TransportDB.Res
            .TwoFilmTheoryModel.name(), TransportDB.Res.userdef
            .name() }, {
          TransportDB.Res
            .TwoFilmTheoryModel.descr(), TransportDB.Res.userdef
            .descr() } });
  }


  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    // mgl is active under the userdef model. In that case it is a plain feature variable taken
    // from the user's input, and no expression is built.
    if (feature.isActive(TransportDB.Var.mgl
        .name())) {
      model.featureVariable(TransportDB.Var.mgl
          .name(), feature, model.defaultOptions());
    } else {
      // The two-film inputs are created with plotting turned off, so only the resulting mgl is
      // offered for plotting.
      Expression kmt = model.featureVariable(TransportDB.Var.kmt
          .name(), feature,
          model.defaultOptions().doPlot(false));
      Expression cdis = model.featureVariable(TransportDB.Var.cdis
          .name(), feature,
          model.defaultOptions().doPlot(false));
      Expression henry = model.featureVariable(TransportDB.Var.henry
          .name(), feature,
          model.defaultOptions().doPlot(false));
      // Pressure comes from the model's physical quantity, and pref and a come from existing model
      // variables, so other parts of the interface must already define them.
      VariableRef pressure = model.quantity(PhysicalQuantityID.PRESSURE, new String[0]);

      Expression pref = model.variable(TransportDB.Var.pref);
      Expression area = model.variable(TransportDB.Var.a);
      Expression molarMass = model.featureVariable(TransportDB.Var.M
          .name(), feature,
          model.defaultOptions().doPlot(false));

      // Two-film theory: mgl = kmt*((p + pref)/henry - cdis)*M*a
      Expression mgl = kmt
        .times(pressure.plus(pref).divide(henry).minus(cdis)).times(molarMass).times(area);
      // Worked example: with kmt 1e-4, p+pref 2e5, henry 1e5, cdis 1.5, M 0.044 and a 100, the
      // bracket is 2 - 1.5 = 0.5 and mgl = 1e-4*0.5*0.044*100 = 2.2e-4. The result is assigned on
      // the feature's selection only.
      model.assign(TransportDB.Var.mgl, mgl, feature
          .selection(), new Appl2Model.VarAssign[0]);
    }
  }


  public LicenseType[] licenseRequirements() {
    // No license types are required.
    return new LicenseType[0];
  }

  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context) {
    // The feature's equations are displayed through TwoPhaseEquations2 for the given study and
    // feature.
    return new TwoPhaseEquations2(context, study, feature);
  }
}
