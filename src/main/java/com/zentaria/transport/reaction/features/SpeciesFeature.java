/*
 * Defines the species feature, which needs a REACTION license and allows only one instance per
 * physics interface. It adds thermo and solvent sub-features, parameter and fluid variable hooks,
 * and itself as a model hook. When equations are defined, it adds a concentration variable, or a
 * molar-flow variable for a plug-flow reactor, unless the species' concentration is locked or
 * multiphysics synchronization is on. Eight event handlers track feed stream, type, name, lock and
 * reset changes, including the two lock flags that defineEquations reads.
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
import com.zentaria.applapi.variables.Expression;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.equations.ReactionSumEquations;
import com.zentaria.transport.reaction.equations.FluidVariables;
import com.zentaria.transport.reaction.equations.ParameterVariables;
import com.zentaria.transport.reaction.events.FeedStreamSelectionHandler;
import com.zentaria.transport.reaction.events.ResetSpeciesEvent;
import com.zentaria.transport.reaction.events.SolventSpeciesLockedEvent;
import com.zentaria.transport.reaction.events.SpeciesLockEvent;
import com.zentaria.transport.reaction.events.SpeciesNameEventHandler;
import com.zentaria.transport.reaction.events.SpeciesTypeEvent;
import com.zentaria.transport.reaction.events.VariableChangeEvent;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.reaction.util.ReactionVarNamer;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

import java.util.Map;

public class SpeciesFeature extends FeatureBase implements ModelHook
{
  public SpeciesFeature(AppContext aContext)
    throws FlException
  {
    super(RelDB.Res.Species, aContext);
  }

  public boolean allowDuplicate(PhysicsFeature physics)
  {
    // Returning false means a second species feature cannot be added to the same interface.
    return false;
  }

  protected FeatureHook[] getFeatureHooks()
  {
    return new FeatureHook[] { new SpeciesThermoFeature(), new ReactionSolventSettings() };
  }

  public int[] getDimensions(AppContext aContext, int aBaseDim)
  {
    // The feature is defined only at the model's highest spatial dimension.
    return new int[] { aContext.getSDimMax() };
  }

  public ModelHook[] getModelHooks(PhysicsFeature aFeature, AppContext aContext)
  {
    // Returning itself as the model hook is what makes the framework call defineEquations and
    // finish on this object.
    return new ModelHook[] { this };
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature aFeature, AppContext aContext)
  {
    return new PhysicsHook[] { new ParameterVariables(), new FluidVariables() };
  }

  public LicenseType[] licenseRequirements()
  {
    return new LicenseType[] { LicenseType.REACTION };
  }

  // Insert after the last species if there is one, otherwise after the last reaction.
  @SuppressWarnings("unchecked")
public int getPositionInListForNewFeature(Physics aPhysics, PhysicsFeatureList aFeatureList)
  {
    // p tracks the position just past the last reaction or surface reaction, and pos tracks the
    // position just past the last species.
    int p = 0;
    int pos = 0;
    for (int i = 0; i < aFeatureList.size(); i++)
    {
      if ((((PhysicsFeature)((Map.Entry)aFeatureList.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.Reaction.name())) || (((PhysicsFeature)((Map.Entry)aFeatureList.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.SurfaceReaction.name())))
        p = i + 1;
      if (((PhysicsFeature)((Map.Entry)aFeatureList.getFeatures().get(i)).getValue()).getApplfeatureID().equals(RelDB.Res.Species.name()))
        pos = i + 1;
    }
    // A species anchor takes priority. For [Reaction, SurfaceReaction, X, Species, Y], p is 2 and
    // pos is 4, so 4 is returned. Without a species, [Reaction, X] returns 1, and an empty list
    // returns 0.
    if (pos > 0) 
    	return pos;
    return p;
  }

  protected FeatureEventBase[] createFeatureEvents(AppContext aContext, PhysicsFeature aFeature)
  {
    // The last two handlers watch cLockN and cLockS, the same flags that defineEquations uses to
    // decide whether to skip the variable.
    return new FeatureEventBase[] { new FeedStreamSelectionHandler(aFeature), new SpeciesTypeEvent(aFeature), new SpeciesNameEventHandler(aFeature), new SpeciesLockEvent(aFeature), new SolventSpeciesLockedEvent(aFeature), new ResetSpeciesEvent(aFeature), new VariableChangeEvent(aFeature, RelDB.Var.cLockN), new VariableChangeEvent(aFeature, RelDB.Var.cLockS) };
  }

  public boolean useModelInputs()
  {
    return false;
  }

  public StudyExtension createStudyExtension(StudyFeature aStudyFeat, PhysicsFeature aFeature, AppContext aContext)
  {
    StudyExtension extension = new StudyExtension();
    // Studies that include this feature get the reaction-sum equations built for it.
    extension.add(new ReactionSumEquations(aContext, aFeature));
    return extension;
  }

  public void defineEquations(Appl2Model appModel, AppContext aContext, PhysicsFeature aFeature)
  {
    // The reactor type is read from the model-level reactor property, not from this feature.
    String reactor = aContext.getModelApplProp(RelDB.Res.reactor.name()).getString(RelDB.Res.reactor.name());
    String sType = aFeature.getParamValue(RelDB.Var.sType.name()).getString();
    // The lock flags count as set only when their string value is exactly "1".
    boolean cLockN = aFeature.getParamValue(RelDB.Var.cLockN.name()).getString().equals("1");
    boolean cLockS = aFeature.getParamValue(RelDB.Var.cLockS.name()).getString().equals("1");
    // Only species of type "none" with cLockN set, or of type "solvent" with cLockS set, are
    // locked. Any other species type is never locked here.
    boolean lockConc = ((sType.equals(RelDB.Res.none.name())) && (cLockN)) || ((sType.equals(RelDB.Res.solvent.name())) && (cLockS));
    // The variable is added only when the species is unlocked and the application mode is not
    // multiphysics-synchronized. Either condition alone skips it.
    if ((!lockConc) && (!MultiphysicsSync.isSynchronized(aFeature.getApplmode())))
    {
      ReactionVarNamer nvn = new ReactionVarNamer(aFeature.getApplmode(), aFeature.getString(RelDB.Var.specName.name()));
      // A plug-flow reactor uses the molar flow F, and every other reactor uses the concentration
      // c. The name is trimmed before it is wrapped in an Expression.
      String varText = reactor.equals(RelDB.Res.plugflow.name()) ? nvn.toVariable(RelDB.Var.F, true).toString().trim() : nvn.toVariable(RelDB.Var.c, true).toString().trim();
      // The quantity and the description use the same reactor test as the name, so the three
      // always describe the same variable.
      IPhysicalQuantity q = reactor.equals(RelDB.Res.plugflow.name()) ? RelDB.Var.F.id() : RelDB.Var.c.id();
      String descr = reactor.equals(RelDB.Res.plugflow.name()) ? RelDB.Var.F.descr() : RelDB.Var.c.descr();
      // The variable is added over the current selection with no extra variable assignments.
      appModel.addVariable(q, new Expression(varText), descr, appModel.getSelection(), new Appl2Model.VarAssign[0]);
    }
  }

  public void finish(Appl2Model appModel, AppContext appContext, PhysicsFeature feat)
  {
  }

  @Override
  protected EventHandler[] getEventHandlers(AppContext aContext, PhysicsFeature aFeature)
  {
    return createFeatureEvents(aContext, aFeature);
  }
}
