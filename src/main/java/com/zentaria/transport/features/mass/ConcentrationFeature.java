/*
 * Concentration-based reactions feature: it hands the molar concentration quantity to the
 * ReactionsFeature base and supplies one ReactionBalance hook for each of the model, physics and
 * feature hook stages, plus an ElectrolyteEquations display.
 */
package com.zentaria.transport.features.mass;

import com.zentaria.applapi.EquationDisplay;
import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.EquationList;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.ModelHook;
import com.zentaria.applapi.PhysicsHook;
import com.zentaria.model.internal.StudyFeature;
import com.zentaria.model.internal.physics.PhysicalQuantityID;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.transport.diffusion.ReactionBalance;
import com.zentaria.transport.equations.ElectrolyteEquations;

/**
 * Reactions feature for molar concentrations.
 */
public class ConcentrationFeature extends ReactionsFeature {

    /**
     * Constructor
     *
     * @param ctx application context
     */
    public ConcentrationFeature(AppContext ctx) {
        super(ctx, PhysicalQuantityID.CONCENTRATION);
    }


    @Override
    public ModelHook[] getModelHooks(PhysicsFeature feature, AppContext ctx) {
        // Each call builds a new ReactionBalance, so hook arrays from separate calls share no
        // instance.
        return new ModelHook[]{new ReactionBalance()};
    }


    @Override
    public PhysicsHook[] getPhysicsHooks(PhysicsFeature feature, AppContext ctx) {
        return new PhysicsHook[]{new ReactionBalance()};
    }


    @Override
    protected FeatureHook[] getFeatureHooks() {
        return new FeatureHook[] { new ReactionBalance() };
    }


    @Override
    public EquationList createEquationDisplay(StudyFeature studyFeature, PhysicsFeature physics, AppContext ctx) {
        // Only ctx and studyFeature reach the display; the physics argument is not used here, and
        // the two flags are passed as false then true.
        return new ElectrolyteEquations(ctx, studyFeature, false, true);
    }

}
