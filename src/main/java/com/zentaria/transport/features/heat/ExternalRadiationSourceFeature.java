/*
 * Defines an external radiation source whose inputs describe a source either at a point coordinate
 * or at infinite distance, chosen by the SourcePosition option. The PropertyBuilder callbacks
 * declare the four input variables and group them into two panels stacked under that option. Each
 * panel is tied to its matching option value, and setDefaults starts on PointCoordinate. At model
 * build time defineVariables reads the chosen option and turns the matching power or flux input
 * into Fs. Fs then scales the per-feature up and down F variables into G_ext_u and G_ext_d. The
 * object serves as its own feature hook and physics hook.
 */
package com.zentaria.transport.features.heat;

import com.zentaria.applapi.ActivationCondition;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.applapi.ResourceDataBase;
import com.zentaria.model.applapi.SDimType;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.equations.HeatTransferEquations;
import com.zentaria.transport.util.HeatDB;
import com.zentaria.util.license.LicenseType;

public class ExternalRadiationSourceFeature extends ApplFeatureImpl  implements FeatureHook, PhysicsHook {

  /**
   * Set from the constructor. When false, createCondition makes the feature depend on
   * SurfaceToSurfaceRadiation being enabled.
   */
  boolean surfaceRadiation;
  
  public ExternalRadiationSourceFeature(AppContext anAppMode, boolean SurfaceToSurfaceRadiation) {
    super(HeatDB.Res.ExternalRadiationSource, anAppMode);
    surfaceRadiation = SurfaceToSurfaceRadiation;
  }

  protected int[] getDimensions(AppContext acontext, int ameshSDim) {
    return new int[] { -1 };
  }
  
  public SDimType[] getSupportedDims()
  {
    // Only 3D and 2D are listed, so other space dimensions are not offered for this feature.
    return new SDimType[] { SDimType.THREED,SDimType.TWOD };
  }

  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext acontext) {
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext acontext) {
    // Returns itself as the only physics hook. getModelHooks returns an empty array, so no model
    // hook is supplied by this feature.
    return new PhysicsHook[] { this };
  }

  public LicenseType[] licenseRequirements() {
    return new LicenseType[] { LicenseType.HEAT_TRANSFER };
  }
  
  protected FeatureHook[] getFeatureHooks() {
    return new FeatureHook[] { this };
  }

  public void defineParameters(PropertyBuilder apb, AppContext acontext) {
    apb.addDescription(HeatDB.Res.SourcePosition.name(), HeatDB.Res.SourcePosition.descr());

    // xs and Ps belong to the point-coordinate case, and is and q0s to the infinite-distance case;
    // defineGroups splits them the same way.
    apb.addVariable(HeatDB.Var.xs);
    apb.addVariable(HeatDB.Var.Ps);
    
    apb.addVariable(HeatDB.Var.is);
    apb.addVariable(HeatDB.Var.q0s);
  }

  public void defineGroups(PropertyBuilder apb, AppContext acontext) {
    
    apb.addEntry(HeatDB.Res.PointCoordinate.name(), 
        new String[] {HeatDB.Var.xs.name(), HeatDB.Var.Ps.name()});
    
    apb.addEntry(HeatDB.Res.InfiniteDistance.name(), new String[] {HeatDB.Var.is.name(), HeatDB.Var.q0s.name()});
    
    // The stack entry holds both panels. defineDependencies then links each panel to the
    // SourcePosition value of the same name, so the panel follows the selected option.
    apb.addEntry(HeatDB.Res.Source.name()+"_stack", 
        new String[] {HeatDB.Res.PointCoordinate.name(),HeatDB.Res.InfiniteDistance.name()}).setVisible();
    
    apb.addEntry(HeatDB.Res.Source.descr(), 
        new String[] {HeatDB.Res.SourcePosition.name(), HeatDB.Res.Source.name()+"_stack"}).setEditable();
  }

  public void defineOptions(PropertyBuilder apb, AppContext acontext) {
    apb.addResourceList(HeatDB.Res.SourcePosition.name(), 
        new ResourceDataBase[] { HeatDB.Res.PointCoordinate, HeatDB.Res.InfiniteDistance });
  }

  public void setDefaults(PropertyBuilder apb, AppContext acontext) {
    apb.setDefault(HeatDB.Res.SourcePosition.name(), HeatDB.Res.PointCoordinate.name());
    // The is array gets three components, with the first set to "1" and the other two to "0".
    apb.setDefaultArray(HeatDB.Var.is.name(), new String[] {"1","0","0"});
  }

  public void defineDependencies(PropertyBuilder apb, AppContext acontext) {
    
    apb.addRelation(HeatDB.Res.PointCoordinate.name(), HeatDB.Res.SourcePosition.name(), 
        new String[] { HeatDB.Res.PointCoordinate.name() }, false);
    apb.addRelation(HeatDB.Res.InfiniteDistance.name(), HeatDB.Res.SourcePosition.name(), 
        new String[] { HeatDB.Res.InfiniteDistance.name() }, false);
    
  }

  public ActivationCondition createCondition() {
    // Without surface radiation, the condition requires the SurfaceToSurfaceRadiation property to
    // equal "1". Otherwise null is returned and no condition object is built here.
    if (!surfaceRadiation)
      return new AllPropertiesEnabledCondition(
          new String[] { HeatDB.Res.SurfaceToSurfaceRadiation.name() });
    else
      return null;
  }

  public void defineVariables(Appl2Model amodel, AppContext acontext, PhysicsFeature feature) {
    
    // The suffix comes from the feature tag, so each instance gets its own names. For a tag t, the
    // two F variables get the suffixes "_t_up" and "_t_down".
    String sfx = "_" + feature.tag();
    
    Expression Fup = amodel.createVariable(HeatDB.Var.F, sfx + "_up", feature.selection());
    Expression Fdown = amodel.createVariable(HeatDB.Var.F, sfx + "_down", feature.selection());
    
    // Stays "0" when SourcePosition matches neither option. In that case both G_ext expressions
    // come out as products with zero.
    Expression Fs = new Expression("0");
    if (feature.getString(HeatDB.Res.SourcePosition.name()).equals(HeatDB.Res.PointCoordinate.name()))
    {
      amodel.defineVariable(HeatDB.Var.xs.name(), sfx, feature, 
          new VariableInfo[] { amodel.getInfoBuilder().doPlot(false) });
      Expression Ps = amodel.getExpression(HeatDB.Var.Ps.name(), feature);  
      // The point-source power Ps, registered under the feature suffix, becomes Fs.
      Fs = amodel.createVariable(HeatDB.Var.Ps, sfx, Ps, feature.selection(), new VariableInfo[] { amodel.getInfoBuilder().add(true).doPlot(false) });
    }
    else if (feature.getString(HeatDB.Res.SourcePosition.name()).equals(HeatDB.Res.InfiniteDistance.name()))
    {
      amodel.defineVariable(HeatDB.Var.is.name(), sfx, feature, 
          new VariableInfo[] { amodel.getInfoBuilder().doPlot(false) });
      Expression qs = amodel.getExpression(HeatDB.Var.q0s.name(), feature);  
      // For a source at infinite distance, the flux q0s becomes Fs instead.
      Fs = amodel.createVariable(HeatDB.Var.q0s, sfx, qs, feature.selection(), 
          new VariableInfo[] { amodel.getInfoBuilder().add(true).doPlot(false) });
    }

    // Up and down contributions share the same Fs, each scaled by its own F variable. For example,
    // Fs = 5 and F_up = 0.2 give G_ext_u = 1.
    Expression G_ext_u = Fup.multiply(Fs);
    Expression G_ext_d = Fdown.multiply(Fs);
    amodel.defineExpression(HeatDB.Var.G_ext_u, G_ext_u, feature.selection(), amodel.getInfoBuilder().add(
        true).doPlot(false));
    amodel.defineExpression(HeatDB.Var.G_ext_d, G_ext_d, feature.selection(), amodel.getInfoBuilder().add(
        true).doPlot(false));
  }

  public EquationDisplay createEquationDisplay(StudyFeature almeContext, PhysicsFeature aphysicsFeature, AppContext acontext) {
    return new HeatTransferEquations(acontext, aphysicsFeature, almeContext);
  }
}
