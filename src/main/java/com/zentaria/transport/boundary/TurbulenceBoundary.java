/*
 * Defines a turbulence boundary condition for RANS flow models. Users choose an open boundary, an
 * inlet or an outlet, and give the inflow turbulence either directly (k0, ep0, om0) or through
 * intensity, length scale and reference velocity. The parameter and option setup controls which
 * inputs exist and when they are visible. defineVariables turns the chosen inputs into k0 plus ep0
 * or om0, and defineEquations reads them through getVar. At open boundaries defineEquations adds
 * inflow-only weak fluxes; at inlets it adds constraints. Each method reads the RANS model from
 * the context's TurbulenceProperty when present, and no state is kept between calls.
 */
package com.zentaria.transport.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.VariableScope;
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
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TransportExpressions;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.transport.util.TurbulentFluxes;

/**
 * Implements the model, feature and physics hooks but declares no fields, so every hook works only
 * from its arguments.
 */
public class TurbulenceBoundary
  implements ModelHook, FeatureHook, PhysicsHook
{
  public void defineGroups(PropertyBuilder paramInfo, AppContext context)
  {
  }

  /**
   * Registers display texts for the three choice parameters and the six scalar inputs, all taken
   * from TransportDB entries.
   */
  public void defineParameters(PropertyBuilder descriptions, AppContext context)
  {
    descriptions.setDescription(TransportDB.Res.ExteriorTurbulence.name(), TransportDB.Res.ExteriorTurbulence.descr());
    descriptions.setDescription(TransportDB.Res.TurbBndType.name(), TransportDB.Res.TurbBndType.descr());
    descriptions.setDescription(TransportDB.Res.RANSVarOption.name(), TransportDB.Res.RANSVarOption.descr());
    descriptions.describeVar(TransportDB.Var.IT);
    descriptions.describeVar(TransportDB.Var.LT);
    descriptions.describeVar(TransportDB.Var.k0);
    descriptions.describeVar(TransportDB.Var.ep0);
    descriptions.describeVar(TransportDB.Var.om0);
    descriptions.describeVar(TransportDB.Var.Uref);
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
  }

  /**
   * The result depends on the boundary type and the RANS model. An Outlet type matches neither
   * branch and adds nothing, and the open-boundary branch returns without a weak term for any
   * model other than keps, lowRekeps or komega.
   */
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    LocalSelection selection = feature.selection();

    // Stays none when the context has no TurbulenceProperty.
    TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;

    if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
      TurbulenceProperty turbProp = (TurbulenceProperty)context.getProp(TransportDB.Res.TurbulenceProperty.name());

      turbModel = turbProp.getRansModel(context);
    }

    if (feature.getString(TransportDB.Res.TurbBndType.name()).equals(TransportDB.Res.OpenBoundary.name()))
    {
      VariableRef velocity = model.findQuantity(PhysicalQuantityID.VELOCITY, new String[0]);

      // Without a velocity quantity no flux can be formed, so the open boundary contributes
      // nothing.
      if (velocity == null)
      {
        return;
      }

      SpaceDim spaceDimProp = context.getSDim(model.sDimTag());

      Expression zHat = spaceDimProp.frameVelocity();

      String nameSuffix = context.getFrame(FrameType.spatial).varNameSuffix();

      int nsdims = context.getNSDims();

      TurbulentFluxes.CellContext cellContext = new TurbulentFluxes.CellContext();

      cellContext.selection = feature.selection();
      cellContext.velocity = velocity;

      // The flux weight is the mesh API variable a, restricted to this feature's selection.
      cellContext.weight = model.getApiVar(VariableDB.ApiVar.a, "mesh", cellContext.selection);

      String[] names = { PhysicalQuantityID.VELOCITY.fieldName() };

      cellContext.diffusivity = model.getVarFor(TransportDB.Var.rho, names);
      cellContext.viscosity = model.getVarFor(TransportDB.Var.mu, names);

      // Builds the geometry variable d with the spatial frame suffix, then registers it as the
      // info variable dvolinner, unplotted, with unit m^nsdims; for example, in 3D the unit string
      // is "m^3".
      cellContext.sourceTerm = new Expression(model.exprContext(), new VariableScope(context, names).prefix("root."), new StringBuilder().append(GeomMeshVariables.GMVar.d.name()).append(nameSuffix).toString(), GeomMeshVariables.GMVar.d.size());

      cellContext.sourceTerm = model.defineInfoVar(TransportDB.Var.dvolinner, cellContext.sourceTerm, feature.selection(), model.varInfo().doPlot(false).unit(new StringBuilder().append("m^").append(nsdims).toString()));

      // In a moving frame the velocity is taken relative to the frame velocity, so the flux sign
      // follows flow through the boundary rather than through a fixed point.
      Expression uz = (spaceDimProp.isMovingFrame()) ? cellContext.velocity.relativeTo(zHat) : cellContext.velocity;

      // boundaryFlux = rho * u · weight. Its sign later decides whether the exterior turbulence
      // flux applies.
      Expression boundaryFlux = cellContext.diffusivity.multiply(uz).dot(cellContext.weight);

      Expression[] turbulentFluxes = null;

      // keps and lowRekeps share the epsilon flux builder with (k0, ep0); komega uses (k0, om0).
      // The first two returned fluxes are summed and applied only where boundaryFlux < 0.
      switch (turbModel) {
      case keps:
      case lowRekeps:
        Expression[] varVector = { model.getVar(TransportDB.Var.k0), model.getVar(TransportDB.Var.ep0) };

        turbulentFluxes = TurbulentFluxes.buildKEpsilonExteriorFluxes(model, context, feature, cellContext, varVector, boundaryFlux, "");
        break;
      case komega:
        Expression[] varVector2 = { model.getVar(TransportDB.Var.k0), model.getVar(TransportDB.Var.om0) };

        turbulentFluxes = TurbulentFluxes.buildKOmegaExteriorFluxes(model, context, feature, cellContext, varVector2, boundaryFlux, "");
        break;
      default:
        return;
      }

      // Exterior turbulence contribution only where the flow enters (flux < 0)
      model.addWeak(ExprUtil.call("if", new Expression[] { boundaryFlux.binaryOp("<", new Expression("0")), turbulentFluxes[0].plus(turbulentFluxes[1]), new Expression("0") }), selection, new boolean[] { true });
    }
    else if (feature.getString(TransportDB.Res.TurbBndType.name()).equals(TransportDB.Res.Inlet.name()))
    {
      boolean inletIsBndSel = ApplFeatureUtil.isBoundarySelection(feature);

      VariableRef turbulentKineticEnergy = model.findQuantity(PhysicalQuantityID.TURBULENTKINETICENERGY, new String[0]);

      if (turbulentKineticEnergy == null)
      {
        return;
      }

      Expression k0 = model.getVar(TransportDB.Var.k0);
      // The constraint expression k - k0 is driven to zero, imposing k = k0 on the selection.
      Expression kBoundaryConstraint = turbulentKineticEnergy.expr().minus(k0);

      Expression kInletConstraint = (ApplFeatureUtil.isBoundarySelection(feature)) ? turbulentKineticEnergy.expr().test() : kBoundaryConstraint.test();

      // The k constraint is added before the model switch, so it is applied whenever a turbulent
      // kinetic energy quantity exists, even when the RANS model is none.
      model.addConstraint(kBoundaryConstraint, kInletConstraint, feature.selection(), VariableInfo.constraint(turbulentKineticEnergy.varName(), feature));

      VariableRef energyVar = null;

      // Chooses the second transported variable and its target value; the default case returns, so
      // no second constraint is added.
      switch (turbModel) {
      case keps:
      {
        energyVar = model.findQuantity(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);

        Expression ep0 = model.getVar(TransportDB.Var.ep0);
        kBoundaryConstraint = energyVar.expr().minus(ep0);

        kInletConstraint = (inletIsBndSel) ? energyVar.expr().test() : kBoundaryConstraint.test();
        break;
      }
      case lowRekeps:
      {
        // lowRekeps wraps the epsilon constraint in if(wall, 0, ...), so where the wall expression
        // holds both constraint and test become 0 and ep0 is not imposed there.
        String wallBndSelExpr = TransportExpressions.getWallBoundaryName(model, true);
        energyVar = model.findQuantity(PhysicalQuantityID.TURBULENTDISSIPATIONRATE, new String[0]);
        Expression ep0 = model.getVar(TransportDB.Var.ep0);
        Expression epsilonBoundaryConstraint = energyVar.expr().minus(ep0);

        kBoundaryConstraint = ExprUtil.call("if", new Expression[] { new Expression(wallBndSelExpr), new Expression("0"), epsilonBoundaryConstraint });

        kInletConstraint = (inletIsBndSel) ? ExprUtil.call("if", new Expression[] { new Expression(wallBndSelExpr), new Expression("0"), energyVar.expr().test() }) : ExprUtil.call("if", new Expression[] { new Expression(wallBndSelExpr), new Expression("0"), kBoundaryConstraint.test() });
        break;
      }
      case komega:
      {
        energyVar = model.findQuantity(PhysicalQuantityID.SPECIFICDISSIPATIONRATE, new String[0]);

        Expression om0 = model.getVar(TransportDB.Var.om0);
        kBoundaryConstraint = energyVar.expr().minus(om0);

        kInletConstraint = (inletIsBndSel) ? energyVar.expr().test() : kBoundaryConstraint.test();
        break;
      }
      default:
        return;
      }

      // The constraint is named after the dissipation variable found for the active model, either
      // epsilon or omega.
      model.addConstraint(kBoundaryConstraint, kInletConstraint, feature.selection(), VariableInfo.constraint(energyVar.varName(), feature));
    }
  }

  /**
   * Works only for Inlet or OpenBoundary, the two types whose equations read k0, ep0 or om0.
   */
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    if ((feature.getString(TransportDB.Res.TurbBndType.name()).equals(TransportDB.Res.Inlet.name())) || (feature.getString(TransportDB.Res.TurbBndType.name()).equals(TransportDB.Res.OpenBoundary.name())))
    {
      TurbModelEnum.RANSModel turbModel = TurbModelEnum.RANSModel.none;

      if (context.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
        TurbulenceProperty turbProp = (TurbulenceProperty)context.getProp(TransportDB.Res.TurbulenceProperty.name());

        turbModel = turbProp.getRansModel(context);
      }

      LocalSelection selection = feature.selection();

      // Each direct input is defined as a parameter variable only if it is active.
      // defineDependencies activates them under SpecifyTurbulenceVariables for matching models.
      if (feature.isActive(TransportDB.Var.ep0.name())) {
        model.defineParamVar(TransportDB.Var.ep0.name(), feature, model.varInfo().doPlot(false));
      }

      if (feature.isActive(TransportDB.Var.k0.name())) {
        model.defineParamVar(TransportDB.Var.k0.name(), feature, model.varInfo().doPlot(false));
      }

      if (feature.isActive(TransportDB.Var.om0.name())) {
        model.defineParamVar(TransportDB.Var.om0.name(), feature, model.varInfo().doPlot(false));
      }

      // Under the intensity/length-scale option, k0 and the dissipation value are derived and
      // overwrite any direct inputs through VarAssign.replace.
      if (feature.getString(TransportDB.Res.RANSVarOption.name()).equals(TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name()))
      {
        Expression IT = model.defineParamVar(TransportDB.Var.IT.name(), feature, model.varInfo().doPlot(false));
        Expression LT = model.defineParamVar(TransportDB.Var.LT.name(), feature, model.varInfo().doPlot(false));
        // Uref is squared right away, so this local holds Uref^2, which the k0 formula needs.
        Expression Uref = model.defineParamVar(TransportDB.Var.Uref.name(), feature, model.varInfo().doPlot(false)).pow("2");

        // k0 = 3/2 * (IT * Uref)^2
        Expression k0 = IT.pow("2").times("3").multiply(Uref).divideBy("2");

        // With the defaults IT = 0.01 and Uref = 1 m/s: k0 = 3 * 0.0001 * 1 / 2 = 1.5e-4 m^2/s^2.
        model.defineVar(TransportDB.Var.k0, k0, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.replace });

        switch (turbModel) {
        case keps:
        case lowRekeps:
          // ep0 = C_mu^(3/4) * k0^(3/2) / LT
          Expression epsilon0 = model.getVar(TransportDB.Var.C_mu).pow("3/4").multiply(k0.pow("3/2")).divide(LT);

          // With k0 = 1.5e-4 and LT = 0.1 m: k0^(3/2) ≈ 1.837e-6, so ep0 ≈ 1.837e-5 * C_mu^(3/4).
          model.defineVar(TransportDB.Var.ep0, epsilon0, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.replace });
          break;
        case komega:
          Expression beta0s = model.getVar(TransportDB.Var.beta0s);

          // om0 = sqrt(k0) / (beta0s^(1/4) * LT)
          Expression omega0 = k0.applyFunction("sqrt").divide(beta0s.pow("1/4").multiply(LT));
          // With k0 = 1.5e-4 and LT = 0.1 m: sqrt(k0) ≈ 0.01225, so om0 ≈ 0.1225 / beta0s^(1/4).
          model.defineVar(TransportDB.Var.om0, omega0, selection, new Appl2Model.VarAssign[] { Appl2Model.VarAssign.replace });
          break;
        // For other models only k0 is derived.
        default:
          break;
        }
      }
    }
  }

  /**
   * Intensity/length scale is the default input mode, so the k0, ep0 and om0 defaults matter only
   * after switching to SpecifyTurbulenceVariables.
   */
  public void setDefaults(PropertyBuilder defaults, AppContext context)
  {
    defaults.setDefault(TransportDB.Var.IT.name(), "0.01");
    defaults.setDefault(TransportDB.Var.LT.name(), "0.1[m]");
    defaults.setDefault(TransportDB.Var.k0.name(), "1e-2[m^2/s^2]");
    defaults.setDefault(TransportDB.Var.ep0.name(), "1e-3[m^2/s^3]");
    defaults.setDefault(TransportDB.Var.om0.name(), "0.5[1/s]");

    defaults.setDefault(TransportDB.Res.RANSVarOption.name(), TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name());
    defaults.setDefault(TransportDB.Var.Uref.name(), "1[m/s]");
    defaults.setDefault(TransportDB.Res.TurbBndType.name(), TransportDB.Res.OpenBoundary.name());
  }

  /**
   * All activation rules apply only when the context carries a TurbulenceProperty; otherwise no
   * rule is registered here.
   */
  public void defineDependencies(PropertyBuilder activators, AppContext context)
  {
    if (context.hasProp(TransportDB.Res.TurbulenceProperty.name()))
    {
      ParamActivator[] ransModelActivator = { new ParamActivator(TransportDB.Res.TurbulenceModelType.name(), new String[] { TransportDB.Res.RANS.name() }, TransportDB.Res.TurbulenceProperty.name()) };

      ParamActivator[] turbModelActivator = { new ParamActivator(TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.keps.name(), TransportDB.Res.lowRekeps.name(), TransportDB.Res.komega.name() }, TransportDB.Res.TurbulenceProperty.name()) };

      ParamActivator[] kepsModelActivator = { new ParamActivator(TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.keps.name(), TransportDB.Res.lowRekeps.name() }, TransportDB.Res.TurbulenceProperty.name()) };

      ParamActivator[] komegaModelActivator = { new ParamActivator(TransportDB.Res.TurbulenceModel.name(), new String[] { TransportDB.Res.komega.name() }, TransportDB.Res.TurbulenceProperty.name()) };

      // The boundary type choice appears only when the turbulence model type is RANS.
      activators.activateForContext(context, TransportDB.Res.TurbBndType.name(), ransModelActivator[0], false);

      // Each list pairs a model condition with the boundary type being Open or Inlet. isInletVar
      // covers all three models, isDissVar only the epsilon models and isSpecVar only komega.
      ParamActivator[] isInletVar = { turbModelActivator[0], new ParamActivator(TransportDB.Res.TurbBndType.name(), new String[] { TransportDB.Res.OpenBoundary.name(), TransportDB.Res.Inlet.name() }) };

      ParamActivator[] isDissVar = { kepsModelActivator[0], new ParamActivator(TransportDB.Res.TurbBndType.name(), new String[] { TransportDB.Res.OpenBoundary.name(), TransportDB.Res.Inlet.name() }) };

      ParamActivator[] isSpecVar = { komegaModelActivator[0], new ParamActivator(TransportDB.Res.TurbBndType.name(), new String[] { TransportDB.Res.OpenBoundary.name(), TransportDB.Res.Inlet.name() }) };

      activators.activateWith(TransportDB.Res.RANSVarOption.name(), TransportDB.Res.TurbBndType.name(), new String[] { TransportDB.Res.OpenBoundary.name(), TransportDB.Res.Inlet.name() }, turbModelActivator, false);

      activators.activateWith(TransportDB.Res.ExteriorTurbulence.name(), TransportDB.Res.TurbBndType.name(), new String[] { TransportDB.Res.OpenBoundary.name() }, turbModelActivator, false);

      // IT and LT belong to the intensity option, while k0, ep0 and om0 belong to the direct
      // option. ep0 and om0 are further split by model, so only the dissipation value the model
      // uses is shown.
      activators.activateWith(TransportDB.Var.IT.name(), TransportDB.Res.RANSVarOption.name(), new String[] { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name() }, isInletVar, false);

      activators.activateWith(TransportDB.Var.LT.name(), TransportDB.Res.RANSVarOption.name(), new String[] { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name() }, isInletVar, false);

      activators.activateWith(TransportDB.Var.k0.name(), TransportDB.Res.RANSVarOption.name(), new String[] { TransportDB.Res.SpecifyTurbulenceVariables.name() }, isInletVar, false);

      activators.activateWith(TransportDB.Var.ep0.name(), TransportDB.Res.RANSVarOption.name(), new String[] { TransportDB.Res.SpecifyTurbulenceVariables.name() }, isDissVar, false);

      activators.activateWith(TransportDB.Var.om0.name(), TransportDB.Res.RANSVarOption.name(), new String[] { TransportDB.Res.SpecifyTurbulenceVariables.name() }, isSpecVar, false);

      // Uref is gated only by the option value, with no model or boundary-type condition.
      activators.activateWhen(TransportDB.Var.Uref.name(), TransportDB.Res.RANSVarOption.name(), new String[] { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name() }, false);

      // Activates the parameter described by VariableDB.ApiRes.ba only for Inlet boundaries.
      activators.activateForContextWhen(context, VariableDB.ApiRes.ba.descr(), TransportDB.Res.TurbBndType.name(), new String[] { TransportDB.Res.Inlet.name() }, false);
    }
  }

  /**
   * Each option table has internal names in the first row and matching descriptions in the second,
   * in the same column order.
   */
  public void defineOptions(PropertyBuilder optionLists, AppContext context)
  {
    optionLists.setOptions(TransportDB.Res.RANSVarOption.name(), new String[][] { { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.name(), TransportDB.Res.SpecifyTurbulenceVariables.name() }, { TransportDB.Res.SpecifyTurbulentLengthScaleAndIntensity.descr(), TransportDB.Res.SpecifyTurbulenceVariables.descr() } });

    // Outlet is selectable here, yet defineEquations and defineVariables add nothing for it.
    optionLists.setOptions(TransportDB.Res.TurbBndType.name(), new String[][] { { TransportDB.Res.OpenBoundary.name(), TransportDB.Res.Inlet.name(), TransportDB.Res.Outlet.name() }, { TransportDB.Res.OpenBoundary.descr(), TransportDB.Res.Inlet.descr(), TransportDB.Res.Outlet.descr() } });
  }
}
