/*
 * Defines a domain heat source that adds Q_geo = rho_geo · q_geo · f(z_geo) to the temperature
 * equation. The class is its own model, physics and feature hook, so the framework calls back into
 * it. defineParameters, setDefaults, defineDependencies and defineOptions build the settings.
 * defineVariables and defineEquations both rebuild the source through computeGeothermalDensity.
 * That helper reads volume fractions and densities from the enclosing feature and its active
 * ImmobileFluid children, picks a density by the chosen density type, and applies an optional
 * exponential depth factor.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.ExtraFeatureHook;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FeatureSettings;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.TextBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.util.ExtraFeature;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.analysis.AnalysisID;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.util.PhysicsDB;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.PorousMatrixExtendedCondition;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Iterator;

public class GeothermalHeating
  extends ApplFeatureImpl
  implements ModelHook, ExtraFeatureHook, FeatureHook, PhysicsHook
{
  public GeothermalHeating(AppContext context)
    throws FlException
  {
    super(HeatDB.Res.GeothermalHeating.name(), HeatDB.Res.GeothermalHeating.descr(), HeatDB.Res.GeothermalHeating.shortName(), context);
  }
  
  /**
   * Applies to full-dimension domains, for example three-dimensional ones in a 3D model, unlike
   * the boundary features beside it.
   */
  public int[] getDimensions(AppContext context, int dim)
  {
    return new int[] { context.getSDimMax() };
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    return new ModelHook[] { this };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  /**
   * ThermalDispersion is the only feature listed as overriding this one.
   */
  public String[] getOverwrittenBy(IApplMode mode, int dim)
  {
    return new String[] { HeatDB.Res.ThermalDispersion.name() };
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    return new PhysicsHook[] { this };
  }
  
  /**
   * An empty array means no license is listed for this feature.
   */
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  public FeatureSettings createDefaultSettings()
  {
    FeatureSettings settings = new PorousMatrixExtendedCondition();
    return settings;
  }
  
  public void defineEquations(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    // The source expression times the temperature test function is added as a weak term on the
    // feature's selection, which puts Q_geo into the temperature equation.
    VariableRef temperature = model.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
    Expression source = computeGeothermalDensity(model, context, feature);
    source = source.mul(temperature.test());
    model.addWeakContribution(source, feature.selection(), new boolean[] { true });
  }
  
  /**
   * Nothing is left to finish, because all the work happens in defineVariables and
   * defineEquations.
   */
  public void finish(Appl2Model model, AppContext context, PhysicsFeature feature) {}
  
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    Expression source = computeGeothermalDensity(model, context, feature);
    // The same source is added to the total heat source Qtot with CONTRIBUTE, so it is contributed
    // rather than assigned outright.
    model.assignVariable(HeatDB.Var.Qtot, source, feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.CONTRIBUTE });
  }
  
  // Returns the geothermal heat source: density times specific heat production times depth factor
  protected Expression computeGeothermalDensity(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    // Every fraction and density starts as the expression 0, so an inactive phase drops out of all
    // four sums below. Each call also assigns rho_geo, q_geo and, when active, h_geo as LOCAL
    // variables, and both defineVariables and defineEquations make this call.
    Expression w = model.getVariable(PhysicsDB.Var.W);
    Expression rhoP1 = new Expression("0");
    Expression thetaP1 = new Expression("0");
    Expression rhoP2 = new Expression("0");
    Expression thetaP2 = new Expression("0");
    Expression rhoP3 = new Expression("0");
    Expression thetaP3 = new Expression("0");
    Expression rhoP4 = new Expression("0");
    Expression thetaP4 = new Expression("0");
    Expression rhoP5 = new Expression("0");
    Expression thetaP5 = new Expression("0");
    Expression rhoG1 = new Expression("0");
    Expression thetaG1 = new Expression("0");
    Expression rhoG2 = new Expression("0");
    Expression thetaG2 = new Expression("0");
    Expression rhoG3 = new Expression("0");
    Expression thetaG3 = new Expression("0");
    Expression rhoG4 = new Expression("0");
    Expression thetaG4 = new Expression("0");
    Expression rhoG5 = new Expression("0");
    Expression thetaG5 = new Expression("0");
    // Solid fractions are read from the grandparent of this feature (its container's container),
    // and the cast requires that grandparent to be a PhysicsFeature.
    PhysicsFeature container = (PhysicsFeature)feature.getContainer().getContainer();
    // Each of the five solid phases counts only if its theta_p parameter is active on the
    // container. Its density comes from the model variable and its fraction from the container's
    // parameter.
    if (container.isActive(HeatDB.Var.theta_p1.name()))
    {
      rhoP1 = model.getVariable(HeatDB.Var.rho_p1);
      thetaP1 = model.getParameter(HeatDB.Var.theta_p1.name(), container);
    }
    if (container.isActive(HeatDB.Var.theta_p2.name()))
    {
      rhoP2 = model.getVariable(HeatDB.Var.rho_p2);
      thetaP2 = model.getParameter(HeatDB.Var.theta_p2.name(), container);
    }
    if (container.isActive(HeatDB.Var.theta_p3.name()))
    {
      rhoP3 = model.getVariable(HeatDB.Var.rho_p3);
      thetaP3 = model.getParameter(HeatDB.Var.theta_p3.name(), container);
    }
    if (container.isActive(HeatDB.Var.theta_p4.name()))
    {
      rhoP4 = model.getVariable(HeatDB.Var.rho_p4);
      thetaP4 = model.getParameter(HeatDB.Var.theta_p4.name(), container);
    }
    if (container.isActive(HeatDB.Var.theta_p5.name()))
    {
      rhoP5 = model.getVariable(HeatDB.Var.rho_p5);
      thetaP5 = model.getParameter(HeatDB.Var.theta_p5.name(), container);
    }
    // Active immobile fluid subfeatures add their own volume fractions and densities
    for (Iterator iterator = container.feature().iterator(); iterator.hasNext();)
    {
      PhysicsFeature child = (PhysicsFeature)iterator.next();
      // Only active children whose feature id is ImmobileFluid count. If several of them are
      // active, a later child overwrites the theta_g and rho_g values an earlier one set for the
      // same index, so the fluid terms hold the last child iterated, not a sum.
      if ((child.getApplfeatureID().equals(HeatDB.Res.ImmobileFluid.name())) && (child.isActive()))
      {
        if (child.isActive(HeatDB.Var.theta_g1.name()))
        {
          rhoG1 = model.getVariable(HeatDB.Var.rho_g1);
          thetaG1 = model.getParameter(HeatDB.Var.theta_g1.name(), child);
        }
        if (child.isActive(HeatDB.Var.theta_g2.name()))
        {
          rhoG2 = model.getVariable(HeatDB.Var.rho_g2);
          thetaG2 = model.getParameter(HeatDB.Var.theta_g2.name(), child);
        }
        if (child.isActive(HeatDB.Var.theta_g3.name()))
        {
          rhoG3 = model.getVariable(HeatDB.Var.rho_g3);
          thetaG3 = model.getParameter(HeatDB.Var.theta_g3.name(), child);
        }
        if (child.isActive(HeatDB.Var.theta_g4.name()))
        {
          rhoG4 = model.getVariable(HeatDB.Var.rho_g4);
          thetaG4 = model.getParameter(HeatDB.Var.theta_g4.name(), child);
        }
        if (child.isActive(HeatDB.Var.theta_g5.name()))
        {
          rhoG5 = model.getVariable(HeatDB.Var.rho_g5);
          thetaG5 = model.getParameter(HeatDB.Var.theta_g5.name(), child);
        }
      }
    }
    // q_geo is read here and assigned as a LOCAL variable after the density has been chosen.
    Expression qGeo = model.getParameter(HeatDB.Var.q_geo.name(), feature);
    // The depth factor stays 1 unless h_geo is active. Then it becomes exp(z_geo/h_geo), so z_geo
    // = -1000 and h_geo = 500 give exp(-2) ≈ 0.135, and only in that case is h_geo assigned as a
    // variable.
    Expression depthFactor = new Expression("1");
    if (feature.isActive(HeatDB.Var.h_geo.name()))
    {
      Expression hGeo = model.getParameter(HeatDB.Var.h_geo.name(), feature);
      Expression zGeo = model.getParameter(HeatDB.Var.z_geo.name(), feature);
      depthFactor = ExprUtil.call("exp", new Expression[] { zGeo.div(hGeo) });
      model.assignVariable(HeatDB.Var.h_geo, hGeo, feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.LOCAL });
    }
    // For example, theta_p1 = 0.6 with rho_p1 = 2000 and theta_p2 = 0.2 with rho_p2 = 3000 give
    // solidDensity = 1800 and solidFraction = 0.8.
    Expression solidDensity = thetaP1.mul(rhoP1).plus(thetaP2.mul(rhoP2)).plus(thetaP3.mul(rhoP3)).plus(thetaP4.mul(rhoP4)).plus(thetaP5.mul(rhoP5));
    Expression solidFraction = thetaP1.plus(thetaP2).plus(thetaP3).plus(thetaP4).plus(thetaP5);
    Expression fluidDensity = thetaG1.mul(rhoG1).plus(thetaG2.mul(rhoG2)).plus(thetaG3.mul(rhoG3)).plus(thetaG4.mul(rhoG4)).plus(thetaG5.mul(rhoG5));
    Expression fluidFraction = thetaG1.plus(thetaG2).plus(thetaG3).plus(thetaG4).plus(thetaG5);
    Expression density;
    // Solids gives the fraction-weighted mean of the solid densities, which is 1800 / 0.8 = 2250
    // in the example above. getString is called again for each branch that is tested.
    if (feature.getString(HeatDB.Res.geothermalDensityType.name()).equals(HeatDB.Res.Solids.name()))
    {
      density = solidDensity.div(solidFraction);
    }
    else if (feature.getString(HeatDB.Res.geothermalDensityType.name()).equals(HeatDB.Res.PorousMedia.name()))
    {
      // PorousMedia adds the solid and immobile-fluid terms to W times the remaining fraction.
      // With theta_g1 = 0.1, rho_g1 = 1.2 and W = 1000 this is 1800 + 0.12 + (1 - 0.8 - 0.1)·1000
      // = 1900.12.
      density = solidDensity.plus(fluidDensity).plus(new Expression("1").minus(solidFraction).minus(fluidFraction).mul(w));
    }
    else
    {
      // Any other value, which defineOptions limits to UserDef, takes rho_geo directly from the
      // user parameter.
      density = model.getParameter(HeatDB.Var.rho_geo.name(), feature);
    }
    model.assignVariable(HeatDB.Var.rho_geo, density, feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.LOCAL });
    model.assignVariable(HeatDB.Var.q_geo, qGeo, feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.LOCAL });
    // The returned source is density · q_geo · depth factor, for example 2250 · 1 · 1 = 2250 with
    // the default q_geo and no depth factor.
    density = density.mul(qGeo);
    density = density.mul(depthFactor);
    return density;
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context)
  {
    // h_geo and z_geo are tied to DistributionType being ExponentialDistribution, and rho_geo to
    // the density type being UserDef. The final argument false is passed in all three calls.
    builder.addDependency(HeatDB.Var.h_geo.name(), HeatDB.Res.DistributionType.name(), new String[] { HeatDB.Res.ExponentialDistribution.name() }, false);
    builder.addDependency(HeatDB.Var.z_geo.name(), HeatDB.Res.DistributionType.name(), new String[] { HeatDB.Res.ExponentialDistribution.name() }, false);
    builder.addDependency(HeatDB.Var.rho_geo.name(), HeatDB.Res.geothermalDensityType.name(), new String[] { HeatDB.Res.UserDef.name() }, false);
  }
  
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    builder.setDefault(HeatDB.Var.q_geo.name(), "1");
    builder.setDefault(HeatDB.Var.h_geo.name(), "1");
    // z_geo defaults to a coordinate name from the selected frame: the third one in 3D and in 2D
    // axisymmetric models, the second in plain 2D, and the first for any other dimension.
    if (((context.isAxisymmetric()) && (context.getSDimMax() == 2)) || (context.getSDimMax() == 3))
    {
      builder.setDefault(HeatDB.Var.z_geo.name(), context.getSDim(context.getSelectedFrameType()).getCoordNames()[2]);
    }
    else if (context.getSDimMax() == 2)
    {
      builder.setDefault(HeatDB.Var.z_geo.name(), context.getSDim(context.getSelectedFrameType()).getCoordNames()[1]);
    }
    else
    {
      builder.setDefault(HeatDB.Var.z_geo.name(), context.getSDim(context.getSelectedFrameType()).getCoordNames()[0]);
    }
    builder.setDefault(HeatDB.Var.rho_geo.name(), "1");
    // New features start with a uniform distribution and the Solids density formula.
    builder.setDefault(HeatDB.Res.DistributionType.name(), HeatDB.Res.UniformDistribution.name());
    builder.setDefault(HeatDB.Res.geothermalDensityType.name(), HeatDB.Res.Solids.name());
  }
  
  public void defineGroups(PropertyBuilder builder, AppContext context) {}
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    // Registers four parameters and two choice properties, whose allowed values are set in
    // defineOptions.
    builder.addVariable(HeatDB.Var.q_geo);
    builder.addVariable(HeatDB.Var.h_geo);
    builder.addVariable(HeatDB.Var.z_geo);
    builder.addVariable(HeatDB.Var.rho_geo);
    builder.addProperty(HeatDB.Res.DistributionType.name(), HeatDB.Res.DistributionType.descr());
    builder.addProperty(HeatDB.Res.geothermalDensityType.name(), HeatDB.Res.geothermalDensityType.descr());
  }
  
  public void defineOptions(PropertyBuilder builder, AppContext context)
  {
    builder.setAllowed(HeatDB.Res.DistributionType.name(), new ResourceDataBase[] { HeatDB.Res.UniformDistribution, HeatDB.Res.ExponentialDistribution });
    builder.setAllowed(HeatDB.Res.geothermalDensityType.name(), new ResourceDataBase[] { HeatDB.Res.Solids, HeatDB.Res.PorousMedia, HeatDB.Res.UserDef });
  }
  
  public ExtraFeature[] getExtraFeatures()
  {
    return null;
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context)
  {
    Physics physics = context.getModelApplMode();
    // transientStudy is true only when the study includes a Transient analysis.
    boolean transientStudy = PhysicalQuantityNames.hasAnalysis((AppContext)physics.getApp(), study, physics, new AnalysisID[] { ComAnalysisID.Transient });
    // Radiation counts only when the RadiationInParticipatingMedia property exists and its value
    // is the string "1". The null check comes first so that the value lookup is skipped when the
    // property is absent.
    boolean radiation = (context.getProp(HeatDB.Res.RadiationInParticipatingMedia.name()) != null) && (context.getModelApplProp(HeatDB.Res.RadiationInParticipatingMedia.name()).getParamValue(HeatDB.Res.RadiationInParticipatingMedia.name()).get().equals("1"));
    EquationDisplay display = new EquationDisplay();
    TextBuilder text = new TextBuilder();
    // The second display line is the LaTeX text Q_geo = rho_geo q_geo f(z_geo), built from the
    // variables' symbols.
    text.append("Q_{\\textrm{geo}}").append(" = ").append(HeatDB.Var.rho_geo.symbol() + " ").append(HeatDB.Var.q_geo.symbol() + " ").append("f(" + HeatDB.Var.z_geo.symbol() + ")");
    display.add(HeatTransferEquations.heatEquation(context, transientStudy, false, false, true, radiation, false, true, true, false, false, false, false, false, false, false, false, false, true, false));
    display.add(text);
    return display;
  }
}
