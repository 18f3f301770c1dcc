/*
 * Builds the boundary heat flux variable q0 on the feature's selection. The flux is either a heat
 * transfer coefficient times the difference between the external temperature Text and the
 * dependent temperature, or a flux parameter taken directly. defineParameters declares the
 * HeatFluxType choice and the inputs. defineDependencies ties their visibility to that choice.
 * defineVariables hands off to buildHeatFluxVariables, which registers a suffixed named variable
 * and then a q0 variable that refers to it.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.Selection;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.HeatFluxBoundaryFeature;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class HeatFluxVariableFeature extends HeatFluxBoundaryFeature
{
  /**
   * Set at construction. Comparing it with q0_ehf or q0_phf picks which coefficient and flux
   * inputs are wired up in defineDependencies and buildHeatFluxVariables. In the fallback branch,
   * its name() is the parameter that gets read.
   */
  protected VariableDataBase variables;
  
  
  public HeatFluxVariableFeature(AppContext context, ResourceDataBase resource, VariableDataBase variables)
  {
    super(resource, context);
    this.variables = variables;
  }
  /**
   * One dimension, two below the model's maximum space dimension: a maximum of 3 gives 1.
   */
  @Override
  public int[] getDimensions(AppContext context, int index) { return new int[] { context.getSDimMax() - 2 }; }

  @Override
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }
  @Override
  public LicenseType[] licenseRequirements() { return new LicenseType[] { LicenseType.HEAT_TRANSFER_MODULE, LicenseType.CORE }; }

  @Override
  public void defineDependencies(PropertyBuilder builder, AppContext context) {
    // Text is always tied to the InwardHeatFlux choice. The q0 and h inputs are tied per variant
    // below. When variables matches neither variant, only this Text condition is added.
    builder.addVisibilityCondition(HeatDB.Var.Text.name(), HeatDB.Res.HeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
    if  ( this.variables.equals(HeatDB.Var.q0_ehf)) {
      builder.addVisibilityCondition(HeatDB.Var.q0_ehf.name(), HeatDB.Res.HeatFluxType.name(), new String[] { HeatDB.Res.GeneralInwardHeatFlux.name() }, false);
      builder.addVisibilityCondition(HeatDB.Var.h_ehf.name(), HeatDB.Res.HeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
    }
    else if ( this.variables.equals(HeatDB.Var.q0_phf)) {
      builder.addVisibilityCondition(HeatDB.Var.q0_phf.name(), HeatDB.Res.HeatFluxType.name(), new String[] { HeatDB.Res.GeneralInwardHeatFlux.name() }, false);
      builder.addVisibilityCondition(HeatDB.Var.h_phf.name(), HeatDB.Res.HeatFluxType.name(), new String[] { HeatDB.Res.InwardHeatFlux.name() }, false);
    }
  }

  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context) throws FlException {
    return new PhysicsHook[] { this };
  }

  @Override
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature) throws FlException {
    buildHeatFluxVariables(model, context, feature);
  }

  @Override
  protected Expression buildHeatFluxVariables(Appl2Model model, AppContext context, PhysicsFeature feature) {
    // Returns the temperature dependent variable; the product below subtracts it from Text.
    VariableRef temperature = model.getDependentVariable(PhysicalQuantityID.TEMPERATURE, new String[0]);
    Expression tExt = model.getParameter(HeatDB.Var.Text.name(), feature);
    // The feature's grandparent supplies the second tag. For a feature tagged "hf1" in a container
    // tagged "ht", the suffix is "_hf1_ht", so each feature instance gets its own named flux.
    PhysicsFeature container = (PhysicsFeature)feature.getContainer().getContainer();
    Expression heatFlux;
    Selection selection = getSelection(context, feature);
    String suffix = "_" + feature.tag() + "_" + container.tag();
    // The coefficient form applies only when h_ehf is active and variables matches the ehf
    // variant. Text and h are first defined as non-plotted variables on the selection, and the
    // flux is h(Text − T). For example, h = 10, Text = 300 and T = 290 give 100.
    if ((feature.isActive(HeatDB.Var.h_ehf.name())) && (this.variables.equals(HeatDB.Var.q0_ehf)) ) {
      Expression hCoeff = model.getParameter(HeatDB.Var.h_ehf.name(), feature);

      Expression tExtVar = model.defineVariable(HeatDB.Var.Text, tExt, selection, model.variableInfo().doPlot(false));
      heatFlux = model.defineVariable(HeatDB.Var.h_ehf, hCoeff, selection, model.variableInfo().doPlot(false)).times(tExtVar.minus(temperature));
      
    }
    else if ((feature.isActive(HeatDB.Var.h_phf.name())) && (this.variables.equals(HeatDB.Var.q0_phf) ) ) {
      Expression hCoeff = model.getParameter(HeatDB.Var.h_phf.name(), feature);

      Expression tExtVar = model.defineVariable(HeatDB.Var.Text, tExt, selection, model.variableInfo().doPlot(false));
      heatFlux = model.defineVariable(HeatDB.Var.h_phf, hCoeff, selection, model.variableInfo().doPlot(false)).times(tExtVar.minus(temperature));    }
    else
    {
      // Every other case ends here, including an active h input whose variant does not match
      // variables. The parameter is then used as the flux unchanged.
      heatFlux = model.getParameter(this.variables.name(), feature);
    }
    // The flux is stored under q0 plus the suffix and is not plotted. The plain q0 defined next
    // refers to it through an Expression wrapper, is built with variableInfo().add(true), and is
    // returned.
    Expression namedFlux = model.defineNamedVariable(HeatDB.Var.q0, suffix, heatFlux, selection, new VariableInfo[] { model.variableInfo().doPlot(false) });

    Expression q0 = model.defineVariable(HeatDB.Var.q0, new Expression(namedFlux), selection, model.variableInfo().add(true));
    return q0;
  }

  @Override
  public void defineParameters(PropertyBuilder builder, AppContext context) throws FlException
  {
    // These names must match the ones used by the visibility conditions in defineDependencies.
    builder.addChoice(HeatDB.Res.HeatFluxType.name(), HeatDB.Res.HeatFluxType.descr());
    builder.addInput(HeatDB.Var.q0_ehf);
    builder.addInput(HeatDB.Var.q0_phf);
    builder.addInput(HeatDB.Var.h_ehf);
    builder.addInput(HeatDB.Var.h_phf);
    builder.addInput(HeatDB.Var.Text);
  }

  @Override
  public DomainType[] getDomainTypes(int index, AppContext context) {
    return new DomainType[] { DomainType.DEFAULT };
  }
}
