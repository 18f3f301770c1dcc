/*
 * Defines a surface reaction node that lives on exterior and interior boundaries, one dimension
 * below the model. Its model and physics hooks are supplied only when the rIsValid property is
 * "1", so an invalid reaction adds no variables or fluxes. Properties come from one hook, two
 * handlers cover reaction type and formula, a ReactionSequenceHook is attached to the physics
 * feature, and the study stage uses PlasmaReactionEquations.
 */
package com.zentaria.transport.reaction.features;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.DomainType;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.applapi.StudyHandler;
import com.zentaria.applapi.StudyHook;
import com.zentaria.applapi.base.ResourceFeature;
import com.zentaria.applapi.events.EventHandler;
import com.zentaria.applapi.events.FeatureEventBase;
import com.zentaria.model.applapi.IApplFeature;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.events.ModelEventManager;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.equations.PlasmaReactionEquations;
import com.zentaria.transport.reaction.events.FormulaEvent;
import com.zentaria.transport.reaction.events.ReactionSequenceHook;
import com.zentaria.transport.reaction.equations.SpeciesFluxes;
import com.zentaria.transport.reaction.equations.SurfaceReactionVariables;
import com.zentaria.transport.reaction.equations.SurfaceReactionVars;
import com.zentaria.transport.reaction.equations.SurfaceSigmaVariables;
import com.zentaria.transport.reaction.events.ReactionTypeEventHandler;
import com.zentaria.transport.util.RelDB;
import com.zentaria.util.exceptions.FlException;
import com.zentaria.util.license.LicenseType;

public class SurfaceReactionFeature extends ResourceFeature {
    public SurfaceReactionFeature(AppContext mgr) throws FlException {
        super(RelDB.Res.SurfaceReaction, mgr);
    }

    @Override
    public int[] getDimensions(AppContext appContext, int dim) {
        // One less than the highest space dimension: in a 3D model this gives 2D boundaries, and
        // in a 2D model edges.
        return new int[]{ appContext.getSDimMax()-1 };
    }

    public IApplFeature.Type getType() {
        return IApplFeature.Type.CONTRIBUTING;
    }

    public DomainType[] getDomainTypes(int dim, AppContext appContext) {
        DomainType[] dts = {DomainType.EXTERIOR_BOUNDARY, DomainType.INTERIOR_BOUNDARY};
        return dts;
    }

    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[]{
                new SurfaceReactionFeature3()};
    }

    public ModelHook[] getModelHooks(PhysicsFeature physicsFeature, AppContext appContext) {
        // rIsValid is read as a string and must equal "1" exactly. Any other value yields an empty
        // array, not null.
        if (physicsFeature.getString(RelDB.Var.rIsValid.name()).equals("1")) {
            return new ModelHook[]{
                    new SurfaceReactionVars(),
                    new SpeciesFluxes(),};
        }
        else  return new ModelHook[]{};
    }

    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature physicsFeature, AppContext appContext) {
        if (physicsFeature.getString(RelDB.Var.rIsValid.name()).equals("1")) {
            // The physics stage gets the same two hooks as the model stage, plus the surface
            // reaction and sigma variables, each as a new instance.
            return new PhysicsHook[]{
                    new SurfaceReactionVars(),
                    new SpeciesFluxes(),
                    new SurfaceReactionVariables(),
                    new SurfaceSigmaVariables()
            };
        } else return new PhysicsHook[]{};
    }

    @Override
    public LicenseType[] licenseRequirements() {
        return new LicenseType[]{LicenseType.PLASMA};
    }

    protected FeatureEventBase[] createFeatureEvents(AppContext appContext, PhysicsFeature physicsFeature) {
        // Both handlers are bound to this physics feature, and getEventHandlers returns exactly
        // these.
        return new FeatureEventBase[]{
                new ReactionTypeEventHandler(physicsFeature),
                new FormulaEvent(physicsFeature)
        };
    }

    // Insert after the last species or surface reaction node if there is one, otherwise after the last reaction node.
    public int getPositionInListForNewFeature(Physics physics, PhysicsFeatureList list) {
        // ret holds one past the last Species or SurfaceReaction node, and n one past the last
        // CrossSectionImport, Reaction or ElectronImpactReaction node. Both start at 0, so with no
        // match the node goes first. Example: the IDs [Species, Reaction, SurfaceReaction,
        // Reaction] give ret=3 and n=4, so the result is 3, which keeps a new surface reaction
        // right after the previous one.
        int ret = 0;
        int n = 0;
        for (int i=0; i<list.size(); i++){
            if (((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("CrossSectionImport") ||
                    ((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("Reaction")||
                    ((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("ElectronImpactReaction")){
                n = i+1;
            }
            if (((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("Species")||
                    ((PhysicsFeature)list.getFeatures().get(i).getValue()).getApplfeatureID().equals("SurfaceReaction")){
                ret = i+1;
            }
        }
        // A nonzero ret wins even when reaction nodes come later in the list.
        if(ret>0) return ret;
        return n;
    }

    public boolean useModelInputs() {
        return false;
    }

    @Override
    protected void addEventHooks(ModelEventManager modelEventManager, AppContext appContext, PhysicsFeature physicsFeature) {
        // Each call appends a new ReactionSequenceHook, built from the model application mode, to
        // the feature's own hook list.
        physicsFeature.getEventHooks().add(new ReactionSequenceHook(appContext.getModelApplMode()));
    }

    @Override
    public StudyHook createStudyHook(StudyFeature studyFeature, PhysicsFeature physicsFeature, AppContext appContext) {
        StudyHandler handler = new StudyHandler();
        // The handler holds one PlasmaReactionEquations, built for this physics feature.
        handler.add(new PlasmaReactionEquations(appContext, physicsFeature));
        return handler;
    }

    @Override
    protected EventHandler[] getEventHandlers(AppContext appContext, PhysicsFeature physicsFeature) {
        // Delegates to createFeatureEvents, so the two handlers there are the full set.
        return createFeatureEvents(appContext, physicsFeature);
    }

}
