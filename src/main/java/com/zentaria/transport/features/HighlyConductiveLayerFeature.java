package com.zentaria.transport.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.MaterialProvider;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.util.MaterialPropertyInput;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.features.heat.HeatFluxVariableFeature;
import com.zentaria.transport.features.heat.HeatDomainFeature;
import com.zentaria.transport.features.heat.LayerHeatSourceFeature;
import com.zentaria.transport.physics.EffectiveProperties;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.classes.FlStringList;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.ArrayUtil;

public class HighlyConductiveLayerFeature
  extends SolidHeatTransferFeature
  implements FeatureHook, PhysicsHook
{
  public HighlyConductiveLayerFeature(AppContext paramAppContext)
  {
    super(HeatDB.Res.HighlyConductiveLayer.name(), HeatDB.Res.HighlyConductiveLayer.descr(), HeatDB.Res.HighlyConductiveLayer.shortName(), paramAppContext, true);
  }
  
  @Override
  public ModelHook[] getModelHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
  {
    return new ModelHook[] { new EffectiveProperties(paramAppContext, HeatDB.Var.ks, HeatDB.Var.rhos, HeatDB.Var.Cs) };
  }
  
  @Override
  public int[] getDimensions(AppContext paramAppContext, int paramInt)
  {
    return new int[] { paramAppContext.getSDimMax() - 1 };
  }
  
  @Override
  public MaterialProvider[] getMaterialProviders()
  {
    return new MaterialProvider[] { this };
  }
  
  @Override
  public MaterialPropertyInput[] getPropertyDefinitions()
  {
    MaterialPropertyInput localk1 = new MaterialPropertyInput(HeatDB.Var.ks, new ResourceDataBase[0]);
    MaterialPropertyInput localk2 = new MaterialPropertyInput(HeatDB.Var.rhos, new ResourceDataBase[0]);
    MaterialPropertyInput localk3 = new MaterialPropertyInput(HeatDB.Var.Cs, new ResourceDataBase[0]);
    return new MaterialPropertyInput[] { localk1, localk2, localk3 };
  }
  
  @Override
  public FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  public void defineDependencies(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {}
  
  public void setDefaults(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
  {
    paramPropertyBuilder.setDefault(HeatDB.Var.ds.name(), "0.01");
  }
  
  public void defineGroups(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
  {
    paramPropertyBuilder.addGroup(HeatDB.Res.HeatConduction.descr(), new String[] { HeatDB.Var.ks.name() }).end();
    paramPropertyBuilder.addGroup(HeatDB.Res.Thermodynamics.descr(), new String[] { HeatDB.Var.rhos.name(), HeatDB.Var.Cs.name() }).end();
  }
  
  public void defineParameters(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext)
  {
    paramPropertyBuilder.addInput(HeatDB.Var.ds);
  }
  
  public void defineOptions(PropertyBuilder paramPropertyBuilder, AppContext paramAppContext) {}
  
  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
    throws FlException
  {
    return (PhysicsHook[])ArrayUtil.concat(new PhysicsHook[][] { super.getPhysicsHooks(paramPhysicsFeature, paramAppContext), { this } });
  }
  
  @Override
  public void defineVariables(Appl2Model paramAppl2Model, AppContext paramAppContext, PhysicsFeature paramPhysicsFeature)
  {
    Expression localExpression = new Expression(paramPhysicsFeature.getString(HeatDB.Var.ds.name()));
    paramAppl2Model.defineVariable(HeatDB.Var.ds, localExpression, paramPhysicsFeature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
  }
  
  @Override
  public String[] getOverwrittenBy(IApplMode paramIApplMode, int paramInt)
  {
    FlStringList localFlStringList = new FlStringList();
    localFlStringList.add(HeatDB.Res.TemperatureParallelBCtag.name());
    return localFlStringList.toArray();
  }
  
  @Override
  public ApplFeatureImpl[] getSubFeatures(AppContext paramAppContext)
  {
    return new ApplFeatureImpl[] { new TemperatureConstraintFeature(paramAppContext, paramAppContext.getSDimMax() == 3 ? HeatDB.Res.TemperatureEdge : HeatDB.Res.TemperaturePoint), new LayerHeatSourceFeature(paramAppContext), new HeatFluxVariableFeature(paramAppContext, paramAppContext.getSDimMax() == 3 ? HeatDB.Res.EdgeHeatFlux : HeatDB.Res.PointHeatFlux, paramAppContext.getSDimMax() == 3 ? HeatDB.Var.q0_ehf : HeatDB.Var.q0_phf), new HeatDomainFeature(paramAppContext, paramAppContext.getSDimMax() == 3 ? HeatDB.Res.EdgeSurfaceToAmbientRadiation : HeatDB.Res.PointSurfaceToAmbientRadiation, paramAppContext.getSDimMax() - 2) };
  }
  
  @Override
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.HEAT_TRANSFER };
  }

  @Override
  public EquationDisplay createEquationDisplay(StudyFeature paramStudyFeature, PhysicsFeature paramPhysicsFeature, AppContext paramAppContext)
  {
    return new HeatTransferEquations(paramAppContext, paramPhysicsFeature, paramStudyFeature);
  }
}
