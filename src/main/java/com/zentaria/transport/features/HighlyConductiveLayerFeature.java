/*
 * Defines a thin, highly conductive layer on boundaries one dimension below the model, with its
 * own conductivity, density, heat capacity and thickness. The framework pulls its behaviour
 * through hooks. An EffectiveProperties model hook is built over ks, rhos and Cs. The feature
 * serves as its own material provider and feature hook, and it appends itself to the physics hooks
 * inherited from SolidHeatTransferFeature. As a physics hook it turns the ds property into a model
 * variable. Its sub-features repeat temperature, heat source, heat flux and radiation conditions
 * on the layer's own edges or points, chosen by whether the model is 3D.
 */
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
  public HighlyConductiveLayerFeature(AppContext context)
  {
    super(HeatDB.Res.HighlyConductiveLayer.name(), HeatDB.Res.HighlyConductiveLayer.descr(), HeatDB.Res.HighlyConductiveLayer.shortName(), context, true);
  }
  
  @Override
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    return new ModelHook[] { new EffectiveProperties(context, HeatDB.Var.ks, HeatDB.Var.rhos, HeatDB.Var.Cs) };
  }
  
  @Override
  public int[] getDimensions(AppContext context, int dim)
  {
    // One below the top space dimension, so with getSDimMax 3 the layer sits on entities of
    // dimension 2, and with getSDimMax 2 on dimension 1.
    return new int[] { context.getSDimMax() - 1 };
  }
  
  @Override
  public MaterialProvider[] getMaterialProviders()
  {
    return new MaterialProvider[] { this };
  }
  
  @Override
  public MaterialPropertyInput[] getPropertyDefinitions()
  {
    // These are the same three variables that the EffectiveProperties model hook is built from, so
    // the material inputs and that hook stay in step; each input gets an empty ResourceDataBase
    // array.
    MaterialPropertyInput conductivity = new MaterialPropertyInput(HeatDB.Var.ks, new ResourceDataBase[0]);
    MaterialPropertyInput density = new MaterialPropertyInput(HeatDB.Var.rhos, new ResourceDataBase[0]);
    MaterialPropertyInput heatCapacity = new MaterialPropertyInput(HeatDB.Var.Cs, new ResourceDataBase[0]);
    return new MaterialPropertyInput[] { conductivity, density, heatCapacity };
  }
  
  @Override
  public FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context) {}
  
  public void setDefaults(PropertyBuilder builder, AppContext context)
  {
    // The default is stored as the plain string "0.01"; defineVariables later reads the property
    // back as text, so whatever string is stored here becomes the ds expression.
    builder.setDefault(HeatDB.Var.ds.name(), "0.01");
  }
  
  public void defineGroups(PropertyBuilder builder, AppContext context)
  {
    builder.addGroup(HeatDB.Res.HeatConduction.descr(), new String[] { HeatDB.Var.ks.name() }).end();
    builder.addGroup(HeatDB.Res.Thermodynamics.descr(), new String[] { HeatDB.Var.rhos.name(), HeatDB.Var.Cs.name() }).end();
  }
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    builder.addInput(HeatDB.Var.ds);
  }
  
  public void defineOptions(PropertyBuilder builder, AppContext context) {}
  
  @Override
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
    throws FlException
  {
    // The parent's hooks come first and this feature is appended last, so the inherited solid heat
    // transfer hooks are kept and this feature's defineVariables is added to them rather than
    // replacing them.
    return (PhysicsHook[])ArrayUtil.concat(new PhysicsHook[][] { super.getPhysicsHooks(feature, context), { this } });
  }
  
  @Override
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    // The stored ds string is parsed as an expression and defined only on this feature's
    // selection, flagged USER_DEFINED.
    Expression thickness = new Expression(feature.getString(HeatDB.Var.ds.name()));
    model.defineVariable(HeatDB.Var.ds, thickness, feature.selection(), new Appl2Model.VarAssign[] { Appl2Model.VarAssign.USER_DEFINED });
  }
  
  @Override
  public String[] getOverwrittenBy(IApplMode mode, int dim)
  {
    FlStringList list = new FlStringList();
    list.add(HeatDB.Res.TemperatureParallelBCtag.name());
    return list.toArray();
  }
  
  @Override
  public ApplFeatureImpl[] getSubFeatures(AppContext context)
  {
    // With getSDimMax 3 the temperature, flux and radiation sub-features use the edge variants and
    // q0_ehf; otherwise they use the point variants and q0_phf. HeatDomainFeature gets
    // getSDimMax() - 2, which is 1 in 3D and 0 in 2D, one below the layer itself.
    return new ApplFeatureImpl[] { new TemperatureConstraintFeature(context, context.getSDimMax() == 3 ? HeatDB.Res.TemperatureEdge : HeatDB.Res.TemperaturePoint), new LayerHeatSourceFeature(context), new HeatFluxVariableFeature(context, context.getSDimMax() == 3 ? HeatDB.Res.EdgeHeatFlux : HeatDB.Res.PointHeatFlux, context.getSDimMax() == 3 ? HeatDB.Var.q0_ehf : HeatDB.Var.q0_phf), new HeatDomainFeature(context, context.getSDimMax() == 3 ? HeatDB.Res.EdgeSurfaceToAmbientRadiation : HeatDB.Res.PointSurfaceToAmbientRadiation, context.getSDimMax() - 2) };
  }
  
  @Override
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.HEAT_TRANSFER };
  }

  @Override
  public EquationDisplay createEquationDisplay(StudyFeature study, PhysicsFeature feature, AppContext context)
  {
    return new HeatTransferEquations(context, feature, study);
  }
}
