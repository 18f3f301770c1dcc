/*
 * Assembles the hooks and inputs of the convection-diffusion transport interface, which requires
 * the plasma license. getPhysicsHooks builds a fresh list on every call and picks the species-flux
 * hook from the DiffusionModel property. getModelInputProviders and getFeatureHooks each create
 * their own ideal-gas density and density-type feature objects, so the two lists share no
 * instance.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ModelInputProvider;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.common.DefaultPhysicsHook;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.physics.makers.PropertyDependentFeature;
import com.zentaria.transport.electron.IonTensorSetup;
import com.zentaria.transport.reaction.equations.MassTransportVariables;
import com.zentaria.transport.electron.PlasmaReactionVars;
import com.zentaria.transport.electron.SurfaceFluxes;
import com.zentaria.transport.util.MassTransportDB;
import com.zentaria.transport.util.MassTransportUtils;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class ConvectionDiffusionInterface
  extends com.zentaria.applapi.base.PhysicsInterfaceBase
{
  /**
   * Kept so getDescr can describe the transport mode from the same context that was passed to the
   * constructor.
   */
  private AppContext app;
  
  public ConvectionDiffusionInterface(AppContext appEnv)
  {
    super(MassTransportDB.Res.ConvectionDiffusion, appEnv);
    this.app = appEnv;
  }
  
  public String getDescr()
  {
    return MassTransportUtils.describeTransportMode(this.app);
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature anIPhysicsFet, AppContext appEnv)
  {
    // This interface contributes no model hooks.
    return new ModelHook[0];
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature anIPhysicsFet, AppContext appEnv)
  {
    Vector<PhysicsHook> hooks = new Vector();
    
    hooks.add(new IonTensorSetup());
    

    hooks.add(new PlasmaReactionVars());
    // Uses the same DensityType/IdealGas arguments as the feature object in getFeatureHooks, but
    // is a separate instance.
    hooks.add(new PropertyDependentFeature(MassTransportDB.Res.DensityType.name(), MassTransportDB.Res.IdealGas.name(), true));
    
    hooks.add(new MassTransportVariables());
    
    String spFluxStr = appEnv.getModelApplProp(MassTransportDB.Res.DiffusionModel.name())
      .getString(MassTransportDB.Res.DiffusionModel.name());
    // MixtureAveraged and MaxwellStefan share SpeciesFluxVariables and FicksLaw gets
    // SpeciesFluxVariables2; any other value adds no flux hook at all.
    if (spFluxStr.equals(MassTransportDB.Res.MixtureAveraged.name())
      || spFluxStr.equals(MassTransportDB.Res.MaxwellStefan.name())) {
      hooks.add(new SpeciesFluxVariables());
    } else if (spFluxStr.equals(MassTransportDB.Res.FicksLaw.name())) {
      hooks.add(new SpeciesFluxVariables2());
    }
    hooks.add(new DefaultPhysicsHook());
    
    hooks.add(new SurfaceFluxes());
    
    // Hooks are returned in insertion order, so the flux hook sits between MassTransportVariables
    // and DefaultPhysicsHook.
    return hooks.toArray(new PhysicsHook[0]);
  }
  
  public int[] getDimensions(AppContext appEnv, int mode)
  {
    // Returns one entry, the largest space dimension of the context; the mode argument is not
    // consulted.
    return new int[] { appEnv.getSDimMax() };
  }
  
  protected ModelInputProvider[] getModelInputProviders()
  {
    IdealGasDensityFeature idealGas = new IdealGasDensityFeature();
    PropertyDependentFeature rhoFet = new PropertyDependentFeature(MassTransportDB.Res.DensityType.name(), 
      MassTransportDB.Res.IdealGas.name(), true);
    
    return new ModelInputProvider[] { idealGas, rhoFet };
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    IdealGasDensityFeature idealGas = new IdealGasDensityFeature();
    PropertyDependentFeature rhoFet = new PropertyDependentFeature(MassTransportDB.Res.DensityType.name(), 
      MassTransportDB.Res.IdealGas.name(), true);
    
    return new FeatureHook[] { idealGas, rhoFet };
  }
  
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.PLASMA };
  }
}
