/*
 * Builds the heat-transfer variable set for one physics feature inside a single defineVariables
 * call. It starts from the temperature, density and heat capacity and derives the expansion
 * coefficient, temperature gradient, mean and effective conductivity, and conductive and total
 * fluxes. It then adds zero-valued source and flux slots, the enthalpy and internal energy, and
 * integral-based density and heat capacity. It finishes with normal fluxes on boundaries and a
 * line source on edges. Several later definitions read back variables defined earlier in the same
 * call, so the order of the steps matters.
 */
package com.zentaria.transport.physics;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.ModelIntegral;
import com.zentaria.applapi.ModelRef;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.util.ApplFeatureUtil;
import com.zentaria.applapi.util.ComponentSet;
import com.zentaria.applapi.util.DomainSelectionFilter;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.SelectionUtil;
import com.zentaria.applapi.util.SpaceDim;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.PhysicalVariable;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;

public class HeatVariables implements PhysicsHook {
   @Override
   public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
      VariableRef temperature = model.getQuantityVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
      Expression rho = model.getVariable(PhysicsDB.Var.W);
      Expression cp = model.getVariable(PhysicsDB.Var.j);
      // thermal expansion coefficient from the temperature derivative of the density
      Expression rhoDerivative = rho.diff(temperature);
      // The result is alphap = -(drho/dT) / (rho + eps): the denominator is offset by eps before
      // it is negated and inverted, and the product with the derivative gives the sign.
      Expression alphap = rhoDerivative.times(rho.plusValue("eps").negate().inverse());
      model.defineVariable(TransportDB.Var.alphap, alphap, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.OVERRIDABLE});
      Expression pressure = model.getFeatureExpression(ApplFeatureUtil.getQuantityName((ParameterContainer)feature,
            (IPhysicalQuantity)PhysicalQuantityID.PRESSURE, new String[0]), feature);
      // The feature's pressure is stored as pA, and the returned expression is kept so that the
      // gas/liquid internal energy below can subtract pA/rho.
      Expression absPressure = model.defineVariable(HeatDB.Var.pA, pressure, feature.selection(), new Appl2Model.VarAssign[0]);
      // The velocity starts as three literal "0" components and is given the ACCUMULATE flag.
      Expression zeroVelocity = new Expression(model.getSpaceDim(), null, new String[]{"0", "0", "0"});
      model.defineVariable(TransportDB.Var.u, zeroVelocity, feature.selection(), new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      Expression kappaT = model.getVariable(HeatDB.Var.kappaT);
      SpaceDim spaceDim = model.getSpaceDim();
      LocalSelection selection = feature.getSelection();
      VariableInfo hiddenInfo = model.newVariableInfo().add(true).setHide(true).doPlot(false);
      Expression gradT = temperature.gradient(spaceDim);
      model.defineVariable(HeatDB.Var.gradT, gradT, selection, new Appl2Model.VarAssign[0]);
      // The magnitude is built from the gradT variable just defined, not from the local gradient
      // expression, so it depends on the definition order above.
      Expression gradTMag = model.getVariable(HeatDB.Var.gradT).norm();
      model.defineVariable(HeatDB.Var.gradTmag, gradTMag, selection, new Appl2Model.VarAssign[0]);
      Expression kEff = model.getVariable(HeatDB.Var.k_eff);
      String kEffName = "k_eff_p";
      // Registers the effective conductivity as the named property k_eff_p, so that it can be read
      // back below as a 3-by-1 component expression.
      ExprUtil.defineProperty(model.getPropertyContext(), feature, context, kEffName, "Heat", kEff, feature.selection());
      Expression kEffVector = new Expression(new ComponentSet(3), new ModelRef(model), kEffName, new int[]{3, 1});
      Expression[] kEffComponents = ExprUtil.getComponents(kEffVector);
      Expression kMean;
      // The mean conductivity averages only as many components as there are space dimensions. For
      // example, with components 2, 4 and 6, a 1D model gives 2, a 2D model gives (2+4)*0.5 = 3,
      // and a 3D model gives (2+4+6)/3 = 4.
      if (spaceDim.getNSDims() == 1) {
         kMean = kEffComponents[0];
      } else if (spaceDim.getNSDims() == 2) {
         kMean = kEffComponents[0].plus(kEffComponents[1]).scaleBy("0.5");
      } else {
         kMean = kEffComponents[0].plus(kEffComponents[1]).plus(kEffComponents[2]).divideBy("3");
      }

      model.defineVariable(HeatDB.Var.kmean, kMean, selection, new Appl2Model.VarAssign[0]);
      // The turbulent flux -kappaT*gradT is defined only when the context has the turbulence
      // property; otherwise no turbflux variable exists.
      if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
         Expression turbulentFlux = kappaT.times(gradT).negate();
         model.defineVariable(HeatDB.Var.turbflux, turbulentFlux, selection, new Appl2Model.VarAssign[0]);
      }

      Expression conductiveFlux = kEff.times(gradT).negate();
      // The && short-circuits, so getModelApplProp is called only when getProp has returned
      // non-null for dz.
      if (context.getProp(HeatDB.Var.dz.name()) != null
            && context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())) {
         conductiveFlux = conductiveFlux.scale(model.getVariable(HeatDB.Var.dz));
      }

      // When both dz and Ac are active, the conductive flux is scaled by dz and then by Ac, so
      // both factors multiply the flux.
      if (context.getProp(HeatDB.Var.Ac.name()) != null
            && context.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())) {
         conductiveFlux = conductiveFlux.scale(model.getVariable(HeatDB.Var.Ac));
      }

      Expression dflux = model.defineVariable(HeatDB.Var.dflux, conductiveFlux, selection, new Appl2Model.VarAssign[0]);
      Expression dfluxMag = model.getVariable(HeatDB.Var.dflux).norm();
      model.defineVariable(HeatDB.Var.dfluxMag, dfluxMag, selection, new Appl2Model.VarAssign[0]);
      // Q, qs and Qmet start at zero and carry the OVERRIDABLE and ACCUMULATE flags. The two oop
      // sources that follow instead use the hidden, non-plotted variable info.
      model.defineVariable(HeatDB.Var.Q, new Expression("0"), selection,
            new Appl2Model.VarAssign[]{Appl2Model.VarAssign.OVERRIDABLE, Appl2Model.VarAssign.ACCUMULATE});
      model.defineVariable(HeatDB.Var.qs, new Expression("0"), selection,
            new Appl2Model.VarAssign[]{Appl2Model.VarAssign.OVERRIDABLE, Appl2Model.VarAssign.ACCUMULATE});
      model.defineVariable(HeatDB.Var.Qmet, new Expression("0"), selection,
            new Appl2Model.VarAssign[]{Appl2Model.VarAssign.OVERRIDABLE, Appl2Model.VarAssign.ACCUMULATE});
      model.defineVariableWithInfo(HeatDB.Var.Qoop, new Expression("0"), selection, hiddenInfo);
      model.defineVariableWithInfo(HeatDB.Var.qs_oop, new Expression("0"), selection, hiddenInfo);
      Expression totalSource = new Expression("0");
      // Qtot is defined as the literal zero held in totalSource.
      model.defineVariableWithInfo(HeatDB.Var.Qtot, totalSource, selection, model.newVariableInfo().add(true));
      String prefix = ApplFeatureUtil.getVariablePrefix(feature);
      VariableDataBase pressureVariable = new PhysicalVariable(PhysicalQuantityID.PRESSURE);
      VariableDataBase temperatureVariable = new PhysicalVariable(PhysicalQuantityID.TEMPERATURE);
      String pressureName = new StringBuilder(String.valueOf(prefix)).append(pressureVariable.name()).toString();
      String temperatureName = new StringBuilder(String.valueOf(prefix)).append(temperatureVariable.name()).toString();
      // The argument list pairs the feature-prefixed pressure name with pIntArg, and the
      // feature-prefixed temperature name with TIntArg. For example, a prefix "ht." with pressure
      // named p yields "ht.p".
      ModelIntegral rhoIntegral = new ModelIntegral(model.getModelNode(), selection,
            new String[]{pressureName, HeatDB.Var.pIntArg.name(), temperatureName, HeatDB.Var.TIntArg.name()});
      Expression rhoInt = new Expression(rhoIntegral, PhysicsDB.Var.W.name());
      model.defineVariableWithInfo(HeatDB.Var.rhoInt, rhoInt, selection, model.newVariableInfo().doPlot(false));
      // A second integral object is built with the same argument list, this time to evaluate the
      // heat capacity variable j.
      ModelIntegral cpIntegral = new ModelIntegral(model.getModelNode(), selection,
            new String[]{pressureName, HeatDB.Var.pIntArg.name(), temperatureName, HeatDB.Var.TIntArg.name()});
      Expression cpInt = new Expression(cpIntegral, PhysicsDB.Var.j.name());
      model.defineVariableWithInfo(HeatDB.Var.CpInt, cpInt, selection, model.newVariableInfo().doPlot(false));
      Expression enthalpy = cp.times(temperature);
      // With gasLiquid active, the enthalpy cp*T is divided by v. Otherwise H is plain cp*T.
      if (feature.isActive(HeatDB.Res.gasLiquid.name())) {
         Expression vVariable = model.getVariable(PhysicsDB.Var.v);
         enthalpy = enthalpy.divide(vVariable);
      }

      Expression hDefinition = model.defineVariable(HeatDB.Var.H, enthalpy, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      Expression hReference = model.getVariable(HeatDB.Var.H);
      // H0 is taken from H as defined on the line above, so it must follow that definition.
      model.defineVariable(HeatDB.Var.H0, hReference, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      if (feature.isActive(TransportDB.Res.idealGas.name())) {
         Expression idealGasV = model.getVariable(PhysicsDB.Var.v);
         cp.times(temperature).divide(idealGasV);
      }

      Expression internalEnergy;
      // For gas/liquid, Ei = H - pA/rho, using the H expression returned by defineVariable.
      // Otherwise Ei = cp*T and does not depend on H.
      if (feature.isActive(HeatDB.Res.gasLiquid.name())) {
         Expression pressureOverRho = absPressure.divide(rho);
         internalEnergy = hDefinition.minus(pressureOverRho);
      } else {
         internalEnergy = cp.times(temperature);
      }

      model.defineVariable(HeatDB.Var.Ei, internalEnergy, selection, new Appl2Model.VarAssign[0]);
      Expression eiReference = model.getVariable(HeatDB.Var.Ei);
      model.defineVariable(HeatDB.Var.Ei0, eiReference, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      // trlflux and aflux start as zero vectors of the model's space dimension with the ACCUMULATE
      // flag. The total flux below adds them to dflux.
      Expression trlflux = model.defineVariable(HeatDB.Var.trlflux, ExprUtil.zeroVector(spaceDim), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      Expression aflux = model.defineVariable(HeatDB.Var.aflux, ExprUtil.zeroVector(spaceDim), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      Expression totalFlux = dflux.plus(trlflux).plus(aflux);
      Expression tflux = model.defineVariable(HeatDB.Var.tflux, totalFlux, selection, new Appl2Model.VarAssign[0]);
      Expression tfluxMag = tflux.norm();
      model.defineVariable(HeatDB.Var.tfluxMag, tfluxMag, selection, new Appl2Model.VarAssign[0]);
      // teflux starts equal to the conductive flux and carries the ACCUMULATE flag. Its magnitude
      // is built from the returned expression.
      Expression teflux = model.defineVariable(HeatDB.Var.teflux, dflux, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      Expression tefluxMag = teflux.norm();
      model.defineVariable(HeatDB.Var.tefluxMag, tefluxMag, selection, new Appl2Model.VarAssign[0]);
      // The up and down flux totals exist only when dz is active. Each total is ccflux + rflux +
      // q0 for its side, built from the zero-valued accumulating parts defined just above.
      if (context.getProp(HeatDB.Var.dz.name()) != null
            && context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())) {
         Expression q0Up = model.defineVariable(HeatDB.Var.q0_u, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression q0Down = model.defineVariable(HeatDB.Var.q0_d, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression rfluxUp = model.defineVariable(HeatDB.Var.rflux_u, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression rfluxDown = model.defineVariable(HeatDB.Var.rflux_d, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression ccfluxUp = model.defineVariable(HeatDB.Var.ccflux_u, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression ccfluxDown = model.defineVariable(HeatDB.Var.ccflux_d, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression tfluxUp = ccfluxUp.plus(rfluxUp.plus(q0Up));
         model.defineVariable(HeatDB.Var.tflux_u, tfluxUp, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression tfluxDown = ccfluxDown.plus(rfluxDown).plus(q0Down);
         model.defineVariable(HeatDB.Var.tflux_d, tfluxDown, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      }

      // When Ac is active, tflux_z = ccflux_z + rflux_z + q0_z. The expression returned by
      // defining ccflux_z is used directly as the first term.
      if (context.getProp(HeatDB.Var.Ac.name()) != null
            && context.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())) {
         Expression q0Z = model.defineVariable(HeatDB.Var.q0_z, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression rfluxZ = model.defineVariable(HeatDB.Var.rflux_z, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
         Expression tfluxZ = model.defineVariable(HeatDB.Var.ccflux_z, new Expression("0"), selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE})
               .plus(rfluxZ.plus(q0Z));
         model.defineVariable(HeatDB.Var.tflux_z, tfluxZ, selection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      }

      // Boundary variables live on entities one dimension below the maximum space dimension,
      // filtered to the BOUNDARY domain type. For example, in a 3D model they live on faces.
      Selection boundarySelection = SelectionUtil.ofDimension(selection, context.getSDimMax() - 1);
      Expression normalVector = model.getVariable(VariableDB.ApiVar.a);
      boundarySelection.setSelectionFilter(new DomainSelectionFilter(context, new DomainType[]{DomainType.BOUNDARY}));
      model.defineVariable(HeatDB.Var.rflux, new Expression("0"), boundarySelection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      model.defineVariable(HeatDB.Var.ccflux, new Expression("0"), boundarySelection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      Expression ntrlflux = model.defineVariable(HeatDB.Var.ntrlflux, new Expression("0"), boundarySelection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      Expression naflux = model.defineVariable(HeatDB.Var.naflux, new Expression("0"), boundarySelection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      // normal fluxes use the mean of both sides of the boundary
      Expression ndflux = dflux.applyOperator("mean").times(normalVector);
      // The local ntflux first holds the defined ndflux. It is then extended with ntrlflux and
      // naflux, and that sum is what is defined as the ntflux variable.
      Expression ntflux = model.defineVariable(HeatDB.Var.ndflux, ndflux, boundarySelection, new Appl2Model.VarAssign[0]);
      ntflux = ntflux.plus(ntrlflux).plus(naflux);
      model.defineVariable(HeatDB.Var.ntflux, ntflux, boundarySelection, new Appl2Model.VarAssign[]{Appl2Model.VarAssign.ACCUMULATE});
      // The total energy normal flux uses the same mean-times-normalVector construction, applied
      // to teflux.
      Expression nteflux = teflux.applyOperator("mean").times(normalVector);
      model.defineVariable(HeatDB.Var.nteflux, nteflux, boundarySelection, new Appl2Model.VarAssign[0]);
      model.defineVariable(HeatDB.Var.Qbtot, new Expression("0"), boundarySelection,
            new Appl2Model.VarAssign[]{Appl2Model.VarAssign.OVERRIDABLE, Appl2Model.VarAssign.ACCUMULATE});
      // Ql is defined on the dimension-1 entities of the feature selection, whatever the model's
      // space dimension.
      Selection edgeSelection = SelectionUtil.ofDimension(selection, 1);
      model.defineVariable(HeatDB.Var.Ql, new Expression("0"), edgeSelection,
            new Appl2Model.VarAssign[]{Appl2Model.VarAssign.OVERRIDABLE, Appl2Model.VarAssign.ACCUMULATE});
   }
}
