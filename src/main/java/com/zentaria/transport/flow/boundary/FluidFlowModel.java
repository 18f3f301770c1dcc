/*
 * Builds the weak momentum and continuity equations of single-phase flow and defines the boundary
 * and domain stress variables. defineEquations reads the turbulence model and fills the expression
 * bundle with loadFlowState. It then asks for the time, divergence, force and continuity terms and
 * adds them as weak contributions. The force and time terms change with the settings: Stokes flow
 * drops convection, a thin gap adds out-of-plane drag, and the projection method uses the
 * corrected velocity and explicit backward differences. Compressibility adds the 2/3 divergence
 * parts to the stresses and a density rate to continuity. Subclasses can add boundary forces
 * through onStressReady.
 */
package com.zentaria.transport.flow.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.util.DomainSelectionFilter;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.boundary.TransportPhysicsBase;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportAnalysisOperationProvider;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.transport.util.TransportExpressions.ExpressionBundle;

public class FluidFlowModel extends TransportPhysicsBase {

   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // With no turbulence property, the model stays laminar and no kinetic energy is used.
      TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
      boolean usesKineticEnergy = false;
      if (context.hasProp(Res.TurbulenceProperty.name())) {
         TurbulenceProperty turbulence = (TurbulenceProperty)context.getProp(Res.TurbulenceProperty.name());
         ransModel = turbulence.getRansModel(context);
         usesKineticEnergy = turbulence.isTwoEquationModel(context);
      }

      ExpressionBundle terms = new ExpressionBundle();
      Selection selection = this.getSelection(feature, context);
      // Fills the bundle before the term getters run; those getters read its velocity, density,
      // viscosity and pressure entries.
      this.loadFlowState(terms, context, model, feature);
      if (ransModel != TurbModelEnum.RANSModel.none) {
         // Puts muT in productionTerm. getForceTerm, when called from here, adds it to the
         // viscosity.
         terms.productionTerm = model.getVariable(Var.muT);
         if (usesKineticEnergy) {
            terms.dissipationTerm = model.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
            // A two-equation model without a kinetic energy field adds no equations at all.
            if (terms.dissipationTerm == null) {
               return;
            }
         }
      }

      Expression timeTerm = this.getTimeDerivativeTerm(terms, model, context);
      Expression divergenceTerm = this.getDivergenceTerm(model, context, terms, false, feature);
      Expression forceTerm = this.getForceTerm(model, feature, context, terms);
      Expression continuityTerm = this.getContinuityTerm(model, feature, context, terms);
      // The time term is always built but is added only in a transient analysis.
      if (model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
         model.addWeak(timeTerm, selection, new boolean[]{true});
      }

      // The divergence, force and continuity terms are added in every analysis.
      model.addWeak(divergenceTerm, selection, new boolean[]{true});
      model.addWeak(forceTerm, selection, new boolean[]{true});
      model.addWeak(continuityTerm, selection, new boolean[]{true});

   }

   @Override
   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // Defines the parent's variables first, then the stress variables of this flow.
      super.defineVariables(model, context, feature);
      this.defineStressVariables(model, context, feature);
   }

   protected void defineStressVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // Stokes flow holds only when the StokesFlowProp property exists and its value is the string
      // 1.
      boolean stokesFlow = context.getProp(Res.StokesFlowProp.name()) != null && context.getModelApplProp(Res.StokesFlowProp.name()).getString(Res.StokesFlowProp.name()).equals("1");
      TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
      boolean usesKineticEnergy = false;
      if (context.hasProp(Res.TurbulenceProperty.name())) {
         TurbulenceProperty turbulence = (TurbulenceProperty)context.getProp(Res.TurbulenceProperty.name());
         ransModel = turbulence.getRansModel(context);
         usesKineticEnergy = turbulence.isTwoEquationModel(context);
      }

      // Only the CompressibleMALT03 option counts as compressible here. Any other compressibility
      // value gives the incompressible stresses.
      boolean compressible = context.getProp(Res.CompressibilityProperty.name()) != null && context.getModelApplProp(Res.CompressibilityProperty.name()).getParamValue(Res.Compressibility.name()).getString().equals(Res.CompressibleMALT03.name());
      Selection selection = this.getSelection(feature, context);
      Expression viscosity = model.getVariable(Var.mu);
      VariableRef kineticEnergy = null;
      if (ransModel != TurbModelEnum.RANSModel.none) {
         // Under RANS the stresses use the effective viscosity mu + muT.
         viscosity = viscosity.plus(model.getVariable(Var.muT));
         if (usesKineticEnergy) {
            kineticEnergy = model.getQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);
            // With no kinetic energy field, none of the stress variables are defined.
            if (kineticEnergy == null) {
               return;
            }
         }
      }

      VariableRef velocity = model.getQuantity(PhysicalQuantityID.VELOCITY, new String[0]);
      Expression density = model.getFieldVariable(Var.rho, new String[]{PhysicalQuantityID.VELOCITY.fieldName()});
      Expression velocityGradient = velocity.grad(context.getSDim(model.getFrame()));
      Expression velocityGradientTransposed = velocityGradient.transpose();
      Expression velocityDivergence = velocity.div(context.getSDim(model.getFrame()));
      // Takes the entities one dimension below the space dimension and keeps only boundaries, so
      // the traction variables exist only on boundaries.
      Selection boundarySelection = SelectionUtil.ofDimension(selection, context.getNSDims() - 1);
      boundarySelection.setSelectionFilter(new DomainSelectionFilter(context, new DomainType[]{DomainType.boundary}));
      Expression normal = model.getApiVariable(VariableDB.ApiVar.normal);
      Expression pressure = model.getQuantity(PhysicalQuantityID.PRESSURE, new String[0]);
      // The viscous traction is mu(grad u + grad u^T)n. When compressible, (2/3) mu div(u) n is
      // subtracted.
      Expression viscousStress = viscosity.times(velocityGradient.plus(velocityGradientTransposed)).times(normal);
      if (compressible) {
         viscousStress = viscousStress.minus(velocityDivergence.times(viscosity).times(normal).timesConst("2/3"));
      }

      // The total traction subtracts the pressure, and also (2/3) rho k n when both compressible
      // and two-equation turbulence hold.
      Expression totalStress = viscousStress.minus(pressure.times(normal));
      if (compressible && usesKineticEnergy) {
         totalStress = totalStress.minus(density.times(kineticEnergy).timesConst("2/3").times(normal));
      }

      // Only T_stress goes through the subclass hook. K_stress keeps the plain viscous traction.
      totalStress = this.onStressReady(context, model, feature, totalStress);
      model.defineVariable(Var.T_stress, totalStress, boundarySelection, model.varAssign());
      model.defineVariable(Var.K_stress, viscousStress, boundarySelection, new Appl2Model.VarAssign[0]);
      SpaceDim sDim = context.getSDim(model.getFrame());
      Expression upwindFlux;
      // Stokes flow gives a zero upwind flux. Otherwise the flux is rho times the velocity
      // relative to a moving frame, or rho u when the frame is fixed.
      if (stokesFlow) {
         upwindFlux = ExprUtil.zero(sDim);
      } else {
         Expression frameVelocity = sDim.frameVelocity();
         Expression relativeVelocity;
         if (sDim.isMovingFrame()) {
            relativeVelocity = velocity.minus(frameVelocity);
         } else {
            relativeVelocity = velocity;
         }

         upwindFlux = density.times(relativeVelocity);
      }

      model.defineVariable(Var.upwind_help, upwindFlux, boundarySelection, model.varAssign().doPlot(false));
      // graduDG and divuDG become named variables, and the tensors below are built from these
      // names.
      Expression gradU = model.defineVariable(Var.graduDG, velocity.grad(sDim), selection, model.varAssign().doPlot(false));
      Expression divU = model.defineVariable(Var.divuDG, velocity.div(context.getSDim(model.getFrame())), selection, model.varAssign().doPlot(false));
      Expression stressTensor = viscosity.times(gradU.plus(gradU.transpose())).negate();
      if (compressible) {
         stressTensor = stressTensor.plus((new Expression("2/3")).times(viscosity).times(divU).times(ExprUtil.identity(3, new SpaceDim[]{context.getSDim(model.getFrame())})));
      }

      model.defineVariable(Var.K_stress_tensor, stressTensor, selection, model.varAssign().doPlot(false));
      Expression gradUTest = gradU.test();
      Expression pressureTensor = pressure.times(ExprUtil.identity(3, new SpaceDim[]{context.getSDim(model.getFrame())}));
      // Test-function form of the stress tensor for the same variables. The compressible 2/3 part
      // is subtracted below.
      Expression stressTensorTest = viscosity.times(gradUTest.plus(gradUTest.transpose())).plus(pressureTensor.test().times(density));
      if (compressible) {
         stressTensorTest = stressTensorTest.minus((new Expression("2/3")).times(viscosity).times(divU.test()).times(ExprUtil.identity(3, new SpaceDim[]{context.getSDim(model.getFrame())})));
      }

      model.defineVariable(Var.K_stress_tensor_test, stressTensorTest, selection, model.varAssign().doPlot(false));
   }

   @Override
   protected Expression getForceTerm(Appl2Model model, PhysicsFeature feature, AppContext context, ExpressionBundle terms) {
      boolean stokesFlow = context.getProp(Res.StokesFlowProp.name()) != null && context.getModelApplProp(Res.StokesFlowProp.name()).getString(Res.StokesFlowProp.name()).equals("1");
      // The thin-gap drag applies only when the dz property exists and is active.
      boolean thinGap = context.getProp(Var.dz.name()) != null && context.getModelApplProp(Var.dz.name()).isActive(Var.dz.name()) ? true : false;
      boolean projection = this.isProjectionMethod(context);
      TurbModelEnum.RANSModel ransModel = TurbModelEnum.RANSModel.none;
      if (context.hasProp(Res.TurbulenceProperty.name())) {
         TurbulenceProperty turbulence = (TurbulenceProperty)context.getProp(Res.TurbulenceProperty.name());
         ransModel = turbulence.getRansModel(context);
      }

      SpaceDim sDim = context.getSDim(model.getFrame());
      Expression velocityGradient = terms.velocityTerm.grad(sDim);
      Expression viscosity = terms.viscosityTerm;
      Expression convectingVelocity = terms.velocityTerm;
      if (projection) {
         // The projection method convects with the corrected velocity instead of the unknown
         // velocity.
         convectingVelocity = model.getQuantity(PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
      }

      if (ransModel != TurbModelEnum.RANSModel.none) {
         // Here productionTerm is muT, as set in defineEquations, so the gap drag below also uses
         // the turbulent viscosity.
         viscosity = viscosity.plus(terms.productionTerm);
      }

      // Starts from the parent's force contribution and subtracts convection and gap drag from it.
      Expression force = super.getForceTerm(model, feature, context, terms);
      if (!stokesFlow) {
         // convective term rho (grad u . u) . test(u)
         force = force.minus(terms.densityTerm.times(velocityGradient.dot(convectingVelocity)).dot(terms.velocityTerm.test()));
      }

      Expression gapThickness;
      if (thinGap) {
         // out-of-plane drag 12 mu u / dz^2
         gapThickness = model.getVariable(Var.dz);
         force = force.minus(viscosity.times(terms.velocityTerm).divide(gapThickness.pow("2")).timesConst("12").dot(terms.velocityTerm.test()));
      }

      return force;
   }

   @Override
   protected Expression getContinuityTerm(Appl2Model model, PhysicsFeature feature, AppContext context, ExpressionBundle terms) {
      // Adds a density rate only for CompressibleMALT03 in a transient analysis. Otherwise the
      // parent's continuity term is returned unchanged.
      boolean compressible = context.getProp(Res.CompressibilityProperty.name()) != null && context.getModelApplProp(Res.CompressibilityProperty.name()).getParamValue(Res.Compressibility.name()).getString().equals(Res.CompressibleMALT03.name());
      SpaceDim sDim = context.getSDim(model.getFrame());
      boolean projection = this.isProjectionMethod(context);
      Expression continuity = super.getContinuityTerm(model, feature, context, terms);
      if (compressible && model.hasAnalysis(new AnalysisID[]{ComAnalysisID.Transient})) {
         Expression previousDensity;
         Expression densityRate;
         if (projection) {
            // The projection method uses (rho - prev(rho, 1)) / timestep instead of the built-in
            // time derivative.
            previousDensity = ExprUtil.function("prev", new Expression[]{terms.densityTerm, new Expression("1")});
            densityRate = terms.densityTerm.minus(previousDensity).divideBy("timestep");
         } else {
            densityRate = terms.densityTerm.timeDerivative(sDim);
         }

         // Subtracts d(rho)/dt tested with the pressure test function.
         continuity = continuity.minus(densityRate.times(terms.pressureTerm.test()));
      }

      return continuity;
   }

   protected Expression getTimeDerivativeTerm(ExpressionBundle terms, Appl2Model model, AppContext context) {
      boolean projection = this.isProjectionMethod(context);
      SpaceDim sDim = context.getSDim(model.getFrame());
      Expression velocity = terms.velocityTerm;
      Expression velocityRate = terms.velocityTerm.timeDerivative(sDim);
      Expression firstRate = velocityRate;
      Expression secondRate = velocityRate;
      Expression timeStep = new Expression("timestep");
      Expression previousTimeStep = ExprUtil.function("prev", new Expression[]{timeStep, new Expression("1")});
      // With equal steps dt, the second-order coefficients reduce to 3/(2dt), 2/dt and 1/(2dt),
      // giving (3u - 4 u_prev + u_prev2) / (2dt).
      if (projection) {
         VariableRef correctedVelocity = model.getQuantity(PhysicalQuantityID.CORRECTEDVELOCITY, new String[0]);
         Expression previousVelocity = ExprUtil.function("prev", new Expression[]{correctedVelocity, new Expression("1")});
         Expression olderVelocity = ExprUtil.function("prev", new Expression[]{correctedVelocity, new Expression("2")});
         Expression firstOrderRate = terms.velocityTerm.minus(previousVelocity).divideBy("timestep");
         // second-order backward difference for variable time steps
         Expression secondOrderRate = terms.velocityTerm.times((new Expression("2")).times(timeStep).plus(previousTimeStep).divide(timeStep.times(timeStep.plus(previousTimeStep)))).minus(previousVelocity.times(timeStep.plus(previousTimeStep).divide(timeStep.times(previousTimeStep)))).plus(olderVelocity.times(timeStep).divide(previousTimeStep.times(timeStep.plus(previousTimeStep))));
         // first iteration has no second previous step
         velocityRate = ExprUtil.function("if", new Expression[]{(new Expression("timeiter")).binary("<", new Expression("2")), firstOrderRate, secondOrderRate});
      }

      // Returns -rho du/dt . test(u), using whichever rate was chosen above.
      return terms.densityTerm.times(velocityRate.dot(terms.velocityTerm.test())).negate();
   }

   private boolean isProjectionMethod(AppContext context) {
      // False when there is no equation-form operation, so the projection branches are then
      // skipped.
      return context.getEquationFormOperation() != null && context.getEquationFormOperation().getAnalysisID().equals(TransportAnalysisOperationProvider.TransportAnalysisID.ProjectionMethod);
   }

   // Subclasses add their boundary forces to the total stress
   protected Expression onStressReady(AppContext context, Appl2Model model, PhysicsFeature feature, Expression stress) {
      // The default adds nothing and returns the stress unchanged.
      return stress;
   }
}
