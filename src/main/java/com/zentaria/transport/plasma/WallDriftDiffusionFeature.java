/*
 * Declares a plasma-licensed boundary feature for a drift-diffusion wall flux. It always attaches
 * DriftDiffusionWallFlux at both the model and physics stages, and adds ElectronFluxBoundary when
 * incmig is "1". It registers zero-valued particle and energy flux quantity hooks and links thflux
 * and th_ebar to the fluxne and fluxen switches. It shows PlasmaFluxEquations and suggests a
 * boundary-layer mesh with the fine plasma table.
 */
package com.zentaria.transport.plasma;

import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.PhysicalQuantityHook;
import com.zentaria.model.applapi.FeatureInputEvent;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.operations.HAutoTable;
import com.zentaria.transport.equations.PlasmaFluxEquations;
import com.zentaria.transport.crosssection.PlasmaFunctions;
import com.zentaria.transport.plasma.electron.DriftDiffusionWallFlux;
import com.zentaria.transport.electron.ElectronFluxBoundary;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public class WallDriftDiffusionFeature extends ApplFeatureImpl implements FeatureHook {

  public WallDriftDiffusionFeature(AppContext ctx) throws FlException {
    super(PlasmaDB.Res.WallDriftDiffusion, ctx);
  }

  /**
   * The list is built in order, so DriftDiffusionWallFlux always precedes ElectronFluxBoundary.
   * incmig must be exactly the string "1" for the second hook to be added.
   */
  public ModelHook[] getModelHooks(PhysicsFeature appl, AppContext ctx) {
    Vector<ModelHook> list = new Vector<ModelHook>();
    list.add(new DriftDiffusionWallFlux());
    
    if (appl.getString(PlasmaDB.Var.incmig.name()).equals("1")) 
        list.add(new ElectronFluxBoundary());
    return list.toArray(new ModelHook[0]);
  }

  /**
   * Mirrors getModelHooks with new instances, so both stages get the same hook types under the
   * same condition.
   */
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature appl, AppContext ctx) {
      Vector<PhysicsHook> list=new Vector<PhysicsHook>();
      list.add(new DriftDiffusionWallFlux());
      
      if (appl.getString(PlasmaDB.Var.incmig.name()).equals("1")) 
          list.add(new ElectronFluxBoundary());
      return list.toArray(new PhysicsHook[0]);
  }
  
  public int[] getDimensions(AppContext ctx, int bdrySDim) {
    // One dimension below the maximum space dimension, matching the boundary-only domain type
    // returned below.
    return new int[] { ctx.getSDimMax() - 1 };
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.CONTRIBUTING;
  }

  protected FeatureHook[] getFeatureHooks() {
      // Each quantity hook carries a one-by-one table holding "0" and is set to match on model
      // input.
      PhysicalQuantityHook Flux = new PhysicalQuantityHook(PhysicalQuantityID.PARTICLEFLUX,
                                        new String[][] { {"0"}
                                        });
      Flux.setMatch(FeatureInputEvent.Match.ModelInputMatch);
      PhysicalQuantityHook EnergyFlux = new PhysicalQuantityHook(PhysicalQuantityID.ENERGYFLUX,
                                              new String[][] { {"0"}
                                              });
      EnergyFlux.setMatch(FeatureInputEvent.Match.ModelInputMatch);
    
    FeatureHook[] hooks;
    
        hooks = new FeatureHook[] {Flux, EnergyFlux };
    List<FeatureHook> hookList = new LinkedList<FeatureHook>(Arrays.asList(hooks));
    // The feature itself is appended after the two quantity hooks, so the returned array has three
    // entries in that order.
    hookList.add(this);

    return hookList.toArray(new FeatureHook[] {});
  }
  
  public void defineDependencies(PropertyBuilder pb, AppContext ctx) {
    // Links thflux to fluxne and th_ebar to fluxen through the value "1", which is also the
    // default both switches receive below.
    pb.addDependency(PlasmaDB.Var.thflux.name(), PlasmaDB.Var.fluxne.name(),        
    		new String[] { "1" }, true);
    pb.addDependency(PlasmaDB.Var.th_ebar.name(), PlasmaDB.Var.fluxen.name(),  
    		new String[] { "1" }, true);
  }

  public void setDefaults(PropertyBuilder pb, AppContext ctx) {
    // Both switches start at "1", the value their dependent inputs are linked to.
    pb.setDefault(PlasmaDB.Var.fluxne.name(), "1");
    pb.setDefault(PlasmaDB.Var.fluxen.name(), "1");
  }

  public void defineGroups(PropertyBuilder pb, AppContext ctx) {
  }
  
  public void defineParameters(PropertyBuilder pb, AppContext ctx) {
        pb.addVariable(PlasmaDB.Var.re);
        pb.addVariable(PlasmaDB.Var.ae);
        pb.addVariable(PlasmaDB.Var.thflux);
        pb.addVariable(PlasmaDB.Var.th_ebar);
        pb.addVariable(PlasmaDB.Var.ebarwall);
        pb.addVariable(PlasmaDB.Var.fluxne);
        pb.addVariable(PlasmaDB.Var.fluxen);
        pb.addVariable(PlasmaDB.Var.incmig);
  }

  public void defineOptions(PropertyBuilder pb, AppContext ctx) {
        // Each switch accepts only "1" or "0", and the second row holds two empty strings.
        pb.setValueList(PlasmaDB.Var.fluxne.name(),
                                new String[][] { {"1","0"}, {"",""} }
                );
        pb.setValueList(PlasmaDB.Var.fluxen.name(),
                                new String[][] { {"1","0"}, {"",""} }
                );
  }

  @Override
  public DomainType[] getDomainTypes(int perimeter, AppContext ctx) {
    // Only boundary domains are offered, consistent with getDimensions.
    return  new DomainType[]{DomainType.BOUNDARY};
  }
  
  public LicenseType[] licenseRequirements() {
    return new LicenseType[] { LicenseType.PLASMA };
  }

  /**
   * Creates the equations shown for this feature.
   */
  public EquationDisplay createEquationDisplay(StudyFeature theFeature, PhysicsFeature appl, AppContext ctx) {
      return new PlasmaFluxEquations(ctx);
  }

  /**
   * Suggests a boundary layer mesh and the plasma mesh table on the feature's selection.
   * 
   * @return an IAutoMeshSuggestion object describing the boundary layer
   */
  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature pFeats, IApplMode pxApplmode) {
    AutoMeshSuggestion autoMesh = new AutoMeshSuggestion();
    // Passes the physics selection of the feature's mode, cast to LocalSelection, together with
    // the feature's own selection and the fixed values 5 and 1.4.
    autoMesh.addBoundaryLayer((LocalSelection)PlasmaFunctions.getPhysicsSelection(pFeats.getApplmode()), 
            pFeats.selection(),
            5, 
            1.4);
    // The predefined plasma table at fine size is preferred only on the feature's own selection.
    autoMesh.addPreferredTable(pFeats.selection(), 
                                            HAutoTable.PredefinedTables.PLASMA, 
                                            HAutoTable.Size.FINE);
    return autoMesh;
  }

}
