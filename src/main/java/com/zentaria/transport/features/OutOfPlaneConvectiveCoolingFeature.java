/*
 * Applies out-of-plane convective cooling on domains of full model dimension. It is offered only
 * for 1D and 2D and is gated by an OutOfPlaneCondition. Its model and physics hook lists depend on
 * the dimension. In 2D each list gets an Upside and a Downside ConvectiveHeatFlux. Any other
 * dimension gets a single Noside one. The feature hooks list all three sides regardless of
 * dimension.
 */
package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.OutOfPlaneCondition;
import com.zentaria.transport.physics.ConvectiveHeatFlux;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class OutOfPlaneConvectiveCoolingFeature
  extends ApplFeatureImpl
{
  public OutOfPlaneConvectiveCoolingFeature(AppContext context)
    throws FlException
  {
    super(HeatDB.Res.OutOfPlaneConvectiveCooling.name(), HeatDB.Res.OutOfPlaneConvectiveCooling.descr(), HeatDB.Res.OutOfPlaneConvectiveCooling.shortName(), context);
  }
  
  public int[] getDimensions(AppContext context, int dim)
  {
    // Full model dimension, unlike the boundary features that subtract one.
    return  new int[] { context.getSDimMax() };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.EXCLUSIVE;
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
    throws FlException
  {
    // getSDimMax 2 gives two sides; any other value, such as 1 for a 1D model, gives the single
    // Noside hook. Each call builds fresh instances, so the model and physics hook lists share no
    // objects.
    if (context.getSDimMax() == 2) {
      return new ModelHook[] { new ConvectiveHeatFlux(HeatDB.Res.Upside.name()), new ConvectiveHeatFlux(HeatDB.Res.Downside.name()) };
    }
    return new ModelHook[] { new ConvectiveHeatFlux(HeatDB.Res.Noside.name()) };
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    throws FlException
  {
    if (context.getSDimMax() == 2) {
      return new PhysicsHook[] { new ConvectiveHeatFlux(HeatDB.Res.Upside.name()), new ConvectiveHeatFlux(HeatDB.Res.Downside.name()) };
    }
    return new PhysicsHook[] { new ConvectiveHeatFlux(HeatDB.Res.Noside.name()) };
  }
  
  public SDimType[] getSupportedDims()
  {
    return new SDimType[] { SDimType.TWOD, SDimType.ONED };
  }
  
  public ActivationCondition createCondition()
  {
    return new OutOfPlaneCondition(true);
  }
  
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.HEAT_TRANSFER, LicenseType.MULTIPHYSICS };
  }
  
  @Override
  public String[] getOverwrittenBy(IApplMode mode, int dim)
  {
    // Only this feature's own tag is returned as able to override it.
    return new String[] { getTag() };
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    // All three sides are listed here whatever the dimension, whereas the model and physics hooks
    // above pick either two or one.
    return new FeatureHook[] { new ConvectiveHeatFlux(HeatDB.Res.Upside.name()), new ConvectiveHeatFlux(HeatDB.Res.Downside.name()), new ConvectiveHeatFlux(HeatDB.Res.Noside.name()) };
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context)
  {
    return new HeatTransferEquations(context, feature, study);
  }
}
