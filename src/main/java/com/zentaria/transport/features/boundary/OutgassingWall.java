/*
 * Computes an inward particle flux Jo on a boundary from one of four input modes: a direct value,
 * a flow in sccm, a mass flux or a total mass flow. It then sets the total flux J from Jo. The
 * builder methods declare the settings, their defaults, allowed options and dependencies, and
 * defineVariables later reads those settings back by name. A two-dimensional geometry that is not
 * axisymmetric also gets an out-of-plane depth Dbnd in each of these steps. One class serves more
 * than one resource, and a flag set in the constructor decides whether the existing flux G is
 * added to Jo.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.physics.PhysicalConstantID;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.MflDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class OutgassingWall extends BaseFluxFeature {
   /**
    * True only when the resource passed to the constructor is OutgassingWall; for any other
    * resource, J is set to Jo alone.
    */
   private boolean outgassingWall;

   public OutgassingWall(AppContext context, ResourceDataBase resourceDataBase) throws FlException {
      super(resourceDataBase.name(), resourceDataBase.descr(), resourceDataBase.shortName(), context);
      this.outgassingWall = resourceDataBase.name().equals(TransportDB.Res.OutgassingWall.name());
   }

   @Override
   public String[] getOverwrittenBy(IApplMode mode, int index) {
      // For any mode and index, this list and the one from getOverwrites both contain only number
      // density.
      return new String[]{PhysicalQuantityID.NUMBERDENSITY.toString()};
   }

   public String[] getOverwrites(IApplMode mode, int index) {
      return new String[]{PhysicalQuantityID.NUMBERDENSITY.toString()};
   }

   @Override
   protected FeatureHook[] getFeatureHooks() {
      return new FeatureHook[]{this};
   }

   @Override
   public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
      // The raw Vector holds only this feature, so the result is a one-element array.
      Vector hooks = new Vector();
      hooks.add(this);
      return (PhysicsHook[])hooks.toArray(new PhysicsHook[hooks.size()]);
   }

   @Override
   public void defineDependencies(PropertyBuilder builder, AppContext context) {
      // Each flux input is tied to the BoundaryCondition option whose branch in defineVariables
      // reads it, for example Mf to MassFlux.
      builder.addDependency(TransportDB.Var.Jo.name(), TransportDB.Res.BoundaryCondition.name(), new String[]{TransportDB.Res.Directly.name()}, false);
      builder.addDependency(TransportDB.Var.Mf.name(), TransportDB.Res.BoundaryCondition.name(), new String[]{TransportDB.Res.MassFlux.name()}, false);
      builder.addDependency(TransportDB.Var.tmf.name(), TransportDB.Res.BoundaryCondition.name(), new String[]{TransportDB.Res.TotalMassFlow.name()}, false);
      builder.addDependency(TransportDB.Var.sccmmfr.name(), TransportDB.Res.BoundaryCondition.name(), new String[]{TransportDB.Res.NumberOfSCCM.name()}, false);
      // mnst is tied to the StandardRho choice and Tst to the StandardP choice, matching the two
      // ways defineVariables obtains the standard molar volume.
      builder.addDependency(TransportDB.Var.mnst.name(), TransportDB.Res.StandardFlowRateDefinedBy.name(), new String[]{TransportDB.Res.StandardRho.name()}, false);
      builder.addDependency(TransportDB.Var.Tst.name(), TransportDB.Res.StandardFlowRateDefinedBy.name(), new String[]{TransportDB.Res.StandardP.name()}, false);
      // Dbnd only matters for the sccm and total-mass-flow modes, because only those divide a
      // total flow by an area, which these modes multiply by Dbnd in this geometry.
      if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
         builder.addDependency(TransportDB.Var.Dbnd.name(), TransportDB.Res.BoundaryCondition.name(), new String[]{TransportDB.Res.NumberOfSCCM.name(), TransportDB.Res.TotalMassFlow.name()}, false);
      }

   }

   @Override
   public void setDefaults(PropertyBuilder builder, AppContext context) {
      builder.setDefault(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.Directly.name());
      builder.setDefault(TransportDB.Res.StandardFlowRateDefinedBy.name(), TransportDB.Res.StandardRho.name());
      // All flux inputs start at zero, so with the default Directly mode Jo is 0 until the user
      // enters a value.
      builder.setDefault(TransportDB.Var.Jo.name(), "0");
      builder.setDefault(TransportDB.Var.Mf.name(), "0");
      builder.setDefault(TransportDB.Var.sccmmfr.name(), "0");
      builder.setDefault(TransportDB.Var.tmf.name(), "0");
      if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
         builder.setDefault(TransportDB.Var.Dbnd.name(), "1[m]");
      }

      // The default molar volume matches R*T/p at these defaults: 8.314*273.15/101325 gives about
      // 0.02241 m^3/mol.
      builder.setDefault(TransportDB.Var.Pst.name(), "1[atm]");
      builder.setDefault(TransportDB.Var.Tst.name(), "273.15[K]");
      builder.setDefault(TransportDB.Var.mnst.name(), "0.0224136[m^3/mol]");
   }

   @Override
   public void defineGroups(PropertyBuilder builder, AppContext context) {
   }

   @Override
   public void defineParameters(PropertyBuilder builder, AppContext context) {
      builder.addProperty(TransportDB.Res.BoundaryCondition.name(), TransportDB.Res.BoundaryCondition.descr());
      builder.addVariable(TransportDB.Var.Jo).singleCard();
      builder.addVariable(TransportDB.Var.Mf).singleCard();
      builder.addVariable(TransportDB.Var.sccmmfr).singleCard();
      builder.addVariable(TransportDB.Var.tmf).singleCard();
      builder.addVariable(TransportDB.Var.Pst);
      builder.addVariable(TransportDB.Var.Tst);
      builder.addVariable(TransportDB.Var.mnst);
      builder.addScalarProperty(TransportDB.Res.StandardFlowRateDefinedBy.name(), new ScalarSpec(TransportDB.Res.StandardFlowRateDefinedBy.descr()));
      if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
         builder.addVariable(TransportDB.Var.Dbnd);
      }

   }

   @Override
   public void defineOptions(PropertyBuilder builder, AppContext context) {
      // Option names and descriptions are index-aligned rows, and the names are the exact strings
      // that defineVariables compares the BoundaryCondition setting against.
      builder.setAllowedValues(TransportDB.Res.BoundaryCondition.name(), new String[][]{{TransportDB.Res.Directly.name(), TransportDB.Res.NumberOfSCCM.name(), TransportDB.Res.MassFlux.name(), TransportDB.Res.TotalMassFlow.name()}, {TransportDB.Res.Directly.descr(), TransportDB.Res.NumberOfSCCM.descr(), TransportDB.Res.MassFlux.descr(), TransportDB.Res.TotalMassFlow.descr()}});
      builder.setAllowedValues(TransportDB.Res.StandardFlowRateDefinedBy.name(), new String[][]{{TransportDB.Res.StandardRho.name(), TransportDB.Res.StandardP.name()}, {TransportDB.Res.StandardRho.descr(), TransportDB.Res.StandardP.descr()}});
   }

   @Override
   public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature) {
      super.defineEquations(model, context, feature);
   }

   @Override
   public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {
      super.finish(model, context, feature);
   }

   @Override
   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      super.defineVariables(model, context, feature);
      LocalSelection selection = feature.selection();
      com.zentaria.applapi.variables.Expression area = model.getVariable(TransportDB.Var.Area);
      com.zentaria.applapi.variables.Expression molarMass = model.getVariable(PhysicsDB.Var.F);
      com.zentaria.applapi.variables.Expression avogadro = model.getConstant(PhysicalConstantID.AVOGADRO_CONSTANT);
      // Starts at zero, so a BoundaryCondition string that matches none of the four branches
      // leaves J equal to G or to 0.
      com.zentaria.applapi.variables.Expression inwardFlux = new com.zentaria.applapi.variables.Expression("0");
      if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.Directly.name())) {
         com.zentaria.applapi.variables.Expression flux = new com.zentaria.applapi.variables.Expression(feature.getString(TransportDB.Var.Jo.name()));
         // Directly mode uses the user's expression as Jo unchanged and marks it for plotting.
         inwardFlux = model.defineVariable(TransportDB.Var.Jo, flux, selection, model.assignOptions().doPlot(true));
      } else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.NumberOfSCCM.name())) {
         com.zentaria.applapi.variables.Expression standardDensity = new com.zentaria.applapi.variables.Expression("1");
         new com.zentaria.applapi.variables.Expression("1");
         com.zentaria.applapi.variables.Expression standardMolarVolume;
         if (feature.getString(TransportDB.Res.StandardFlowRateDefinedBy.name()).equals(TransportDB.Res.StandardRho.name())) {
            // In StandardRho mode the molar volume is taken as the user's mnst value; otherwise it
            // is derived from the standard pressure and temperature.
            standardMolarVolume = model.defineFeatureVariable(TransportDB.Var.mnst.name(), feature, model.assignOptions().add(false));
         } else {
            // Ideal gas law: molar volume = R*T/p at standard conditions
            com.zentaria.applapi.variables.Expression gasConstant = model.getConstant(PhysicalConstantID.UNIVERSAL_GAS_CONSTANT);
            com.zentaria.applapi.variables.Expression standardPressure = model.defineFeatureVariable(TransportDB.Var.Pst.name(), feature, model.assignOptions().add(false));
            com.zentaria.applapi.variables.Expression standardTemperature = model.defineFeatureVariable(TransportDB.Var.Tst.name(), feature, model.assignOptions().add(false));
            // Example: R = 8.314 J/(mol*K), T = 273.15 K and p = 101325 Pa give about 0.0224
            // m^3/mol, the same as the mnst default.
            standardMolarVolume = gasConstant.times(standardTemperature).divide(standardPressure);
            // Stores the derived value under mnst, so mnst holds the molar volume in either
            // branch.
            model.defineVariable(TransportDB.Var.mnst, standardMolarVolume, feature.getSelection(), model.assignOptions().add(true));
         }

         model.defineVariable(TransportDB.Var.rhost, standardDensity, feature.getSelection(), model.assignOptions().add(true));
         com.zentaria.applapi.variables.Expression boundaryArea = model.defineVariable(TransportDB.Var.Area, area, selection, model.assignOptions().doPlot(false));
         com.zentaria.applapi.variables.Expression sccm = new com.zentaria.applapi.variables.Expression(feature.getString(TransportDB.Var.sccmmfr.name()));
         // One sccm is one standard cubic centimetre per minute
         com.zentaria.applapi.variables.Expression sccmUnit = new com.zentaria.applapi.variables.Expression("1[cm^3]/60[s]");
         // Example: 1 sccm is 1e-6 m^3 per 60 s, or 1.667e-8 m^3/s; divided by 0.0224136 m^3/mol
         // this is 7.44e-7 mol/s, and times Avogadro's number about 4.48e17 particles/s, spread
         // over a 1 m^2 boundary.
         com.zentaria.applapi.variables.Expression flowArea = boundaryArea.times(standardMolarVolume);
         // In a two-dimensional geometry that is not axisymmetric, the denominator is also
         // multiplied by the out-of-plane depth Dbnd.
         if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
            flowArea = flowArea.times(model.defineFeatureVariable(TransportDB.Var.Dbnd.name(), feature, model.assignOptions().doPlot(false)));
         }
         inwardFlux = model.defineVariable(TransportDB.Var.Jo, sccm.times(avogadro).divide(flowArea).times(sccmUnit), selection, model.assignOptions().doPlot(true));
      } else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.MassFlux.name())) {
         com.zentaria.applapi.variables.Expression massFluxInput = new com.zentaria.applapi.variables.Expression(feature.getString(TransportDB.Var.Mf.name()));
         com.zentaria.applapi.variables.Expression massFlux = model.defineVariable(TransportDB.Var.Mf, massFluxInput, selection, model.assignOptions().doPlot(false));
         // Jo = NA*Mf/molarMass; with Mf = 1e-3 kg/(m^2*s) and molarMass = 0.028 kg/mol this gives
         // about 0.0357 mol/(m^2*s), or 2.15e22 particles/(m^2*s).
         inwardFlux = model.defineVariable(TransportDB.Var.Jo, avogadro.times(massFlux).divide(molarMass), selection, model.assignOptions().doPlot(true));
      } else if (feature.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.TotalMassFlow.name())) {
         com.zentaria.applapi.variables.Expression massFlowInput = new com.zentaria.applapi.variables.Expression(feature.getString(TransportDB.Var.tmf.name()));
         com.zentaria.applapi.variables.Expression massFlow = model.defineVariable(TransportDB.Var.tmf, massFlowInput, selection, model.assignOptions().doPlot(false));
         com.zentaria.applapi.variables.Expression boundaryArea = model.defineVariable(TransportDB.Var.Area, area, selection, model.assignOptions().doPlot(false));
         // Jo = NA*tmf/(molarMass*Area), with Dbnd multiplied in when the geometry is
         // two-dimensional and not axisymmetric, so a total mass flow is spread evenly over the
         // boundary.
         com.zentaria.applapi.variables.Expression flowArea = molarMass.times(boundaryArea);
         if (context.getNSDims() == 2 && !context.isAxisymmetric()) {
            flowArea = flowArea.times(model.defineFeatureVariable(TransportDB.Var.Dbnd.name(), feature, model.assignOptions().doPlot(false)));
         }
         inwardFlux = model.defineVariable(TransportDB.Var.Jo, avogadro.times(massFlow).divide(flowArea), selection, model.assignOptions().doPlot(true));
      }

      com.zentaria.applapi.variables.Expression wallFlux = model.getVariable(MflDB.Var.G);
      // The outgassing resource adds the inward flux to the existing flux G; the other resource
      // uses the inward flux alone, so G is fetched but not used.
      if (this.outgassingWall) {
         model.defineVariable(MflDB.Var.J, wallFlux.plus(inwardFlux), selection, new Appl2Model.VarAssign[0]);
      } else {
         model.defineVariable(MflDB.Var.J, inwardFlux, selection, new Appl2Model.VarAssign[0]);
      }

      // Builds a velocity vector sized to the spatial dimension of the selected frame, with every
      // component "0", and assigns it as ueq on this boundary.
      com.zentaria.applapi.variables.Expression zeroVelocity = new com.zentaria.applapi.variables.Expression(context.getSDim(context.getSelectedFrameType()), null, new String[]{"0", "0", "0"});
      model.defineVariable(MflDB.Var.ueq, zeroVelocity, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.DEFAULT});
   }
}
