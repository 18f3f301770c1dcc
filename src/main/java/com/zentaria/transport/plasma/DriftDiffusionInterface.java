/*
 * Wires up the drift-diffusion electron model. The model hooks add log electron density and log
 * electron energy density as dependent variables, then the electron flux hook, then either
 * ElectronEnergySetup or ElectronEnergyTransport depending on the ebarconst property. The physics
 * hooks add the two transport setups, the default hook and the magnetic mobility tensor. Each call
 * creates a new ElectronTransportSettings for the input-provider and feature-hook lists. Equations
 * are shown through PlasmaElectronEquations, and meshing prefers the fine plasma table.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.ModelInputProvider;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.common.DefaultPhysicsHook;
import com.zentaria.applapi.common.DependentVariableHook;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.transport.equations.PlasmaElectronEquations;
import com.zentaria.transport.electron.ElectronDensityFlux;
import com.zentaria.transport.electron.ElectronEnergySetup;
import com.zentaria.transport.electron.ElectronEnergyTransport;
import com.zentaria.transport.electron.ElectronTransportSetup;
import com.zentaria.transport.electron.ElectronTransportSetup2;
import com.zentaria.transport.electron.MagneticMobilityTensor;
import com.zentaria.transport.util.PlasmaDB.Res;
import com.zentaria.util.license.LicenseType;

import java.util.Vector;

public class DriftDiffusionInterface
  extends com.zentaria.applapi.base.PhysicsInterfaceBase
{
  public DriftDiffusionInterface(AppContext appEnv)
  {
    super(Res.DriftDiffusionModel, appEnv);
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature anIPhysicsFet, AppContext appEnv)
  {
    Vector<ModelHook> hooks = new Vector();
    // The dependent variables are registered first, then the flux hook, then exactly one energy
    // hook.
    hooks.add(new DependentVariableHook(PhysicalQuantityID.LOGELECTRONDENSITY, appEnv));
    hooks.add(new DependentVariableHook(PhysicalQuantityID.LOGELECTRONENERGYDENSITY, appEnv));
    hooks.add(new ElectronDensityFlux());
    // Only the exact string 1 selects ElectronEnergySetup; every other value of ebarconst selects
    // ElectronEnergyTransport.
    if (appEnv.getModelApplProp(Res.ebarconst.name()).getString(Res.ebarconst.name()).equals("1")) {
      hooks.add(new ElectronEnergySetup());
    } else {
      hooks.add(new ElectronEnergyTransport());
    }
    return hooks.toArray(new ModelHook[0]);
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature anIPhysicsFet, AppContext appEnv)
  {
    Vector<PhysicsHook> hooks = new Vector();
    hooks.add(new ElectronTransportSetup());
    hooks.add(new ElectronTransportSetup2());
    // In the returned order, DefaultPhysicsHook comes after the two transport setups and before
    // MagneticMobilityTensor.
    hooks.add(new DefaultPhysicsHook());
    
    hooks.add(new MagneticMobilityTensor());
    
    return hooks.toArray(new PhysicsHook[0]);
  }
  
  public int[] getDimensions(AppContext appEnv, int mode)
  {
    return new int[] { appEnv.getSDimMax() };
  }
  
  protected ModelInputProvider[] getModelInputProviders()
  {
    // A new settings object is made on each call; getFeatureHooks builds its own separate one.
    ElectronTransportSettings electFet = new ElectronTransportSettings();
    
    return new ModelInputProvider[] { electFet };
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    ElectronTransportSettings electFet = new ElectronTransportSettings();
    
    return new FeatureHook[] { electFet };
  }
  
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.PLASMA };
  }
  
  public boolean useModelInputs()
  {
    return false;
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature thisStudy, PhysicsFeature thisPhysits, AppContext appEnv)
  {
    // The true flag and the feature's application ID are passed unchanged to the equation display.
    return new PlasmaElectronEquations(appEnv, true, thisPhysits.getApplfeatureID());
  }
  
  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature physExt, IApplMode appMode)
  {
    AutoMeshSuggestion meshSugg = new AutoMeshSuggestion();
    // The fine predefined plasma table is suggested over the same selection as the physics
    // feature.
    meshSugg.addPreferredTable(physExt.selection(), HAutoTable.PredefinedTables.PLASMA, 
      HAutoTable.Size.FINE);
    return meshSugg;
  }
}
