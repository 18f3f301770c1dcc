/*
 * Defines a reaction-to-multiphysics feature that acts as its own FeatureHook. It declares its
 * properties, their defaults and their option lists, and adds a SpeciesBalanceSetup physics hook,
 * sync and refresh events, and an entity listener. defineOptions builds the option lists from the
 * model's current geometry and physics tags. The mass-balance choices are narrowed to diluted
 * species once any active Reaction feature exists. isApplicable turns the feature off while a
 * linked physics exists, and otherwise turns it on only when some Species feature has sisDef set
 * to "1".
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.ApplFeatureImpl;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.FeatureInterface;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.applapi.event.EntityListener;
import com.zentaria.applapi.event.EventHandler;
import com.zentaria.applapi.event.FeatureEventBase;
import com.zentaria.applapi.util.AbstractEntityListener;
import com.zentaria.model.analysis.ComAnalysisID;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.applapi.IApplMode;
import com.zentaria.model.internal.Model;
import com.zentaria.model.internal.ModelEntity;
import com.zentaria.model.internal.ParameterContainer;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.param.BooleanSpec;
import com.zentaria.model.param.ScalarSpec;
import com.zentaria.model.param.VectorSpec;
import com.zentaria.model.util.MultiphysicsUtil;
import com.zentaria.transport.reaction.equations.SpeciesBalanceSetup;
import com.zentaria.transport.reaction.events.Rel2MphSyncEvent;
import com.zentaria.transport.reaction.events.Rel2MphRefreshHandler;
import com.zentaria.transport.reaction.util.MultiphysicsSync;
import com.zentaria.transport.reaction.util.ReactionUtil;
import com.zentaria.transport.reaction.util.ReactionUtil2;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;
import com.zentaria.util.methods.FlLocale;

public class ReactionFeature extends ApplFeatureImpl implements FeatureInterface, FeatureHook {
  public ReactionFeature(AppContext appCon) throws FlException {
    // The feature's name, description and short name all come from the ReactionToMph resource
    // entry.
    super(RelDB.Res.ReactionToMph.name(), RelDB.Res.ReactionToMph.descr(), RelDB.Res.ReactionToMph.shortName(), appCon);
    return;
  } // ReactionFeature(AppContext) {...}

  public ModelHook[] getModelHooks(PhysicsFeature physFeat, AppContext appCon) {
    return new ModelHook[0];
  }

  public PhysicsHook[] getPhysicsHooks(PhysicsFeature physFeat, AppContext appCon) {
    // Each call returns a new SpeciesBalanceSetup instance.
    return new PhysicsHook[]{new SpeciesBalanceSetup()};
  }

  public int[] getDimensions(AppContext appCon, int appID) {
    // Returns a single dimension: the largest spatial dimension the context reports.
    return new int[]{appCon.getSDimMax()};
  }

  public IApplFeature.Type getType() {
    return IApplFeature.Type.EXCLUSIVE;
  }

  protected FeatureHook[] getFeatureHooks() {
    // Returning this means the defineDependencies, setDefaults, defineGroups, defineParameters and
    // defineOptions methods below are the hook callbacks for this feature.
    return new FeatureHook[]{this};
  }

  public void defineDependencies(PropertyBuilder input, AppContext appCon) {
    return;
  }

  public void setDefaults(PropertyBuilder input, AppContext appCon) {
    // "3D" matches the first value in the new-geometry entries that defineOptions adds for
    // geomToUse.
    input.setDefault(RelDB.Res.geomToUse.name(), "3D");
    // DilutedSpecies stays valid whether or not reactions exist, because massVals in defineOptions
    // includes it in both cases.
    input.setDefault(RelDB.Res.massbalance.name(), RelDB.Res.DilutedSpecies.name());
    input.setDefault(RelDB.Res.energybalance.name(), RelDB.Res.none.name());
    input.setDefault(RelDB.Res.momentumbalance.name(), RelDB.Res.none.name());
    input.setDefault(RelDB.Res.study.name(), ComAnalysisID.Stationary.name());
    input.setDefault(RelDB.Res.studyname.name(), "");
    input.setDefault(RelDB.Res.model.name(), "");
    return;
  }

  public void defineGroups(PropertyBuilder input, AppContext appCon) {
    return;
  }

  public void defineParameters(PropertyBuilder output, AppContext appCon) {
    output.addProperty(RelDB.Res.geomToUse.name(), new ScalarSpec(RelDB.Res.geomToUse.descr()));
    output.addProperty(RelDB.Res.geomlist.name(), new VectorSpec(0, RelDB.Res.geomlist.descr()));
    // synchronize is flagged non-persistent, like refresh below, so its value is not kept as saved
    // state.
    output.addProperty(RelDB.Res.synchronize.name(),
        new ScalarSpec(RelDB.Res.synchronize.descr())).annotate().flags()
        .setPersistent(false);
    output.addProperty(RelDB.Res.massbalance.name(), new ScalarSpec(RelDB.Res.massbalance.descr()));
    output.addProperty(RelDB.Res.energybalance.name(), new ScalarSpec(RelDB.Res.energybalance.descr()));
    output.addProperty(RelDB.Res.momentumbalance.name(), new ScalarSpec(RelDB.Res.momentumbalance.descr()));

    output.addProperty(RelDB.Res.applmodeNames.name(), new VectorSpec(0, RelDB.Res.applmodeNames.descr()));
    output.addProperty(RelDB.Res.applmodeIDs.name(), new VectorSpec(0, RelDB.Res.applmodeIDs.descr()));
    output.addProperty(RelDB.Res.applmodeExt.name(), new VectorSpec(0, RelDB.Res.applmodeExt.descr()));
    output.addProperty(RelDB.Res.refresh.name(),
        new ScalarSpec(RelDB.Res.refresh.descr())).annotate().flags()
        .setPersistent(false);
    output.addProperty(RelDB.Res.study.name(),
        new ScalarSpec(RelDB.Res.study.descr()));
    output.addProperty(RelDB.Res.studyname.name(), new ScalarSpec(RelDB.Res.studyname.descr()));
    output.addProperty(RelDB.Res.makeInflowOutflow.name(), new BooleanSpec(RelDB.Res.makeInflowOutflow.descr()));
    output.addProperty(RelDB.Res.rel2hs.name(), new BooleanSpec(RelDB.Res.rel2hs.name()));
    output.addProperty(RelDB.Res.model.name(), new ScalarSpec(RelDB.Res.model.name()));
    return;
  }

  public void defineOptions(PropertyBuilder output, AppContext appCon) {
    Model mdl = appCon.getModel();

    // geomToUse options list
    String[] geomlist1 = mdl.geom().tags();
    // Each existing geometry tag serves as both the option value and its label.
    for (int i = 0; i < geomlist1.length; i++)
      output.addOptions(RelDB.Res.geomToUse.name(), new String[][]{{geomlist1[i]}, {geomlist1[i]}});
    // The infix is appended to each label for a "new" choice, for example "#" + localized 3D + ":
    // " + localized New.
    String infix = ": " + FlLocale.getString("New");
    // These generic dimension values are added after the existing geometry tags.
    output.addOptions(RelDB.Res.geomToUse.name(), new String[][]{{"3D", "2D", "2Daxi", "1D", "1Daxi"},
        {"#" + FlLocale.getString("3D") + infix,
            "#" + FlLocale.getString("2D") + infix,
            "#" + FlLocale.getString("2D_axisymmetric") + infix,
            "#" + FlLocale.getString("1D") + infix,
            "#" + FlLocale.getString("1D_axisymmetric") + infix}});

    // synchronize options list
    output.addOptions(RelDB.Res.synchronize.name(), new String[][]{{"0", "1"}, {"Zero", "One"}});

    //depending on whether reactions exist, restrict the admissable physics (see comments below)
    int reacFlag = ReactionUtil.filterActive(ReactionUtil.findFeatures(appCon.getModelApplMode(),
        RelDB.Res.Reaction.name())).length > 0 ? 1 : 0;

    // physics list
    String[] physAll = mdl.physics().tags();
    // physDescr and physTags are parallel to physAll, so index i refers to the same physics
    // interface in both arrays.
    String[] physDescr = new String[physAll.length];//ApplMode ID
    String[] physTags = new String[physAll.length];//physics tag
    for (int i = 0; i < physAll.length; i++) {
      physDescr[i] = ((Physics) mdl.physics().get(physAll[i])).getApplmodeID();
      physTags[i] = ((Physics) mdl.physics().get(physAll[i])).tag();
    }

    // Add physics options for massbalance / energybalance / momentumbalance
    for (int i = 0; i < physDescr.length; i++) {
      // Every DilutedSpecies interface is offered, one option per tag; for example, two
      // DilutedSpecies interfaces tagged p1 and p2 give two massbalance options.
      if (physDescr[i].equals(RelDB.Res.DilutedSpecies.name()))
        addBalanceOption(output, RelDB.Res.massbalance, RelDB.Res.DilutedSpecies, physTags[i]);

      //these physics are only offered if no reactions exist
      if (physDescr[i].equals(RelDB.Res.ConcentratedSpecies.name()) && reacFlag == 0)
        addBalanceOption(output, RelDB.Res.massbalance, RelDB.Res.ConcentratedSpecies, physTags[i]);
      if (physDescr[i].equals(RelDB.Res.NernstPlanck.name()) && reacFlag == 0)
        addBalanceOption(output, RelDB.Res.massbalance, RelDB.Res.NernstPlanck, physTags[i]);
      if (physDescr[i].equals(RelDB.Res.SoluteTransport.name()) && reacFlag == 0)
        addBalanceOption(output, RelDB.Res.massbalance, RelDB.Res.SoluteTransport, physTags[i]);

      if (physDescr[i].equals(RelDB.Res.PorousMedia.name()) && reacFlag == 0)
        addBalanceOption(output, RelDB.Res.massbalance, RelDB.Res.PorousMedia, physTags[i]);

      // Heat and flow interfaces are offered whatever the value of reacFlag.
      if (physDescr[i].equals(RelDB.Res.HeatTransferInFluids.name()))
        addBalanceOption(output, RelDB.Res.energybalance, RelDB.Res.HeatTransferInFluids, physTags[i]);
      if (physDescr[i].equals(RelDB.Res.LaminarFlow.name()))
        addBalanceOption(output, RelDB.Res.momentumbalance, RelDB.Res.LaminarFlow, physTags[i]);
    }


    // Only add these additional physics if no Reaction nodes exist (see above)
    String[][] massVals = {{RelDB.Res.DilutedSpecies.name()}, {"#" + FlLocale.getString(RelDB.Res.DilutedSpecies.descr(), true) + infix}};
    // Without reactions, the list widens to new entries for all five mass-balance physics types,
    // in the same order as the checks above.
    if (reacFlag == 0) {
      massVals = new String[][]{{RelDB.Res.DilutedSpecies.name(),
          RelDB.Res.ConcentratedSpecies.name(),
          RelDB.Res.NernstPlanck.name(),
          RelDB.Res.SoluteTransport.name(),
          RelDB.Res.PorousMedia.name()},
          {"#" + FlLocale.getString(RelDB.Res.DilutedSpecies.descr(), true) + infix,
              "#" + FlLocale.getString(RelDB.Res.ConcentratedSpecies.descr(), true) + infix,
              "#" + FlLocale.getString(RelDB.Res.NernstPlanck.descr(), true) + infix,
              "#" + FlLocale.getString(RelDB.Res.SoluteTransport.descr(), true) + infix,
              "#" + FlLocale.getString(RelDB.Res.PorousMedia.descr(), true) + infix}};
    }
    // The generic new-physics choices are added after the existing-interface options from the
    // loop.
    output.addOptions(RelDB.Res.massbalance.name(), massVals);

    // energybalance options
    output.addOptions(RelDB.Res.energybalance.name(),
        new String[][]{{RelDB.Res.none.name(), RelDB.Res.HeatTransferInFluids.name()},
            {RelDB.Res.none.descr(), "#" + FlLocale.getString(RelDB.Res.HeatTransferInFluids.descr(), true) + infix}});


    // momentumbalance options
    output.addOptions(RelDB.Res.momentumbalance.name(),
        new String[][]{{RelDB.Res.none.name(), RelDB.Res.LaminarFlow.name()},
            {RelDB.Res.none.descr(), "#" + FlLocale.getString(RelDB.Res.LaminarFlow.descr(), true) + infix}});

    // study ID options
    output.addOptions(RelDB.Res.study.name(), new String[][]{{ComAnalysisID.Stationary.name(), ComAnalysisID.Transient.name()},
        {ComAnalysisID.Stationary.descr(), ComAnalysisID.Transient.descr()}});
    return;
  } // defineOptions(..) {...}

  /**
   * Adds one option under the property named by cvsRe, with the physics tag as its value and a
   * label built from fldRe's localized description plus the tag in parentheses; for tag p1 the
   * label is "#" + localized description + " (p1)".
   */
  public void addBalanceOption(PropertyBuilder output, RelDB.Res cvsRe,
                               RelDB.Res fldRe, String fldTag) {
    output.addOptions(cvsRe.name(), new String[][]{{fldTag},
        {"#" + FlLocale.getString(fldRe.descr(), true) + " (" + fldTag + ")"}});
    return;
  } // addBalanceOption(..) {...}

  public String[] getRequiredFeatures(IApplMode appMode) {
    // No other features are required in any application mode.
    return new String[0];
  }

  //true if "1" has been selected for sisDef in any species feature
  public boolean isApplicable(Physics phys, ParameterContainer paramCon) {

    //not defined while a linked physics exists
    if (MultiphysicsSync.getLinkedPhysics(phys) != null)
      return false;

    boolean retval = false;
    // Collects the Species features of the given physics, which the loop below scans.
    PhysicsFeature[] specFeats =
        ReactionUtil.findFeatures(phys, RelDB.Res.Species.name());
    // The loop does not stop at the first match; if there are no Species features, retval stays
    // false.
    for (PhysicsFeature specS : specFeats)
      if (specS.getString(RelDB.Var.sisDef.name()).equals("1"))
        retval = true;
    return retval;
  } // isSisDefinedOn(..) {...}

  public FeatureInterface getInterface() {
    return this;
  }

  protected FeatureEventBase[] createFeatureEvents(AppContext appCon, PhysicsFeature physFeat) {
    // The sync event and the refresh handler are created fresh for each call; getEventHandlers
    // returns the same pair.
    return new FeatureEventBase[]{new Rel2MphSyncEvent(), new Rel2MphRefreshHandler()};
  }

  public LicenseType[] licenseRequirements() {
    // Lists two license types, REACTION_ENGINEERING and BASE.
    return new LicenseType[]{LicenseType.REACTION_ENGINEERING, LicenseType.BASE};
  }

  /**
   * The listener refreshes the variables of the physics that contains a changed entity.
   */
  protected EntityListener createEntityListener(PhysicsFeature physFeat) {

    // Update the variables of the containing physics
    return new AbstractEntityListener() {
      public void apply(ModelEntity modEnt, boolean initialize) {
        // Entities without a containing physics are skipped, so nothing is updated for them.
        Physics containerPhysics = MultiphysicsUtil.getContainingPhysics(modEnt);
        if (containerPhysics != null)
          modEnt.getModel().physics().getVarData().updateVariables(containerPhysics,
              new boolean[]{initialize, false});
      }//apply(...) {...}
    };
  }//createEntityListener(...) {...}

  protected EventHandler[] getEventHandlers(AppContext appCon, PhysicsFeature physFeat) {
    // Event handlers come from the same factory as the feature events, so both describe the same
    // sync and refresh behaviour.
    return createFeatureEvents(appCon, physFeat);
  }
} // class ReactionFeature {...}
