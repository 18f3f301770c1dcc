/*
 * A contributing domain feature for porous electrode coupling. It adds no model hooks and uses
 * SpeciesDefinitions as both physics and feature hook. It attaches a ReactionSourceFeature
 * sub-feature and a SpeciesEventHandler, and both are keyed on the variable Vi0. The no-resource
 * constructor uses PorousElectrodeCoupling. The other two constructors accept any resource in
 * either argument order and pass it on unchanged.
 */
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
  public PorousElectrodeCouplingFeature2(AppContext context)
    throws FlException
  {
    super(MassTransportDB.Res.PorousElectrodeCoupling, context);
  }

  /**
   * This constructor and the next differ only in argument order; both hand res and context to the
   * same superclass constructor.
   */
  public PorousElectrodeCouplingFeature2(AppContext context, MassTransportDB.Res res)
    throws FlException
  {
    super(res, context);
  }

  public PorousElectrodeCouplingFeature2(MassTransportDB.Res res, AppContext context)
    throws FlException
  {
    super(res, context);
  }

  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    // An empty array means this feature contributes no model hooks of its own.
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    return new PhysicsHook[] { new SpeciesDefinitions() };
  }

  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { new SpeciesDefinitions() };
  }

  public ApplFeatureImpl[] getSubFeatures(AppContext context)
  {
    // The sub-feature and the event handler below both take Vi0, so they refer to the same species
    // variable.
    return new ApplFeatureImpl[] { new ReactionSourceFeature(context, MassTransportDB.Var.Vi0) };
  }

  public String[] getOverwrittenBy(IApplMode mode, int dim)
  {
    return new String[] { MassTransportDB.Res.ReactionCoefficients.name() };
  }

  protected EventHandler[] getEventHandlers(AppContext context, PhysicsFeature feature)
  {
    return new EventHandler[] { new SpeciesEventHandler(feature, MassTransportDB.Res.Species.name(), MassTransportDB.Var.Vi0) };
  }

  public int[] getDimensions(AppContext context, int dim)
  {
    return new int[] { context.getSDimMax() };
  }

  public IApplFeature.Type getType()
  {
    // CONTRIBUTING, where the other features here return EXCLUSIVE.
    return IApplFeature.Type.CONTRIBUTING;
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.ELECTROCHEMISTRY, LicenseType.ELECTROCHEMISTRY };
  }
}
