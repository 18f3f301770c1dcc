/*
 * Adds a thermal dispersion conductivity, k_disp, on full-dimension domains, built from the
 * transport velocity u and user coefficients. The feature is its own feature hook, which declares
 * the coefficients and sets each default to 1. It is also its own physics hook, whose
 * defineVariables builds the tensor and assigns it over the feature's selection. An extended
 * porous matrix model in 3D uses separate horizontal and vertical transverse coefficients. Any
 * other setup uses a single transverse coefficient for both. It has no model hooks, and the
 * immobile fluid feature overrides it.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.EquationDescription;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.LatexBuilder;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class ThermalDispersionFeature extends ApplFeatureImpl implements FeatureHook, PhysicsHook {
   public ThermalDispersionFeature(AppContext context) throws FlException {
      super(HeatDB.Res.ThermalDispersion.name(), HeatDB.Res.ThermalDispersion.descr(), HeatDB.Res.ThermalDispersion.shortName(), context);
   }

   public int[] getDimensions(AppContext context, int dim) {
      // Only the model's largest space dimension is offered, so in 3D the feature applies to
      // volumes.
      return new int[]{context.getSDimMax()};
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      // An empty model-hook list means all of this feature's work happens in defineVariables
      // through the physics hook.
      return new ModelHook[0];
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int dim) {
      // The immobile fluid feature overrides this one.
      return new String[]{HeatDB.Res.ImmobileFluid.name()};
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      return new PhysicsHook[]{this};
   }

   public LicenseType[] licenseRequirements() {
      return new LicenseType[0];
   }

   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{this};
   }

   public void defineDependencies(PropertyBuilder builder, AppContext context) {
   }

   public void setDefaults(PropertyBuilder builder, AppContext context) {
      // All four coefficients default to 1, including those that only one of the two branches in
      // defineVariables reads.
      builder.setDefault(HeatDB.Var.lambda_lo.name(), "1");
      builder.setDefault(HeatDB.Var.lambda_tr.name(), "1");
      builder.setDefault(HeatDB.Var.lambda_trh.name(), "1");
      builder.setDefault(HeatDB.Var.lambda_trv.name(), "1");
   }

   public void defineGroups(PropertyBuilder builder, AppContext context) {
   }

   public void defineParameters(PropertyBuilder builder, AppContext context) {
      builder.declare(HeatDB.Var.lambda_lo);
      builder.declare(HeatDB.Var.lambda_tr);
      builder.declare(HeatDB.Var.lambda_trh);
      builder.declare(HeatDB.Var.lambda_trv);
   }

   public void defineOptions(PropertyBuilder builder, AppContext context) {
   }

   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // True only when the model-level porous matrix property is set to the extended type.
      // Together with a 3D check it picks the branch below.
      boolean extended = context.getModelApplProp(HeatDB.Res.PorousMatrixModel.name()).get(HeatDB.Res.PorousMatrixModelType.name()).equals(HeatDB.Res.Extended.name());
      Expression lambdaLo = model.featureParam(HeatDB.Var.lambda_lo.name(), feature);
      Expression velocity = model.transportVar(TransportDB.Var.u);
      // The code reads three components, indexed 0 to 2, and passes all three to the tensor
      // builder.
      Expression[] components = ExprUtil.components(velocity);
      Expression ux = components[0];
      Expression uy = components[1];
      Expression uz = components[2];
      // The velocity magnitude is bounded below by eps to avoid dividing by zero
      Expression scale = model.physicsVar(PhysicsDB.Var.W).times(model.physicsVar(PhysicsDB.Var.j)).divide(ExprUtil.call("max", new Expression[]{velocity.norm(), new Expression("eps")}));
      Expression dispersion;
      // In the extended 3D case the horizontal and vertical transverse coefficients stay separate.
      // Otherwise lambda_tr is passed in both transverse slots.
      if(extended && context.getSDimMax() == 3) {
         Expression lambdaTrh = model.featureParam(HeatDB.Var.lambda_trh.name(), feature);
         Expression lambdaTrv = model.featureParam(HeatDB.Var.lambda_trv.name(), feature);
         dispersion = scale.times(this.buildDispersionTensor(model, lambdaLo, lambdaTrh, lambdaTrv, ux, uy, uz));
         // Each coefficient actually used is assigned as a feature input over the selection. The
         // unused transverse ones are not assigned.
         model.assignVariable(HeatDB.Var.lambda_trh, lambdaTrh, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.FEATURE_INPUT});
         model.assignVariable(HeatDB.Var.lambda_trv, lambdaTrv, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.FEATURE_INPUT});
      } else {
         Expression lambdaTr = model.featureParam(HeatDB.Var.lambda_tr.name(), feature);
         dispersion = scale.times(this.buildDispersionTensor(model, lambdaLo, lambdaTr, lambdaTr, ux, uy, uz));
         model.assignVariable(HeatDB.Var.lambda_tr, lambdaTr, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.FEATURE_INPUT});
      }

      model.assignVariable(HeatDB.Var.lambda_lo, lambdaLo, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.FEATURE_INPUT});
      // k_disp is scale times the tensor. For u = (1,0,0) the magnitude is 1, so scale = W·j, and
      // the tensor is diag(λlo, λtrh, λtrv) with zero off-diagonals.
      model.assignVariable(HeatDB.Var.k_disp, dispersion, feature.selection(), new Appl2Model.VarAssign[0]);
   }

   // Builds the 3x3 tensor from the longitudinal and the two transverse coefficients and the velocity components
   public Expression buildDispersionTensor(Appl2Model model, Expression lambdaLo, Expression lambdaTrh, Expression lambdaTrv, Expression ux, Expression uy, Expression uz) {
      Expression[][] tensor = new Expression[3][3];
      // Each diagonal entry weights the squared component along its own axis by the longitudinal
      // coefficient and the other squared components by the transverse ones.
      tensor[0][0] = lambdaLo.times(ux.pow("2")).plus(lambdaTrh.times(uy.pow("2"))).plus(lambdaTrv.times(uz.pow("2")));
      // Off-diagonal entries are u_i·u_j times the gap between the longitudinal and a transverse
      // coefficient, so they vanish when the two are equal.
      tensor[0][1] = ux.times(uy).times(lambdaLo.minus(lambdaTrh));
      tensor[0][2] = ux.times(uz).times(lambdaLo.minus(lambdaTrv));
      tensor[1][0] = ux.times(uy).times(lambdaLo.minus(lambdaTrh));
      tensor[1][1] = lambdaTrh.times(ux.pow("2")).plus(lambdaLo.times(uy.pow("2"))).plus(lambdaTrv.times(uz.pow("2")));
      tensor[1][2] = uy.times(uz).times(lambdaLo.minus(lambdaTrv));
      tensor[2][0] = ux.times(uz).times(lambdaLo.minus(lambdaTrv));
      // The (1,2) and (2,1) entries use the same expression, as do (0,1)/(1,0) and (0,2)/(2,0).
      tensor[2][1] = uy.times(uz).times(lambdaLo.minus(lambdaTrv));
      tensor[2][2] = lambdaTrv.times(ux.pow("2")).plus(lambdaTrv.times(uy.pow("2"))).plus(lambdaLo.times(uz.pow("2")));
      // The 3x3 array becomes one matrix expression in the model's frame.
      return ExprUtil.matrix(model.getFrame(), tensor);
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context) {
      EquationDescription description = new EquationDescription();
      LatexBuilder line = new LatexBuilder();
      LatexBuilder conductivity = new LatexBuilder();
      LatexBuilder dispersion = new LatexBuilder();
      // The displayed line reads k_eq → k_disp(λ_i, C_L, n) + k_eq, and a second line defines C_L
      // as ρ times j.
      line.append(HeatDB.Var.k_eq.symbol()).append("\\rightarrow ");
      dispersion.append(String.valueOf(HeatDB.Var.k_disp.symbol()) + "( \\lambda_{i}" + " , " + "C_{\\textrm{L}}" + " , " + "n)").group();
      conductivity.append(HeatDB.Var.k_eq.symbol());
      line.appendBuilder(dispersion).append(" + ").appendBuilder(conductivity);
      line.newLine();
      line.append("C_{\\textrm{L}}").append(" = ").append(String.valueOf(TransportDB.Var.rho.symbol()) + " ").append(PhysicsDB.Var.j.symbol());
      description.addLine(line);
      return description;
   }
}
