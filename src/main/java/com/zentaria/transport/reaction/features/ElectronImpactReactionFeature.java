/*
 * Defines the electron impact reaction feature, which needs a PLASMA license and counts as a
 * contributing feature. It brings in sub-features for rate, irreversible, collision-data and
 * reaction settings, and physics hooks for electron energy, rate variables, Arrhenius setup, the
 * rate source and cross-section handling, with itself included as one of them. When the reaction
 * is given by a rate constant, it registers a plotted kf variable whose name and plot group carry
 * the reaction's sequence number. Each instance also attaches a reaction-sequence hook and adds
 * ReactionRateEquations2 to studies.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.Appl2Model;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.StudyExtension;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.applapi.features.FeatureBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.VariableInfo;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.events.ModelEventManager;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.equations.ReactionRateEquations2;
import com.zentaria.transport.electron.ArrheniusReactionSetup;
import com.zentaria.transport.electron.CrossSectionReaction;
import com.zentaria.transport.reaction.equations.ReactionRateSource;
import com.zentaria.transport.reaction.events.FormulaEventHandler;
import com.zentaria.transport.reaction.events.ReactionSequenceHook;
import com.zentaria.transport.plasma.CollisionDataFeature;
import com.zentaria.transport.plasma.ReactionSettings;
import com.zentaria.transport.reaction.equations.ElectronEnergyVariables;
import com.zentaria.transport.reaction.equations.ReactionRateVariables;
import com.zentaria.transport.util.PlasmaDB;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Map;

public class ElectronImpactReactionFeature extends FeatureBase
  implements PhysicsHook
{
  public ElectronImpactReactionFeature(AppContext aContext)
    throws FlException
  {
    // The feature identity and its description come from RelDB's ElectronImpactReaction entry.
    super(RelDB.Res.ElectronImpactReaction, aContext);
  }

  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { new ReactionRateFeature(), new PlasmaIrreversibleSettings(), new CollisionDataFeature(), new ReactionSettings() };
  }

  public int[] getDimensions(AppContext aContext, int aBaseDim)
  {
    // The feature is defined only at the model's highest spatial dimension.
    return new int[] { aContext.getSDimMax() };
  }

  public ModelHook[] getModelHooks(PhysicsFeature aFeature, AppContext aContext)
  {
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature aFeature, AppContext aContext)
  {
    // The feature puts itself last in this list, so its defineVariables runs as one of the physics
    // hooks.
    return new PhysicsHook[] { new ElectronEnergyVariables(), new ReactionRateVariables(), new ArrheniusReactionSetup(), new ReactionRateSource(), new CrossSectionReaction(), this };
  }

  protected FeatureEventBase[] createFeatureEvents(AppContext aContext, PhysicsFeature aFeature)
  {
    // Each handler is bound to the specific feature instance it watches.
    return new FeatureEventBase[] { new FormulaEventHandler(aFeature) };
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.PLASMA };
  }

  // Insert after the last cross section import or electron impact reaction.
  @SuppressWarnings("unchecked")
public int getPositionInListForNewFeature(Physics aPhysics, PhysicsFeatureList aFeatureList)
  {
    // The loop keeps the index just past the last matching entry. For the order [X,
    // CrossSectionImport, Y, ElectronImpactReaction, Z], pos ends at 4. With no match it stays 0,
    // which puts the new feature at the top of the list.
    int pos = 0;
    for (int i = 0; i < aFeatureList.size(); i++)
    {
      // The feature list holds raw Map.Entry values, so each one is cast to reach the
      // PhysicsFeature and its application feature ID. This is why the method suppresses unchecked
      // warnings.
      if ((((PhysicsFeature)((Map.Entry)aFeatureList.getFeatures().get(i)).getValue()).getApplfeatureID().equals(PlasmaDB.Res.CrossSectionImport.name())) || (((PhysicsFeature)((Map.Entry)aFeatureList.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.ElectronImpactReaction.name())))
        pos = i + 1;
    }
    return pos;
  }

  public boolean useModelInputs()
  {
    return false;
  }

  public void defineVariables(Appl2Model appModel, AppContext aContext, PhysicsFeature feature)
  {
    // Only rate-constant reactions get the extra variable info. Any other choice in
    // SpecifyReactionUsing leaves the variables untouched.
    if (feature.getString(PlasmaDB.Res.SpecifyReactionUsing.name()).equals(RelDB.Res.RateConstant.name()))
    {
      // For a sequence number of "3", the group becomes the reaction plot group description
      // followed by "#3", which gives each reaction its own plot group.
      String rateConstantExpression = RelDB.Res.reactionplotgroup.descr() + "#" + feature.getString(RelDB.Var.rSequenceNo.name());
      VariableInfo rateConstantInfo = appModel.variableInfo().group(rateConstantExpression).doPlot(true);
      // The same number becomes the suffix "_3", so kf is tied to this reaction's sequence number.
      String n = "_" + feature.getString(RelDB.Var.rSequenceNo.name());
      // A copy of the plotted group info is passed, so the local rateConstantInfo object is not
      // the one handed over.
      appModel.setVariableInfo(RelDB.Var.kf.name(), n, feature, new VariableInfo[] { rateConstantInfo.copy() });
    }
  }

  protected void addEventHooks(ModelEventManager aEM, AppContext aContext, PhysicsFeature aFeature)
  {
    // The hook is built from the model's current application mode and added to this feature's own
    // hook list.
    aFeature.getEventHooks().add(new ReactionSequenceHook(aContext.getModelApplMode()));
  }

  @Override
  public IApplFeature.Type getType()
  {
    return IApplFeature.Type.CONTRIBUTING;
  }

  public StudyExtension createStudyExtension(StudyFeature aStudyFeat, PhysicsFeature aFeature, AppContext aContext)
  {
    StudyExtension extension = new StudyExtension();
    // Studies that include this feature get the rate equations built for this specific feature.
    extension.add(new ReactionRateEquations2(aContext, aFeature));
    return extension;
  }

  @Override
  protected EventHandler[] getEventHandlers(AppContext aContext, PhysicsFeature aFeature)
  {
    // This delegates to createFeatureEvents, so only the formula handler is returned.
    return createFeatureEvents(aContext, aFeature);
  }
}
