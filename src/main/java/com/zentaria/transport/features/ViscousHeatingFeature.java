/*
 * Adds viscous dissipation as a heat source in a heat-transfer model. The feature registers itself
 * as both its model hook and its physics hook. defineVariables builds a viscosity (from the flow
 * variable mu or a material property, plus muT when that is active) and optionally substitutes an
 * azimuthal velocity component for axisymmetric swirl. It then forms the viscous stress and
 * defines visc_heat and teflux from it. defineEquations reads visc_heat back, so the variables
 * must be defined before the equations.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PlotSettings;
import com.zentaria.applapi.SettingsDefinition;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.ExpressionUtil;
import com.zentaria.applapi.util.MaterialPropertySettings;
import com.zentaria.applapi.util.PropertyRefs;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.QuantityVariable;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.heat.ViscousHeatingPlotSettings;
import com.zentaria.transport.settings.heat.ViscousHeatingSettings;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class ViscousHeatingFeature extends ApplFeatureImpl implements ModelHook, PhysicsHook {
   /**
    * Chooses between the flow variable mu and a dynamic-viscosity material property; when false it
    * also enables the material settings and the swirl-velocity check.
    */
   private boolean useTransportVar;

   public ViscousHeatingFeature(AppContext context, boolean useTransportVar) throws FlException {
      super(HeatDB.Res.ViscousHeating.name(), HeatDB.Res.ViscousHeating.descr(), HeatDB.Res.ViscousHeating.shortName(), context);
      this.useTransportVar = useTransportVar;
   }

   public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
      return new ModelHook[]{this};
   }

   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      return new PhysicsHook[]{this};
   }

   /**
    * Ignores the requested dim and offers the feature only at the context's maximum space
    * dimension.
    */
   public int[] getDimensions(AppContext context, int dim) {
      return new int[]{context.getSDimMax()};
   }

   public IApplFeature.Type getType() {
      return IApplFeature.Type.EXCLUSIVE;
   }

   /**
    * The dynamic-viscosity material setting is added only when useTransportVar is false, matching
    * the property lookup in defineVariables.
    */
   protected FeatureHook[] getFeatureHooks() {
      Vector settings = new Vector();
      settings.add(new ViscousHeatingSettings(this.useTransportVar));
      if (!this.useTransportVar) {
         settings.add(new MaterialPropertySettings(PhysicalQuantityID.DYNAMICVISCOSITY, new ResourceDataBase[0]));
      }

      return (SettingsDefinition[])settings.toArray(new SettingsDefinition[0]);
   }

   public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
   }

   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      LocalSelection selection = feature.selection();
      Expression viscosity;
      if (this.useTransportVar) {
         viscosity = model.variable(TransportDB.Var.mu);
      } else {
         viscosity = model.propertyExpression(PropertyRefs.forQuantity(feature, PhysicalQuantityID.DYNAMICVISCOSITY, new String[0]), feature, model.varOptions());
      }

      // With muT active the effective viscosity becomes mu + muT, so turbulent dissipation enters
      // both the heating and the flux.
      if (feature.isActive(TransportDB.Var.muT.name())) {
         viscosity = viscosity.plus(model.variable(TransportDB.Var.muT));
      }

      Expression velocity = model.variable(TransportDB.Var.u);
      if (!this.useTransportVar) {
         // Reads the velocity input of the feature two containers up and compares it with
         // VariableDB.ApiRes.l; the swirl substitution below runs only when they match.
         boolean velocityMatches = ((PhysicsFeature)feature.getContainer().getContainer()).getString((new QuantityVariable(PhysicalQuantityID.VELOCITY)).matName()).equals(VariableDB.ApiRes.l.name());
         // Axisymmetric swirl flow: the azimuthal velocity component is u_phi
         if (context.isAxisymmetric() && velocityMatches && feature.getString(TransportDB.Res.SwirlFlow.name()).equals("1")) {
            Expression azimuthalVelocity = model.paramExpression(HeatDB.Var.u_phi.name(), feature);
            Expression[] components = ExpressionUtil.components(velocity);
            // Replaces the second velocity component with u_phi. The result is redefined as u with
            // REDEFINE, so the gradient, divergence and flux below use the swirl velocity.
            components[1] = azimuthalVelocity;
            Expression swirlVelocity = ExpressionUtil.fromComponents(model.coordinateSystem(model.geometry()), components);
            velocity = model.defineVariable(TransportDB.Var.u, swirlVelocity, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.REDEFINE});
         }
      }

      // Gradient taken in the geometry's space dimension; the same dimension is used for the
      // divergence and the identity so the tensor shapes agree.
      Expression velocityGradient = velocity.gradient(context.getSDim(model.geometry()));
      // Viscous stress: mu * (grad u + grad u^T - 2/3 * div u * I)
      Expression stress = viscosity.product(velocityGradient.plus(velocityGradient.transpose()).minus(velocity.divergence(context.getSDim(model.geometry())).scale("2/3").product(ExpressionUtil.identity(3, new SpaceDim[]{context.getSDim(model.geometry())}))));
      // Double contraction of stress with the velocity gradient. For simple shear with one
      // gradient entry g and div u = 0, the symmetric stress holds mu*g in both off-diagonal
      // entries, giving mu*g^2.
      Expression heating = stress.contract(velocityGradient);
      model.defineVariable(HeatDB.Var.visc_heat, heating, selection, new Appl2Model.VarAssign[0]);
      // Energy flux redefined as stress applied to velocity, replacing any earlier teflux on this
      // selection.
      Expression energyFlux = stress.product(velocity);
      model.defineVariable(HeatDB.Var.teflux, energyFlux, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.REDEFINE});
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int dim) {
      // Returns only this feature's own name.
      return new String[]{HeatDB.Res.ViscousHeating.name()};
   }

   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
      VariableRef temperature = model.dependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
      int edim = feature.getEdim();
      Expression heating = model.variable(HeatDB.Var.visc_heat);
      // The residual is the negated heating, scaled for the selection's entity dimension edim
      // relative to the space dimension. It is added to res_T but hidden from plots.
      Expression residual = heating.negate().scaleForDimension(context.getSDim(model.geometry()), edim);
      model.addVariable(TransportDB.Var.res_T, residual, feature.selection(), model.varOptions().doPlot(false).add(true));
      // Weak source term: heating times the temperature test function, with the same dimension
      // scaling as the residual.
      model.addWeakContribution(heating.product(temperature.test()).scaleForDimension(context.getSDim(model.geometry()), edim), feature.selection(), new boolean[0]);
   }

   public PlotSettings createPlotSettings() {
      return new ViscousHeatingPlotSettings();
   }

   public LicenseType[] licenseRequirements() {
      // Both heat-transfer and fluid-flow licenses are required, since the term couples the two
      // physics.
      return new LicenseType[]{LicenseType.HEAT_TRANSFER, LicenseType.FLUID_FLOW};
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext context) {
      return new HeatTransferEquations(context, physicsFeature, studyFeature);
   }
}
