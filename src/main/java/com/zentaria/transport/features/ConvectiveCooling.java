/*
 * Declares a boundary feature of the heat transfer interface that is typed CONTRIBUTING and hands
 * all equation work to ConvectiveHeatFlux. The constructor takes its name, description and short
 * name from the HeatDB resource entry. Each of the three hook getters returns one new
 * ConvectiveHeatFlux, and the equation display is the shared HeatTransferEquations view built for
 * the study and feature.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.physics.ConvectiveHeatFlux;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class ConvectiveCooling
  extends ApplFeatureImpl
{
  public ConvectiveCooling(AppContext context)
    throws FlException
  {
    super(HeatDB.Res.ConvectiveCooling.name(), HeatDB.Res.ConvectiveCooling.descr(), HeatDB.Res.ConvectiveCooling.shortName(), context);
  }
  
  /**
   * Acts on entities one dimension below the model's largest space dimension, so on faces in a 3D
   * model and on edges in a 2D one; the dim argument is not used.
   */
  public int[] getDimensions(AppContext context, int dim)
  {
    return new int[] { context.getSDimMax() - 1 };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }
  
  public String[] getOverwrittenBy(IApplMode mode, int dim)
  {
    // Only the perpendicular-temperature boundary condition tag overrides this feature; the tag is
    // collected in a Vector and then copied into a String array.
    Vector tags = new Vector();
    tags.add(HeatDB.Res.TemperaturePerpendicularBCtag.name());
    return (String[])tags.toArray(new String[0]);
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    throws FlException
  {
    // Model, physics and feature hooks each get their own ConvectiveHeatFlux built with a null
    // argument, so the three roles never share a hook object.
    ModelHook[] hooks = new ModelHook[1];
    hooks[0] = new ConvectiveHeatFlux(null);
    return hooks;
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    throws FlException
  {
    PhysicsHook[] hooks = new PhysicsHook[1];
    hooks[0] = new ConvectiveHeatFlux(null);
    return hooks;
  }
  
  public FeatureHook[] getFeatureHooks()
  {
    FeatureHook[] hooks = new FeatureHook[1];
    hooks[0] = new ConvectiveHeatFlux(null);
    return hooks;
  }
  
  public LicenseType[] licenseRequirements()
  {
    // Both the heat transfer license and the CFD license are listed as required.
    LicenseType[] licenses = { LicenseType.HEAT_TRANSFER, LicenseType.CFD };
    return licenses;
  }
  
  public DomainType[] getDomainTypes(int dim, AppContext context)
  {
    return new DomainType[] { DomainType.BOUNDARY };
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context)
  {
    HeatTransferEquations equations = new HeatTransferEquations(context, feature, study);
    return equations;
  }
}
