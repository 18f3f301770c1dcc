package com.zentaria.transport.features.heat;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.ModelChangeHandler;
import com.zentaria.model.internal.ModelEntityFlags;
import com.zentaria.model.internal.physics.Physics;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.model.internal.physics.PhysicsFeatureList;
import com.zentaria.transport.util.HeatDB;

import java.util.Iterator;

/**
 * Handles changes of the default model.
 * Switching to "Porous Matrix" replaces the default feature with the fluid heat transfer model and adds a locked "Porous Matrix" feature.
 * Switching away from "Porous Matrix" replaces the fluid heat transfer model with the new default and removes that feature again.
 */
public class PorousMatrixChangeHandler extends ModelChangeHandler {

    public PorousMatrixChangeHandler() {
        // Reacts to changes of the default model property.
        super(HeatDB.Res.DefaultModel.name(), HeatDB.Res.DefaultModelType.name(), "ChangeModelEventHandler");
    }

    protected void handleEvent(EventArgs args) {
        Physics physics = args.getPhysics();
        AppContext context = args.getContext();

        String propertyName = HeatDB.Res.PorousMatrix.name();
        // The new feature's tag is built from the porous matrix feature's short name; uniquetag
        // keeps it distinct from existing tags.
        String defaultTag = context.getFeature(propertyName).getShortName();
        PhysicsFeatureList features = physics.feature();

        // Covers only a switch into Porous Matrix from some other value; a change from Porous
        // Matrix to itself goes to the last branch.
        if (args.getNewValue().get().equals(HeatDB.Res.PorousMatrix.name()) && !(args.getOldValue().get().equals(HeatDB.Res.PorousMatrix.name()))) {

            // The old default is replaced by the fluid heat transfer model, not by Porous Matrix,
            // which is added as a separate feature below.
            context.replaceDefaultFeature(physics, context.getSDimMax(), args.getOldValue().getString(), HeatDB.Res.FluidHeatTransferModel.name());
            //Add the Porous Media Heat Model default feature.
            PhysicsFeature feature = null;
            feature = physics.feature().create(physics.feature().uniquetag(defaultTag), propertyName);
            // Moves the new feature to index 0 so it comes first in the feature list.
            physics.feature().getFeatures().move(0, physics.feature().index(feature.tag()));

            // The feature cannot be removed or deactivated; it covers the whole selection, which
            // is left unlocked.
            feature.getEntityFlags().add(ModelEntityFlags.NOREMOVE.getLiteral());
            feature.getEntityFlags().add(ModelEntityFlags.NODEACTIVATE.getLiteral());
            feature.selection().all();
            feature.selection().setLocked(false);


        } else if (!(args.getNewValue().get().equals(HeatDB.Res.PorousMatrix.name())) && args.getOldValue().get().equals(HeatDB.Res.PorousMatrix.name())) {
            context.replaceDefaultFeature(physics, context.getSDimMax(), HeatDB.Res.FluidHeatTransferModel.name(), args.getNewValue().getString());
            //Remove the Porous Media Heat Model default feature.
            for (Iterator<PhysicsFeature> iter = features.iterator(); iter.hasNext();) {
                PhysicsFeature physicsFeature = iter.next();
                if (physicsFeature.getApplfeatureID().equals(propertyName)) {

                    // Clears the no-remove flag set when the feature was added before removing it.
                    physicsFeature.getEntityFlags().remove(ModelEntityFlags.NOREMOVE.getLiteral());
                    features.remove(physicsFeature.tag());
                    // Only the first matching feature is removed, and the loop stops right after
                    // the list has changed.
                    break;
                }
            }

        } else {
            // Any other change, including one between two values that are not Porous Matrix, is a
            // plain swap of defaults.
            context.replaceDefaultFeature(physics, context.getSDimMax(), args.getOldValue().getString(), args.getNewValue().getString());
        }

    }
}
