/*
 * Adds a bioheat contribution on top of HeatSourceFeature. It declares the parameters Tb, Cb,
 * omegab, rhobl and Qmet, gives Tb a default of 310.15 K, and acts as its own feature hook, model
 * hook and equation display provider. The inherited source code calls buildSourceExpression, which
 * returns the Qmet parameter when that property is active and the constant 0 otherwise. The
 * feature is offered only at the model's highest spatial dimension and reports itself as
 * EXCLUSIVE.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.EVAL;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.BiologicalTissueCondition;
import com.zentaria.transport.physics.ConvectiveHeatFlux;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class BioheatFeature
  extends HeatSourceFeature
  implements FeatureHook, PhysicsHook
{
  public BioheatFeature(AppContext context) throws FlException {
    super(HeatDB.Res.Bioheat, context);
  }

  public FeatureCondition createSolverSettings() {
    return new BiologicalTissueCondition();
  }
  
  @Override
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context) {
    // A new ConvectiveHeatFlux, built with true, is created on every call and listed ahead of this
    // feature itself.
    return new ModelHook[] { new ConvectiveHeatFlux(true), this };
  }

  
  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature pf, AppContext c) {
    return super.getPhysicsHooks(pf, c);
  }
  
  @Override
  public int[] getDimensions(AppContext context, int physicsSDim) {
    // physicsSDim is ignored, so the only dimension offered is the context maximum, for example 3
    // in a 3D model.
    return new int[] { context.getSDimMax() };
  }

  
  @Override
  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  
  @Override
  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }

  
  @Override
  public void defineDependencies(PropertyBuilder propertyBuilder, AppContext context) {}

  
  @Override
  public void setDefaults(PropertyBuilder pb, AppContext context) {
    // The default blood temperature is given as a string with units; 310.15 K is 37 °C.
    pb.setDefault(HeatDB.Var.Tb.name(), "310.15[K]");
  }
  
  @Override
  public void defineGroups(PropertyBuilder propertyBuilder, AppContext context) {}
  
  @Override
  public void defineParameters(PropertyBuilder pb, AppContext context) {
    pb.addProperty(HeatDB.Var.Tb);
    pb.addProperty(HeatDB.Var.Cb);
    pb.addProperty(HeatDB.Var.omegab);
    pb.addProperty(HeatDB.Var.rhobl);
    // Qmet is declared here like the others, but its variable is created in buildSourceExpression,
    // not in defineVariables.
    pb.addProperty(HeatDB.Var.Qmet);
  }

  
  @Override
  public void defineOptions(PropertyBuilder pb, AppContext context) {}

  
  @Override
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature f) {
    // The inherited variables are defined first, then the four blood parameters without plots;
    // Qmet is left out here because buildSourceExpression defines it during the VARIABLES pass.
    super.defineVariables(model, context, f);
    
    model.defineParameter(HeatDB.Var.Tb.name(), f, model.variableOptions().doPlot(false));
    model.defineParameter(HeatDB.Var.Cb.name(), f, model.variableOptions().doPlot(false));
    model.defineParameter(HeatDB.Var.omegab.name(), f, model.variableOptions().doPlot(false));
    model.defineParameter(HeatDB.Var.rhobl.name(), f, model.variableOptions().doPlot(false));
  }

  
  @Override
  protected Expression buildSourceExpression(Appl2Model model, AppContext context, PhysicsFeature f, EVAL context2) {
    // Starts as the literal 0, so an inactive Qmet adds nothing to the source.
    Expression Qmet = new Expression("0");
    if (f.isActive(HeatDB.Var.Qmet.name())) {
      // In the VARIABLES pass the parameter is defined with add(true) and no plot; in every other
      // EVAL context the existing parameter is fetched by name, so Qmet is defined only once.
      if (context2.equals(EVAL.VARIABLES)) {
        Qmet = model.defineParameter(HeatDB.Var.Qmet.name(), f, model.variableOptions().add(true).doPlot(false));
      } else {
        
        Qmet = model.getParameter(HeatDB.Var.Qmet.name(), f);
      } 
    }
    return Qmet;
  }

  
  @Override
  public String[] getOverwrittenBy(IApplMode m, int switchTo) {
    // Returns only this feature's own Bioheat name, whatever the mode or switchTo value.
    return new String[] { HeatDB.Res.Bioheat.name() };
  }

  
  @Override
  public LicenseType[] licenseRequirements() {
    return new LicenseType[] { LicenseType.HEAT_TRANSFER };
  }

  
  @Override
  public EquationDisplay createEquationDisplay(StudyFeature f, PhysicsFeature pf, AppContext c) {
    // Each call builds a new HeatTransferEquations from the context, the physics feature and the
    // study feature.
    return new HeatTransferEquations(c, pf, f);
  }
}
