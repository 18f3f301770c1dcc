/*
 * Adds a weak boundary contribution for heat carried by inflow. On the selection, q0 plus W times
 * an enthalpy difference times u·n is multiplied by the temperature test function. The enthalpy
 * difference is built symbolically. It is a four-interval trapezoidal integral of Cp from Text to
 * T at pressure pext. Where a ModelTypeFilter built from the solid and biological-tissue model
 * names keeps the boundary, it also gets a trapezoidal integral of a density term from pext to pA.
 * The instance acts as its own model, feature and physics hook, and getEquation renders the
 * matching LaTeX.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.EquationResult;
import com.zentaria.applapi.ExprBuilder;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.ModelTypeFilter;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.license.LicenseType;

public class InflowHeatFluxFeature extends ApplFeatureImpl
  implements ModelHook, FeatureHook, PhysicsHook
{
  public InflowHeatFluxFeature(AppContext context)
  {
    super(HeatDB.Res.InflowHeatFlux, context);
  }

  public int[] getDimensions(AppContext context, int index)
  {
    // One below the maximum space dimension: a maximum of 3 gives 2.
    return new int[] { context.getSDimMax() - 1 };
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    return new ModelHook[] { this };
  }

  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) {
    return new PhysicsHook[] { this }; } 
  public LicenseType[] licenseRequirements() { 
    return new LicenseType[] { LicenseType.HEAT_TRANSFER_MODULE, LicenseType.CORE }; } 
  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }

  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    VariableRef temperature = model.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
    // Without a temperature dependent variable, no contribution is added.
    if (temperature == null) {
      return;
    }
    Selection selection = feature.selection();

    Expression pA = model.getVariable(HeatDB.Var.pA);
    String[] fieldNames = { PhysicalQuantityID.TEMPERATURE.fieldName() };
    // u, W, rhoInt and CpInt are all read as field variables for the temperature field.
    Expression uExpr = model.getFieldVariable(TransportDB.Var.u, fieldNames);
    Expression WExpr = model.getFieldVariable(PhysicsDB.Var.W, fieldNames);
    
    Expression tExt = model.getParameter(HeatDB.Var.Text.name(), feature);
    Expression pExt = model.getParameter(HeatDB.Var.pext.name(), feature);
    Expression rhoInt = model.getFieldVariable(HeatDB.Var.rhoInt, fieldNames);
    Expression cpInt = model.getFieldVariable(HeatDB.Var.CpInt, fieldNames);
    // Cp is written in the placeholders pIntArg and TIntArg. Substituting pext for the pressure
    // placeholder leaves a function of TIntArg alone.
    Expression cpAtPext = ExprUtil.function("subst", new Expression[] { cpInt, new Expression(HeatDB.Var.pIntArg.name()), pExt });
    // trapezoidal rule with four intervals for the integral of Cp from Text to T
    Expression cpIntegral = ExprUtil.function("subst", new Expression[] { cpAtPext, new Expression(HeatDB.Var.TIntArg.name()), tExt });
    // Interior nodes only. For i = 1..3, d = 0.25i and the node is (1−d)Text + dT; i = 1 gives
    // 0.75·Text + 0.25·T. Each interior value is weighted by 2, and the two endpoints by 1.
    for (int i = 1; i < 4; i++)
    {
      double d = i * 0.25D;
      // The subtraction happens before the string concatenation, so i = 1 yields "0.75".
      String extWeightText = 1.0D - d+"";
      Expression extWeight = new Expression(extWeightText);
      String nodeWeightText = d+"";
      Expression nodeWeight = new Expression(nodeWeightText);
      Expression tNode = tExt.times(extWeight).plus(temperature.times(nodeWeight));
      Expression cpAtNode = ExprUtil.function("subst", new Expression[] { cpAtPext, new Expression(HeatDB.Var.TIntArg.name()), tNode });
      cpIntegral = cpIntegral.plus(cpAtNode.timesConst("2"));
    }
    Expression cpAtT = ExprUtil.function("subst", new Expression[] { cpAtPext, new Expression(HeatDB.Var.TIntArg.name()), temperature });
    // Step h = (T−Text)/4, so h/2 = (T−Text)/8. With constant Cp = 1000 and T−Text = 10, the sum
    // is 8000, and 8000·10/8 = 10000 = Cp·ΔT exactly.
    cpIntegral = cpIntegral.plus(cpAtT).times(temperature.minus(tExt)).div(new Expression("8"));

    // d differentiates rhoInt with respect to TIntArg, and the result is then evaluated at T. The
    // integrand (1 + T/ρ·∂ρ/∂T)/ρ still depends on pIntArg.
    Expression drhoDT = ExprUtil.function("d", new Expression[] { rhoInt, new Expression(HeatDB.Var.TIntArg.name()) });
    Expression drhoDTAtT = ExprUtil.function("subst", new Expression[] { drhoDT, new Expression(HeatDB.Var.TIntArg.name()), temperature });
    Expression rhoAtT = ExprUtil.function("subst", new Expression[] { rhoInt, new Expression(HeatDB.Var.TIntArg.name()), temperature });
    Expression pIntegrand = new Expression("1").plus(temperature.div(rhoAtT).times(drhoDTAtT)).div(rhoAtT);

    // trapezoidal rule with four intervals for the pressure integral from pext to pA
    Expression pressureIntegral = ExprUtil.function("subst", new Expression[] { pIntegrand, new Expression(HeatDB.Var.pIntArg.name()), pExt });
    // Same scheme with pressure nodes (1−d)pext + d·pA.
    for (int j = 1; j < 4; j++)
    {
      double d = j * 0.25D;
      String extWeightText = 1.0D - d+"";

      Expression extWeight = new Expression(extWeightText);
      String nodeWeightText = d+"";
      Expression nodeWeight = new Expression(nodeWeightText);
      Expression pNode = pExt.times(extWeight).plus(pA.times(nodeWeight));
      Expression integrandAtNode = ExprUtil.function("subst", new Expression[] { pIntegrand, new Expression(HeatDB.Var.pIntArg.name()), pNode });
      pressureIntegral = pressureIntegral.plus(integrandAtNode.timesConst("2"));
    }
    Expression integrandAtPA = ExprUtil.function("subst", new Expression[] { pIntegrand, new Expression(HeatDB.Var.pIntArg.name()), pA });
    // Multiplied by (pA−pext)/8, so the term vanishes when pA equals pext.
    pressureIntegral = pressureIntegral.plus(integrandAtPA).times(pA.minus(pExt)).div(new Expression("8"));
    
    String[] solidModels = { HeatDB.Res.SolidHeatTransferModel.name(), HeatDB.Res.BiologicalTissue.name() };

    // the enthalpy with the pressure term applies on the filtered selection, the rest gets the temperature term only
    Physics physics = feature.getApplmode();
    // Filtering a copy leaves feature.selection() unchanged. The remaining selection is a second
    // copy minus the filtered one, so the two parts do not overlap and together make up the
    // selection.
    Selection filteredSelection = (Selection)selection.copy();
    
    filteredSelection.setSelectionFilter(new ModelTypeFilter(physics, feature, solidModels, true));
    Selection remainingSelection = ((Selection)selection.copy()).difference(filteredSelection);

    Expression fullEnthalpy = cpIntegral.plus(pressureIntegral);
    Expression thermalEnthalpy = cpIntegral;

    Expression normal = model.getFrameVariable(VariableDB.ApiVar.normal, "mesh", selection);
    Expression q0 = model.getParameter(HeatDB.Var.q0.name(), feature);

    // Multiplying by temperature.test() turns each flux into a weak-form term. The two fluxes
    // differ only in the enthalpy used.
    Expression filteredFlux = q0.plus(WExpr.times(fullEnthalpy).times(uExpr.dot(normal))).times(temperature.test());
    Expression remainingFlux = q0.plus(WExpr.times(thermalEnthalpy).times(uExpr.dot(normal))).times(temperature.test());


    Expression outOfPlaneFactor = null;

    // Each property is checked for existence before getModelApplProp is called. Ac is tested after
    // dz, so if both are active, Ac is the factor used.
    if ((context.getProp(HeatDB.Var.dz.name()) != null) && (context.getModelApplProp(HeatDB.Var.dz.name()).isActive(HeatDB.Var.dz.name())))
    {
      outOfPlaneFactor = model.getVariable(HeatDB.Var.dz);
    }
    if ((context.getProp(HeatDB.Var.Ac.name()) != null) && (context.getModelApplProp(HeatDB.Var.Ac.name()).isActive(HeatDB.Var.Ac.name())))
    {
      outOfPlaneFactor = model.getVariable(HeatDB.Var.Ac);
    }
    if (outOfPlaneFactor != null) {
      filteredFlux = filteredFlux.times(outOfPlaneFactor);
      remainingFlux = remainingFlux.times(outOfPlaneFactor);
    }
    // Empty parts are skipped, so a selection that lies wholly on one side adds a single
    // contribution.
    if (!filteredSelection.isEmpty()) {
      model.addWeakContribution(filteredFlux, filteredSelection, new boolean[] { true });
    }
    if (!remainingSelection.isEmpty())
      model.addWeakContribution(remainingFlux, remainingSelection, new boolean[] { true });
  }

  @Override
  public String[] getOverwrittenBy(IApplMode mode, int index)
  {
    // The same two tags are returned whatever the mode and index.
    FlStringList list = new FlStringList();
    list.add(HeatDB.Res.TemperatureParallelBCtag.name());
    list.add(HeatDB.Res.TemperaturePerpendicularBCtag.name());
    return list.toArray();
  }

  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
  }

  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
  }

  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
  }

  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    // Values use bracketed unit syntax, so 273.15 K and 1 atm become the defaults for Text and
    // pext.
    builder.setDefault(HeatDB.Var.Text.name(), "273.15[K]");
    
    builder.setDefault(HeatDB.Var.pext.name(), "1[atm]");
  }

  public void defineGroups(PropertyBuilder builder, AppContext context)
  {
  }

  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.addInput(HeatDB.Var.Text);
    builder.addInput(HeatDB.Var.pext);
    builder.addInput(HeatDB.Var.q0);
  }

  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
  }

  public EquationResult getEquation(StudyFeature study, PhysicsFeature feature, AppContext context)
  {
    // True only when the property exists and its value string is exactly "1".
    boolean outOfPlane = (context.getProp(HeatDB.Res.outOfPlaneProperty.name()) != null) && (context.getModelApplProp(HeatDB.Res.outOfPlaneProperty.name()).getParamValue(HeatDB.Res.outOfPlaneProperty.name()).get().equals("1"));

    ExprBuilder lhs = new ExprBuilder();
    ExprBuilder rhs = new ExprBuilder();

    // The rendered prefix matches the factor applied in defineEquations: dz when the maximum
    // dimension is 2, Ac when it is 1, and none otherwise.
    if ((outOfPlane) && (context.getSDimMax() == 2))
    {
      rhs.append(HeatDB.Var.dz.symbol() + " ").append(HeatDB.Var.q0.symbol() + " + ").append(HeatDB.Var.dz.symbol() + " ").append(PhysicsDB.Var.W.symbol() + "\\left(").append("\\triangle h_{\\textrm{in}} - \\triangle h_{\\infty}\\right)").append(TransportDB.Var.u.symbol() + " \\cdot {" + VariableDB.ApiVar.normal.symbol() + "}").end();
    }
    else if ((outOfPlane) && (context.getSDimMax() == 1))
    {
      rhs.append(HeatDB.Var.Ac.symbol() + " ").append(HeatDB.Var.q0.symbol() + " + ").append(HeatDB.Var.Ac.symbol() + " ").append(PhysicsDB.Var.W.symbol() + "\\left(").append("\\triangle h_{\\textrm{in}} - \\triangle h_{\\infty}\\right)").append(TransportDB.Var.u.symbol() + " \\cdot {" + VariableDB.ApiVar.normal.symbol() + "}").end();
    }
    else
    {
      rhs.append(HeatDB.Var.q0.symbol() + " + ").append(PhysicsDB.Var.W.symbol() + "\\left(").append("\\triangle h_{\\textrm{in}} - \\triangle h_{\\infty}\\right)").append(TransportDB.Var.u.symbol() + " \\cdot {" + VariableDB.ApiVar.normal.symbol() + "}").end();
    }

    // The left side is the normal heat flux from HeatTransferEquations for the same outOfPlane
    // flag, and the result reads "lhs = rhs".
    lhs.append(HeatTransferEquations.normalHeatFlux(context, outOfPlane));

    return new EquationResult(lhs.append(" = ").appendBuilder(rhs));
  }
}
