package com.zentaria.transport.features.mass;

import com.zentaria.applapi.AppContext;
import com.zentaria.applapi.FeatureHook;
import com.zentaria.applapi.PhysicalQuantityNames;
import com.zentaria.applapi.PropertyBuilder;
import com.zentaria.model.internal.physics.IPhysicalQuantity;
import com.zentaria.model.internal.physics.PhysicsField;
import com.zentaria.util.exceptions.FlException;

/**
 * Scaled Field Feature for mass transport physics.
 */
public class ScaledFieldFeature extends DependentSpeciesFeature implements FeatureHook {

    /**
     * Constructor.
     *
     * @param ctx the application context
     * @param quantity the physical quantity
     * @throws FlException on failure
     */
    public ScaledFieldFeature(AppContext ctx, IPhysicalQuantity quantity) throws FlException {
        super(ctx, quantity);
    }


    @Override
    public void defineParameters(PropertyBuilder pb, AppContext ctx) throws FlException {
        // For example, 4 components give the scaling string "1/4".
        int nSpecies = PhysicalQuantityNames.componentCount(ctx, quantity);

        // Scale each component of the matching field by 1/number of components.
        String scaling = "1/" + nSpecies;
        // Only fields whose applfield ID equals quantity.toString() are scaled; fields of other
        // quantities keep their scaling.
        for (String tag : ctx.getFieldTags()) {
            PhysicsField pf = ctx.getPhysicsField(tag);
            if (pf.getApplfieldID().equals(quantity.toString())) {
                String [] comp = pf.component();
                // Every component of a matching field gets the same factor.
                for (int i = 0; i < comp.length; i++){
                    pb.setScaling(comp[i], scaling);
                }
            }
        }
    }
}
