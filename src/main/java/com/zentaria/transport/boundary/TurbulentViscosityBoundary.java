/*
 * Sets up the nutilde0 boundary parameter for turbulent kinematic viscosity at inlet and open
 * boundaries. The property hooks declare nutilde0, make it depend on the boundary type and on the
 * turbulence model choice, and default it to three times the viscosity. defineVariables exposes it
 * as a hidden feature parameter when active. defineEquations then constrains the viscosity to
 * nutilde0 at an inlet. At an open boundary it instead adds a weak flux, built by TurbulentFluxes,
 * that acts only on inflow.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.NameScope;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.GeomMeshVariables;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.FrameType;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.util.TransportDB.Res;
import com.zentaria.transport.util.TransportDB.Var;
import com.zentaria.transport.util.TurbulentFluxes;
import com.zentaria.transport.util.TurbulentFluxes.CellContext;

public class TurbulentViscosityBoundary implements ModelHook, FeatureHook, PhysicsHook {
   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      // Both conditions must hold: the boundary type is Inlet or OpenBoundary, and nutilde0 is
      // active. The parameter is not plotted.
      if ((feature.getString(Res.TurbBndType.name()).equals(Res.Inlet.name()) || feature.getString(Res.TurbBndType.name()).equals(Res.OpenBoundary.name())) && feature.isActive(Var.nutilde0.name())) {
         model.defineFeatureParameter(Var.nutilde0.name(), feature, model.variableInfo().doPlot(false));
      }

   }

   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
      LocalSelection selection = feature.selection();
      if (feature.getString(Res.TurbBndType.name()).equals(Res.OpenBoundary.name())) {
         VariableRef velocity = model.dependentVariable(PhysicalQuantityID.VELOCITY, new String[0]);
         VariableRef pressure = model.dependentVariable(PhysicalQuantityID.PRESSURE, new String[0]);
         // Both velocity and pressure must exist as dependent variables; otherwise the open
         // boundary adds nothing.
         if (velocity != null && pressure != null) {
            SpaceDim sDim = context.getSDim(model.sDimKey());
            Expression meshVelocity = sDim.meshVelocity();
            String frameSuffix = context.getFrame(FrameType.spatial).varNameSuffix();
            int nsDims = context.getNSDims();
            CellContext cell = new CellContext();
            cell.selection = feature.selection();
            cell.velocity = velocity;
            // The CellContext is filled for TurbulentFluxes: the weight is the mesh normal on this
            // selection, and the diffusivity and viscosity slots hold rho and mu of the velocity
            // field.
            cell.weight = model.apiVariable(VariableDB.ApiVar.normal, "mesh", cell.selection);
            String[] fields = new String[]{PhysicalQuantityID.VELOCITY.fieldName()};
            cell.diffusivity = model.fieldVariable(Var.rho, fields);
            cell.viscosity = model.fieldVariable(Var.mu, fields);
            cell.sourceTerm = new Expression(model.expressionContext(), new NameScope(context, fields).resolve("root."), GeomMeshVariables.GMVar.d.name() + frameSuffix, GeomMeshVariables.GMVar.d.size());
            // sourceTerm is first built from the geometry variable d with the spatial frame
            // suffix. It is then registered as dvolinner with unit m^nsDims, for example m^3 in
            // three dimensions.
            cell.sourceTerm = model.defineVariable(Var.dvolinner, cell.sourceTerm, feature.selection(), model.variableInfo().doPlot(false).unit("m^" + nsDims));
            Expression relativeVelocity;
            // In a moving frame, the mesh velocity is subtracted so that the normal velocity
            // measures flow relative to the mesh.
            if (sDim.isMovingFrame()) {
               relativeVelocity = cell.velocity.minus(meshVelocity);
            } else {
               relativeVelocity = cell.velocity;
            }

            Expression normalVelocity = relativeVelocity.dot(cell.weight);
            Expression flux = TurbulentFluxes.buildViscosityExteriorFlux(model, context, feature, cell, model.variable(Var.nutilde0), normalVelocity, "");
            // the flux only acts where the flow enters through the boundary
            Expression inflowFlux = ExprUtil.function("if", new Expression[]{normalVelocity.operator("<", new Expression("0")), flux, new Expression("0")});
            // With normalVelocity of -0.5 the if picks flux. With 0 or any positive value the term
            // is 0, so outflow contributes nothing.
            model.addWeakContribution(inflowFlux, selection, new boolean[]{true});
         }
      } else if (feature.getString(Res.TurbBndType.name()).equals(Res.Inlet.name())) {
         VariableRef viscosity = model.dependentVariable(PhysicalQuantityID.TURBULENTKINEMATICVISCOSITY, new String[0]);
         if (viscosity != null) {
            Expression nutilde0 = model.variable(Var.nutilde0);
            Expression constraint = viscosity.negate().plus(nutilde0);
            Expression test;
            // A symmetric constraint tests with the negated viscosity; otherwise the constraint
            // expression itself supplies the test function.
            if (ApplFeatureUtil.useSymmetricConstraint(feature)) {
               test = viscosity.negate().test();
            } else {
               test = constraint.test();
            }

            model.addConstraint(constraint, test, feature.selection(), VariableInfo.constraint(viscosity.variableName(), feature));
         }
      }

   }

   /**
    * No work is needed after equations are defined.
    */
   public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
   }

   public void defineDependencies(PropertyBuilder builder, AppContext context) {
      // The dependency is registered only when a turbulence property exists in the context.
      if (context.hasProp(Res.TurbulenceProperty.name())) {
         // nutilde0 is only active with the Spalart-Allmaras turbulence model
         ParamActivator[] activators = new ParamActivator[]{new ParamActivator(Res.TurbulenceModel.name(), new String[]{Res.SpalartAllmaras.name()}, Res.TurbulenceProperty.name())};
         // nutilde0 is shown only for the OpenBoundary and Inlet boundary types, and only while
         // the activator's turbulence model condition holds.
         builder.addParameter(context, Var.nutilde0.name(), Res.TurbBndType.name(), new String[]{Res.OpenBoundary.name(), Res.Inlet.name()}, activators, false);
      }

   }

   public void setDefaults(PropertyBuilder builder, AppContext context) {
      String prefix = context.getModelApplMode().identifierDot();
      // The default is the text "3*" plus the mode's dotted identifier plus nu. For example, if
      // identifierDot returns "fluid.", the default reads 3*fluid.nu.
      builder.setDefault(Var.nutilde0.name(), "3*" + prefix + Var.nu.name());
   }

   public void defineGroups(PropertyBuilder builder, AppContext context) {
   }

   public void defineParameters(PropertyBuilder builder, AppContext context) {
      // Declares nutilde0 so that the dependency and default above can refer to it.
      builder.addVariable(Var.nutilde0);
   }

   public void defineOptions(PropertyBuilder builder, AppContext context) {
   }
}
