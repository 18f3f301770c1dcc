package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.events.EventArgs;
import com.zentaria.applapi.events.NamedEventHandler;
import com.zentaria.model.internal.physics.PhysicsFeature;
import com.zentaria.util.methods.FlLocale;

import java.util.Iterator;

/**
 * Event handler that gives the features with a given feature id
 * a unique name based on their localized description.
 */
public class ConvectionMigrationHandler extends NamedEventHandler {

    // id of the features to be renamed
    private String applFeatureId;

    /**
     * Creates the handler for the given feature id.
     *
     * @param groupName name of the handler group
     * @param applFeatureId id of the applFeature to be renamed
     * @param ctx application context
     */
    public ConvectionMigrationHandler(String groupName, String applFeatureId, AppContext ctx) {
        super(groupName, "ConvectionMigrationEventHandler");
        this.applFeatureId = applFeatureId;
    }


    @Override
    protected void handleEvent(EventArgs args) {
        // Every element of the feature list is cast to PhysicsFeature, so any other element type
        // throws ClassCastException.
        for (Iterator it = args.getSource().getApplmode().feature().iterator(); it.hasNext();) {
            PhysicsFeature pf = (PhysicsFeature)it.next();
            // If applFeatureId is null, equals never matches and nothing is renamed.
            if (pf.getApplfeatureID().equals(applFeatureId)) {
                String tmpName = FlLocale.getString(pf.getApplfeature().getDescr(), true);
                // Each matching feature is renamed through getUniqueName, so several matches can
                // all start from the same localized description.
                pf.name(pf.getUniqueName(tmpName));
            }
        }
    }

}
