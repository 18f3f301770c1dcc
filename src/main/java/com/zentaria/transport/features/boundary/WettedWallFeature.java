/*
 * Wall feature for two-phase flow that adds WettedWall and MovingWettedWall boundary conditions to
 * the inherited wall choices. isProjectionMethod is true when the multiphase model is
 * TwoPhaseFlowLevelSet, and that flag picks which hooks are added, which variables become active
 * and whether the moving variant is offered. The option list, dependencies, constraints and
 * sources all switch on the same BoundaryCondition value. Mesh hints add boundary layers only
 * under a RANS turbulence model.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.variables.VariableDB;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.VariableDataBase;
import com.zentaria.model.automodeling.AutoMeshSuggestion;
import com.zentaria.model.automodeling.IAutoMeshSuggestion;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamActivator;
import com.zentaria.transport.boundary.LevelSetModel;
import com.zentaria.transport.boundary.MultiphaseSurfaceTension;
import com.zentaria.transport.boundary.ConstrainedVariable;
import com.zentaria.transport.boundary.VariableAssign;
import com.zentaria.transport.boundary.WallVelocityVariables;
import com.zentaria.transport.model.TurbulenceProperty;
import com.zentaria.transport.physics.ConservativeConvectionConstraint;
import com.zentaria.transport.physics.PhaseFieldSetup;
import com.zentaria.transport.physics.WettedWallTerm;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.transport.util.TurbModelEnum;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;

import java.util.Vector;

public class WettedWallFeature
  extends WallFeature4
{
  public WettedWallFeature(AppContext appContext)
    throws FlException
  {
    super(appContext);
  }
  
  @Override
  public void defineDependencies(PropertyBuilder propBuilder, AppContext appContext)
  {
    super.defineDependencies(propBuilder, appContext);
    String prevRes = TransportDB.Res.BoundaryCondition.name();
    
    // The wall velocity is needed only for MovingWettedWall, while the contact angle thetaw serves
    // both wetted variants.
    propBuilder.addVariable(
      TransportDB.Var.uwall.name(), 
      prevRes, 
      new String[] { TransportDB.Res.MovingWettedWall.name() }, 
      false);
    
    propBuilder.addVariable(TransportDB.Var.thetaw.name(), prevRes, 
      new String[] { TransportDB.Res.WettedWall.name(), 
      TransportDB.Res.MovingWettedWall.name() }, 
      false);
    
    // beta is active for WettedWall only when the multiphase model is TwoPhaseFlowLevelSet, so it
    // also depends on the MultiphaseProperty setting.
    ParamActivator[] activator1 = { new ParamActivator(
        TransportDB.Res.MultiphaseFlowModel.name(), 
        new String[] { TransportDB.Res.TwoPhaseFlowLevelSet.name() }, 
        TransportDB.Res.MultiphaseProperty.name()) };
    
    propBuilder.addVariable(TransportDB.Var.beta.name(), prevRes, 
      new String[] { TransportDB.Res.WettedWall.name() }, activator1, false);
    
    propBuilder.addVariable(VariableDB.ApiRes.ak.name(), prevRes, new String[] { TransportDB.Res.MovingWettedWall.name(), TransportDB.Res.WettedWall.name() }, false);
    
    // an is always active for MovingWettedWall, but it is active for WettedWall only when
    // isProjectionMethod is false.
    Vector<String> activators = new Vector();
    activators.add(TransportDB.Res.MovingWettedWall.name());
    if (!isProjectionMethod(appContext)) {
      activators.add(TransportDB.Res.WettedWall.name());
    }
    propBuilder.addVariable(VariableDB.ApiRes.an.name(), prevRes, 
      activators.toArray(new String[0]), 
      false);
  }
  
  @Override
  public void setDefaults(PropertyBuilder propBuilder, AppContext appContext)
  {
    super.setDefaults(propBuilder, appContext);
    
    // pi/2 is a 90 degree contact angle, and beta defaults to the expression "h".
    propBuilder.setDefault(TransportDB.Var.thetaw.name(), "pi/2");
    propBuilder.setDefault(TransportDB.Var.beta.name(), "h");
  }
  
  @Override
  public void defineParameters(PropertyBuilder propBuilder, AppContext appContext)
  {
    super.defineParameters(propBuilder, appContext);
    
    propBuilder.declare(TransportDB.Var.thetaw);
    propBuilder.declare(TransportDB.Var.beta);
  }
  
  @Override
  protected void addCustomConstraints(PhysicsFeature createInterface, AppContext context, String resName, Vector<ModelHook> components)
  {
    // Under the level set model a ConservativeConvectionConstraint is always added, but only
    // WettedWall also gets wall velocity variables and a constrained variable. Every other
    // boundary condition returns after the first hook.
    if (isProjectionMethod(context))
    {
      components.add(new ConservativeConvectionConstraint(Boolean.valueOf(false)));
      if (!createInterface.getString(resName).equals(TransportDB.Res.WettedWall.name())) {
        return;
      }
      components.add(new WallVelocityVariables());
      components.add(new ConstrainedVariable());
    }
    else
    {
      // Otherwise PhaseFieldSetup is always added. Each wetted variant then adds a WettedWallTerm
      // and assigns ubnd for WettedWall or uwall for MovingWettedWall.
      components.add(new PhaseFieldSetup(Boolean.valueOf(false)));
      if (createInterface.getString(resName).equals(TransportDB.Res.WettedWall.name()))
      {
        components.add(new WettedWallTerm());
        components.add(new VariableAssign(TransportDB.Var.ubnd));
      }
      if (createInterface.getString(resName).equals(TransportDB.Res.MovingWettedWall.name()))
      {
        components.add(new WettedWallTerm());
        components.add(new VariableAssign(TransportDB.Var.uwall));
      }
    }
  }
  
  @Override
  protected void addCustomSources(PhysicsFeature createInterface, AppContext context, String resName, Vector<PhysicsHook> components)
  {
    // Source hooks mirror the constraints. The assignments here use VarAssign.f, and under the
    // level set model WettedWall contributes only WallVelocityVariables.
    if (createInterface.getString(resName).equals(TransportDB.Res.WettedWall.name())) {
      if (isProjectionMethod(context))
      {
        components.add(new WallVelocityVariables());
        return;
      }
      components.add(new WettedWallTerm());
      components.add(new VariableAssign(TransportDB.Var.ubnd, Appl2Model.VarAssign.f));
    }
    else if (createInterface.getString(resName).equals(TransportDB.Res.MovingWettedWall.name()))
    {
      components.add(new WettedWallTerm());
      components.add(new VariableAssign(TransportDB.Var.uwall, Appl2Model.VarAssign.f));
    }
  }
  
  @Override
  protected void addCustomOptions(PropertyBuilder propBuilder, AppContext appContext, FlStringList bcNames, FlStringList bcDescriptions)
  {
    // When the shallow channel property is "1", neither wetted option is offered, and the same
    // happens under any RANS model.
    boolean disableSymmetry = (appContext.getProp(TransportDB.Res.ShallowChannelProperty.name()) != null) && (appContext.getModelApplProp(TransportDB.Res.ShallowChannelProperty.name()).getString(TransportDB.Res.ShallowChannelProperty.name()).equals("1"));
    if (disableSymmetry) {
      return;
    }
    TurbModelEnum.RANSModel rMod = TurbModelEnum.RANSModel.none;
    if (appContext.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
      rMod = ((TurbulenceProperty)appContext.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(appContext);
    }
    if (rMod == TurbModelEnum.RANSModel.none)
    {
      bcNames.add(TransportDB.Res.WettedWall.name());
      bcDescriptions.add(TransportDB.Res.WettedWall.descr());
      // MovingWettedWall is listed only when isProjectionMethod is false, which matches its an
      // dependency in defineDependencies.
      if (!isProjectionMethod(appContext))
      {
        bcNames.add(TransportDB.Res.MovingWettedWall.name());
        bcDescriptions.add(TransportDB.Res.MovingWettedWall.descr());
      }
    }
  }
  
  @Override
  protected void addBasicWall(Vector<ModelHook> components)
  {
    components.add(new LevelSetModel());
  }
  
  @Override
  protected void addBasicWallWithVar(Vector<ModelHook> components, VariableDataBase varDB)
  {
    components.add(new LevelSetModel(varDB));
  }
  
  @Override
  protected void addSlidingWall(Vector<ModelHook> components, VariableDataBase varDB)
  {
    components.add(new MultiphaseSurfaceTension(varDB));
  }
  
  @Override
  public IAutoMeshSuggestion getAutoMeshSuggestion(PhysicsFeature createInterface, IApplMode interfaceApplMode)
  {
    AutoMeshSuggestion result = new AutoMeshSuggestion();
    // A Slip boundary condition gets an empty suggestion with no boundary layers.
    if (createInterface.getString(TransportDB.Res.BoundaryCondition.name()).equals(TransportDB.Res.Slip.name())) {
      return result;
    }
    AppContext interfaceContext = (AppContext)interfaceApplMode;
    TurbModelEnum.RANSModel rMod = TurbModelEnum.RANSModel.none;
    if (interfaceApplMode.hasProp(TransportDB.Res.TurbulenceProperty.name())) {
      rMod = ((TurbulenceProperty)interfaceApplMode.getProp(TransportDB.Res.TurbulenceProperty.name())).getRansModel(interfaceContext);
    }
    boolean stokesFlow = (interfaceContext.getProp(
      TransportDB.Res.StokesFlowProp.name()) != null) && (interfaceContext.getModelApplProp(
      TransportDB.Res.StokesFlowProp.name()).getParamValue(
      TransportDB.Res.StokesFlowProp.name()).getString().equals("1"));
    
    addBoundaryLayers(createInterface, result, rMod, stokesFlow);
    
    return result;
  }
  
  @Override
  protected void addBoundaryLayers(PhysicsFeature createInterface, AutoMeshSuggestion result, TurbModelEnum.RANSModel turbulence, boolean stokesFlow)
  {
    // Boundary layers are added only under a RANS model, passing 5, 1.2 and 2.5. Laminar walls get
    // none, whatever the stokesFlow value.
    if (turbulence != TurbModelEnum.RANSModel.none) {
      result.addBoundaryLayer(
        createInterface.getApplmode().selection(), 
        createInterface.selection(), 
        5, 
        1.2D, 
        2.5D);
    }
  }
  
  private boolean isProjectionMethod(AppContext appContext)
  {
    // Reads MultiphaseFlowModel from the MultiphaseProperty, so that property must exist on the
    // context before any caller here runs.
    return appContext.getModelApplProp(TransportDB.Res.MultiphaseProperty.name()).getString(TransportDB.Res.MultiphaseFlowModel.name()).equals(TransportDB.Res.TwoPhaseFlowLevelSet.name());
  }
}
