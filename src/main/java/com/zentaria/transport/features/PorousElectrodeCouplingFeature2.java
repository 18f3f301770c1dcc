package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.features.mass.ReactionSourceFeature;
import com.zentaria.transport.diffusion.SpeciesDefinitions;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class PorousElectrodeCouplingFeature2 extends ApplFeatureImpl
{
  public PorousElectrodeCouplingFeature2(AppContext paramAppContext)
    throws FlException
  {
    super(MassTransportDB.Res.PorousElectrodeCoupling, paramAppContext);
  }

  public PorousElectrodeCouplingFeature2(AppContext paramAppContext, MassTransportDB.Res paramRes)
    throws FlException
  {
    super(paramRes, paramAppContext);
  }

  public PorousElectrodeCouplingFeature2(MassTransportDB.Res paramRes, AppContext paramAppContext)
    throws FlException
  {
    super(paramRes, paramAppContext);
  }

  public ModelHook[] getModelHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
  {
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
  {
    return new PhysicsHook[] { new SpeciesDefinitions() };
  }

  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { new SpeciesDefinitions() };
  }

  public ApplFeatureImpl[] getSubFeatures(AppContext paramAppContext)
  {
    return new ApplFeatureImpl[] { new ReactionSourceFeature(paramAppContext, MassTransportDB.Var.Vi0) };
  }

  public String[] getOverwrittenBy(IApplMode paramIApplMode, int paramInt)
  {
    return new String[] { MassTransportDB.Res.ReactionCoefficients.name() };
  }

  protected EventHandler[] getEventHandlers(AppContext paramAppContext, PhysicsFeature paramPhysicsFeature)
  {
    return new EventHandler[] { new SpeciesEventHandler(paramPhysicsFeature, MassTransportDB.Res.Species.name(), MassTransportDB.Var.Vi0) };
  }

  public int[] getDimensions(AppContext paramAppContext, int paramInt)
  {
    return new int[] { paramAppContext.getSDimMax() };
  }

  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.ELECTROCHEMISTRY, LicenseType.ELECTROCHEMISTRY };
  }
}
