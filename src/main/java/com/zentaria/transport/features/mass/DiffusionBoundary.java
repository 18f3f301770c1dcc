package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FieldScope;
import com.zentaria.applapi.ModelVariableResolver;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.ModelVariable;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.SpeciesEquations2;
import com.zentaria.transport.util.DgFluxBuilder;
import com.zentaria.transport.util.MassTransportDB;

public class DiffusionBoundary extends OverwritingFeature {
   public DiffusionBoundary(AppContext context) {
      super(context);
   }

   @Override
   protected String[] getFieldNames(Physics physics) {
      String[] names;
      // The diffusion model is read from the interface property of that name; only an exact match
      // with the Maxwell-Stefan name takes the superclass path.
      if(MassTransportDB.Res.MaxwellStefan.name().equals(physics.prop(MassTransportDB.Res.DiffusionModel.name()).getParamValue(MassTransportDB.Res.DiffusionModel.name()).get())) {
         names = super.getFieldNames(physics);
      } else {
         // Other models use the mass fraction field alone, resolved through this feature's scope
         // into the interface's field names.
         names = new String[]{PhysicalQuantityID.MASSFRACTION.fieldName()};
         names = PhysicalQuantityNames.resolveFieldNames(physics, this.scope, names);
      }

      return names;
   }

   @Override
   protected void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // Both selections are fetched before the branch, but only the non-Maxwell-Stefan path uses
      // them.
      Selection dstSelection = this.getDstSelection(feature);
      Selection srcSelection = this.getSrcSelection(feature);
      String diffusionModel = context.getModelApplProp(MassTransportDB.Res.DiffusionModel.name()).getParamValue(MassTransportDB.Res.DiffusionModel.name()).get();
      if(MassTransportDB.Res.MaxwellStefan.name().equals(diffusionModel)) {
         super.defineVariables(model, context, feature);
      } else {
         byte factor = 3;
         // The integration order is three times the model order (order 2 gives 6). The destination
         // info is flagged with src2dst(true); the source info is not.
         int order = model.getOrder() * factor;
         VariableInfo dstInfo = model.createVariableInfo(order, context.getSelectedFrameType()).src2dst(true);
         VariableInfo srcInfo = model.createVariableInfo(order, context.getSelectedFrameType());
         SpaceDim spaceDim = model.getSpaceDim();
         IPhysicalQuantity quantity = PhysicalQuantityID.MASSFRACTION;
         DgFluxBuilder.FluxParams params;
         (params = new DgFluxBuilder.FluxParams()).scaleFactor = new Expression(model.getSpaceDim(), (new FieldScope(context, new String[]{quantity.fieldName()})).withPrefix("root."), GeomMeshVariables.GMVar.d.name(), GeomMeshVariables.GMVar.d.size());
         VariableRef[] variables = model.getVariableRefs(quantity);
         String[] speciesNames = PhysicalQuantityNames.speciesNames(context, quantity);

         // variables and speciesNames are indexed together, so species i pairs with the i-th
         // variable reference.
         for(int i = 0; i < variables.length; ++i) {
            // A species whose first component is zero gets no flux expressions.
            if(!variables[i].component(new int[]{0}).isZero()) {
               // params is reused across species and sides. defineSpeciesVariables must run first
               // to refresh the species fields, and each side then overwrites meanName, selection
               // and the mapped terms before its own build call.
               defineSpeciesVariables(model, context, feature, variables[i], speciesNames[i], params);
               params.meanName = getSideOperator(feature, true);
               params.selection = dstSelection;
               params.pressureJump = params.pressureVar.applyOperator(params.meanName);
               // A tensor coefficient is transformed to the other side before the mean operator is
               // applied; a scalar one takes the operator directly.
               if(params.sideAFlux.isTensor()) {
                  params.sideBFlux = transformTensor(context, feature, params.sideAFlux).applyOperator(params.meanName);
               } else {
                  params.sideBFlux = params.sideAFlux.applyOperator(params.meanName);
               }

               params.upwindAlt = toDstSide(context, feature, params.upwindWeight).applyOperator(params.meanName);
               params.penaltyB = toDstSide(context, feature, params.penaltyA).applyOperator(params.meanName);
               params.meshSize = toDstSide(context, feature, params.pressureVar.gradient(spaceDim)).applyOperator(params.meanName);
               // Each side's expression is added on the feature's own selection, while
               // params.selection holds the side selection for the builder.
               Expression dstFlux = DgFluxBuilder.buildFluxExpression(model, context, feature, params, new String("dst"), speciesNames[i], "", quantity);
               model.addExpression(dstFlux, feature.selection(), dstInfo);
               params.meanName = getSideOperator(feature, false);
               params.selection = srcSelection;
               params.pressureJump = params.pressureVar.applyOperator(params.meanName);
               if(params.sideAFlux.isTensor()) {
                  params.sideBFlux = transformTensor(context, feature, params.sideAFlux).applyOperator(params.meanName);
               } else {
                  params.sideBFlux = params.sideAFlux.applyOperator(params.meanName);
               }

               params.upwindAlt = toSrcSide(context, feature, params.upwindWeight).applyOperator(params.meanName);
               params.penaltyB = toSrcSide(context, feature, params.penaltyA).applyOperator(params.meanName);
               params.meshSize = toSrcSide(context, feature, params.pressureVar.gradient(spaceDim)).applyOperator(params.meanName);
               Expression srcFlux = DgFluxBuilder.buildFluxExpression(model, context, feature, params, new String("src"), speciesNames[i], "", quantity);
               model.addExpression(srcFlux, feature.selection(), srcInfo);
            }
         }

      }
   }

   /**
    * Fills the species-dependent fields of params. For mixture-averaged and Maxwell-Stefan,
    * sideAFlux is density times Dm; for Fick's law it is density times Df, turned into a tensor.
    * Any other model name leaves sideAFlux as the object already held.
    */
   public static void defineSpeciesVariables(Appl2Model model, AppContext context, PhysicsFeature feature, VariableRef variable, String species, DgFluxBuilder.FluxParams params) {
      SpaceDim spaceDim = model.getSpaceDim();
      LocalSelection selection = feature.selection();
      Expression meshVelocity = context.getSDim(model.getSDimIndex()).getMeshVelocity();
      String diffusionModel = context.getModelApplProp(MassTransportDB.Res.DiffusionModel.name()).getParamValue(MassTransportDB.Res.DiffusionModel.name()).get();
      boolean maxwellStefan = MassTransportDB.Res.MaxwellStefan.name().equals(diffusionModel);
      boolean mixtureAveraged = MassTransportDB.Res.MixtureAveraged.name().equals(diffusionModel);
      boolean ficksLaw = MassTransportDB.Res.FicksLaw.name().equals(diffusionModel);
      boolean reservedFlag = false;
      boolean reservedOption = false;
      // Convection applies unless the interface has a convection property that is switched off
      boolean convection = !(context.hasProp(MassTransportDB.Res.Convection.name()) && !context.getModelApplProp(MassTransportDB.Res.Convection.name()).getParamValue(MassTransportDB.Res.Convection.name()).get().equals("1"));
      // Migration is on only when the property value is exactly "1".
      boolean migration = context.getModelApplProp(MassTransportDB.Res.Migration.name()).getParamValue(MassTransportDB.Res.Migration.name()).get().equals("1");
      Object velocity;
      if(convection) {
         velocity = new ModelVariable(context.getSDim(model.getSDimIndex()), new ModelVariableResolver(model), MassTransportDB.Var.u.name(), MassTransportDB.Var.u.size());
      } else {
         // Without convection the velocity is a zero vector, so the convective term reduces to
         // density times the negated mesh velocity.
         velocity = ExprUtil.zeroVector(spaceDim);
      }

      Expression relativeVelocity = ((Expression)velocity).minus(meshVelocity);
      Expression density = model.getVariable(MassTransportDB.Var.rho);
      Expression variableF = model.getVariable(PhysicsDB.Var.F);
      if(mixtureAveraged) {
         params.sideAFlux = density.times(model.getVariable(MassTransportDB.Var.Dm, "_" + species, selection));
      } else if(ficksLaw) {
         params.sideAFlux = model.getVariable(MassTransportDB.Var.Df, "_" + species, selection);
         params.sideAFlux = density.times(params.sideAFlux);
         params.sideAFlux = ExprUtil.toTensor(params.sideAFlux);
      } else if(maxwellStefan) {
         params.sideAFlux = density.times(model.getVariable(MassTransportDB.Var.Dm, "_" + species, selection));
      }

      // The diffusive flux is minus sideAFlux times the gradient of F, divided by F.
      Expression diffusiveFlux = params.sideAFlux.times(variableF.gradient(spaceDim)).divide(variableF).negate();
      Expression convectiveFlux = density.times(relativeVelocity);
      if(migration) {
         Expression charge = model.getVariable(MassTransportDB.Var.z, "_" + species, selection);
         Expression mobility = model.getVariable(MassTransportDB.Var.um, "_" + species, selection);
         Expression potential = model.getVariable(MassTransportDB.Var.V);
         Expression faraday = model.getConstant(PhysicalConstantID.FARADAY_CONSTANT);
         // With migration, density times z, um, the Faraday constant and the gradient of V is
         // subtracted from the diffusive flux.
         diffusiveFlux = diffusiveFlux.minus(density.times(charge).times(mobility).times(faraday).times(potential.gradient(spaceDim)));
      }

      // defineVariables later maps pressureVar, upwindWeight and penaltyA to each side, so all of
      // them must be set here.
      params.pressureVar = variable;
      params.upwindWeight = diffusiveFlux;
      params.penaltyA = convectiveFlux;
      params.diffusionCoef = params.pressureVar.gradient(spaceDim);
   }

   public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context) {
      return new SpeciesEquations2(studyFeature, feature, context);
   }
}
