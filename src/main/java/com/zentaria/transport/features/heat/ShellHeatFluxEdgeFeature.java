/*
 * Heat flux feature on shell edges that offers two flux types. One is a general inward flux q0;
 * the other is h times the difference between the external temperature Text and T. Options and
 * relations tie each input to its flux type, and the defaults are the general type with Text of
 * 293.15 K. defineEquations builds the weak term, scales it by the de expression, restricts it
 * between dimensions, and adds it over the feature selection. defineVariables and finish are
 * empty, and the object acts as its own model, feature and physics hook.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.applapi.variables.VariableRef;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.OutOfPlaneHeatEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

/**
 * Appl feature for heat flux to/from shell edges
 *
 */
public class ShellHeatFluxEdgeFeature extends ApplFeatureImpl implements ModelHook, FeatureHook, PhysicsHook {

  public ShellHeatFluxEdgeFeature(AppContext acontext) throws FlException {
    super(HeatDB.Res.ShellHeatFluxEdge.name(), 
        HeatDB.Res.ShellHeatFluxEdge.descr(), HeatDB.Res.ShellHeatFluxEdge.shortName(), acontext);
  }
  
  public int[] getDimensions(AppContext acontext, int ameshSDim)
  {
    // With a maximum space dimension of 3, the feature sits on dimension 2.
    return new int[] { acontext.getSDimMax() - 1 };
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext acontext) {
    return new ModelHook[] { this };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext acontext) {
    return new PhysicsHook[] { this };
  }

  public LicenseType[] licenseRequirements() {
    // Returns an empty array, so no license is listed for this feature.
    return new LicenseType[] {  };
  }
  
  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }

  public void defineDependencies(PropertyBuilder apb, AppContext acontext) {

    // Text and h are related to the InwardHeatFlux choice, and q0 to GeneralInwardHeatFlux.
    apb.addRelation(HeatDB.Var.Text.name(),HeatDB.Res.HeatFluxType.name(), 
        new String[] {HeatDB.Res.InwardHeatFlux.name()}, false);
    apb.addRelation(HeatDB.Var.q0.name(),HeatDB.Res.HeatFluxType.name(), 
        new String[] { HeatDB.Res.GeneralInwardHeatFlux.name()}, false);
    apb.addRelation(HeatDB.Var.h.name(),HeatDB.Res.HeatFluxType.name(), 
        new String[] { HeatDB.Res.InwardHeatFlux.name()}, false);
    
  }

  public void setDefaults(PropertyBuilder apb, AppContext acontext) {
    apb.setDefault(HeatDB.Res.HeatFluxType.name(), HeatDB.Res.GeneralInwardHeatFlux.name());
    apb.setDefault(HeatDB.Var.Text.name(), "293.15[K]");

  }
  
  public void defineGroups(PropertyBuilder apb, AppContext acontext) {
    
  }

  public void defineParameters(PropertyBuilder apb, AppContext acontext) {

    apb.addDescription(HeatDB.Res.HeatFluxType.name(), HeatDB.Res.HeatFluxType.descr());

    apb.addVariable(HeatDB.Var.q0);
    apb.addVariable(HeatDB.Var.h);
    apb.addVariable(HeatDB.Var.Text);
  }
  
  public void defineOptions(PropertyBuilder apb, AppContext acontext) {
    
    apb.addResourceList(HeatDB.Res.HeatFluxType.name(), 
        new ResourceDataBase[] { HeatDB.Res.GeneralInwardHeatFlux, 
          HeatDB.Res.InwardHeatFlux });
  }
    
  public void finish(Appl2Model amodel, AppContext acontext, PhysicsFeature feature) {
    
  }
  
  public void defineEquations(Appl2Model amodel, AppContext acontext, PhysicsFeature feature) {
    
    Expression e = amodel.getExpression(HeatDB.Var.de);
    VariableRef T = amodel.getVariable( PhysicalQuantityID.TEMPERATURE, new String[0]);
    Expression Q = null;
    
    // The form is picked by whether h is active, which follows the HeatFluxType relations. For
    // example, with h = 10, Text = 300 and T = 290 the term is de*10*(300-290)*test(T) =
    // de*100*test(T).
    if (feature.isActive(HeatDB.Var.h.name()))
    {
      Q =  e.multiply(
          amodel.getExpression(HeatDB.Var.h.name(), feature).multiply(
          amodel.getExpression(HeatDB.Var.Text.name(), feature).minus(T))
        ).multiply(T.test());
    }
    else {
      // Otherwise the flux is the given q0, scaled by de and the temperature test function.
      Q = e.multiply(amodel.getExpression(HeatDB.Var.q0.name(), feature).multiply(T.test()));
    }    

    // meshSDim comes from the model's space type, while geomSDim is the maximum minus one.
    // restrictDims maps Q between them before it is added.
    int meshSDim = acontext.getSDim(amodel.getSpaceType()).getNSDims();
    int geomSDim = acontext.getSDimMax() - 1;
    Q = Q.restrictDims(meshSDim, geomSDim);
    amodel.addWeakExpression(Q, feature.selection(), new boolean[0]);    
  }

  public void defineVariables(Appl2Model amodel, AppContext acontext, PhysicsFeature feature) {
    
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature atime, 
      PhysicsFeature feature, AppContext acontext)
  {
    return new OutOfPlaneHeatEquations(acontext, feature, atime);
  }
}
