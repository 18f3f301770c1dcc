/*
 * Contributing domain feature that adds a user-given volume force F, a vector with one component
 * per spatial dimension, to the flow equations of several interfaces. defineVariables reads F from
 * the feature, drops its out-of-plane component when a SwirlFlow property exists and is off, and
 * defines F with the add flag set. defineParameters shows F in full when swirl is on.
 * createEquationDisplay picks the equation display class from substrings of the interface ID.
 */
package com.zentaria.transport.features.boundary;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsFeatureBase;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.util.ExprUtil;
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.LocalSelection;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.ParamSpec;
import com.zentaria.transport.equations.BrinkmanMomentum;
import com.zentaria.transport.equations.MultiphaseEquationBuilder;
import com.zentaria.transport.equations.TurbulenceEquations;
import com.zentaria.transport.equations.TwoPhaseEquations;
import com.zentaria.transport.equations.TwoPhaseEquations2;
import com.zentaria.transport.util.TransportDB;
import com.zentaria.util.license.LicenseType;

public class VolumeForceFeature
  extends PhysicsFeatureBase
  implements FeatureHook, PhysicsHook
{
  public VolumeForceFeature(AppContext context)
  {
    super(TransportDB.Res.VolumeForce.name(), TransportDB.Res.VolumeForce.descr(), TransportDB.Res.VolumeForce.shortName(), context);
  }
  
  public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext context)
  {
    return new ModelHook[0];
  }
  
  public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext context)
  {
    return new PhysicsHook[] { this };
  }
  
  public int[] getDimensions(AppContext context, int index)
  {
    // The index argument is ignored, and the result has one entry equal to the number of spatial
    // dimensions, for example 2 in a 2D model.
    return new int[] { context.getNSDims() };
  }
  
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }
  
  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { this };
  }
  
  public void defineVariables(Appl2Model model, AppContext context, PhysicsFeature feature)
  {
    LocalSelection selection = feature.selection();
    Expression force = model.getFeatureVariable(TransportDB.Var.F.name(), feature);
    // The getProp null check leaves models without a SwirlFlow property untouched, so there F
    // keeps every component as entered.
    if ((context.getProp(TransportDB.Res.SwirlFlow.name()) != null) && (context.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("0"))) {
      ExprUtil.removeOutOfPlaneComponent(force);
    }
    model.defineVariable(TransportDB.Var.F, force, selection, model.assign().add(true));
  }
  
  public void defineParameters(PropertyBuilder builder, AppContext context)
  {
    ParamSpec spec = builder.addVariableParam(TransportDB.Var.F);
    // Only the value "1" widens the input display; with swirl at "0", defineVariables also removes
    // the out-of-plane component.
    if ((context.getProp(TransportDB.Res.SwirlFlow.name()) != null) && (context.getModelApplProp(TransportDB.Res.SwirlFlow.name()).getString(TransportDB.Res.SwirlFlow.name()).equals("1"))) {
      spec.setShowFull(true);
    }
  }
  
  public void defineDependencies(PropertyBuilder builder, AppContext context) {}
  
  public void setDefaults(PropertyBuilder builder, AppContext context) {}
  
  public void defineGroups(PropertyBuilder builder, AppContext context) {}
  
  public void defineOptions(PropertyBuilder builder, AppContext context) {}
  
  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[0];
  }
  
  @Override
  public String[] getOverwrittenBy(IApplMode mode, int index)
  {
    // No other feature is reported as overwriting this one, at any index.
    return new String[0];
  }
  
  public EquationDisplay createEquationDisplay(StudyFeature studyFeature, PhysicsFeature feature, AppContext context)
  {
    String applmodeID = context.getModelApplMode().getApplmodeID();
    // The checks run in order and the first matching substring wins. An ID containing both
    // "BubblyFlow" and "LaminarFlow" gets TwoPhaseEquations2, and one containing both "Brinkman"
    // and "FreePorous" gets BrinkmanMomentum alone.
    if (applmodeID.contains("BubblyFlow"))
      return new TwoPhaseEquations2(context, studyFeature, feature);
    if (applmodeID.contains("MixtureModel"))
      return new MultiphaseEquationBuilder(context, studyFeature, feature);
    if (applmodeID.contains("EulerEuler"))
      return new TwoPhaseEquations(context, studyFeature, feature);
    if ((applmodeID.contains("LaminarFlow")) || (applmodeID.contains("TurbulentFlow")) || (applmodeID.contains("NonIsothermalFlow")) || (applmodeID.contains("ConjugateHeatTransfer")))
      return new TurbulenceEquations(context, studyFeature, feature);
    if (applmodeID.contains("Brinkman"))
      return new BrinkmanMomentum(context, studyFeature, feature);
    // Free porous and reacting flow show both momentum forms, with the turbulence display carrying
    // a Brinkman display as its delegate.
    if ((applmodeID.contains("FreePorous")) || (applmodeID.contains("ReactingFlow")))
    {
      EquationDisplay delegate = new TurbulenceEquations(context, studyFeature, feature);
      delegate.addDelegate(new BrinkmanMomentum(context, studyFeature, feature));
      return delegate;
    }
    if (applmodeID.contains("TwoPhaseFlow"))
      return new TurbulenceEquations(context, studyFeature, feature);
    if (applmodeID.contains("RotatingMachinery"))
      return new TurbulenceEquations(context, studyFeature, feature);
    if (applmodeID.contains("FluidStructureInteraction"))
      return new TurbulenceEquations(context, studyFeature, feature);
    // Interface IDs that match none of the substrings get no equation display, and the caller
    // receives null.
    return null;
  }
}
